package app.share.item;

public class TaskItem extends ShareItem{
    public double progress;
    public boolean started;
    public boolean transferring;
    public boolean cancelled;
    public boolean failed;
    public boolean completed;
    public ShareItem source;
    /**
     * Path and file details come from the wrapped item, which must be non-null.
     */
    public TaskItem(ShareItem item) {
        super(item.path);
        source = item;
    }
    /**
     * A completed task is left as is. Otherwise it stops transferring and is marked cancelled.
     */
    public void cancel(){
        if (completed){
            return;
        }
        transferring = false;
        cancelled = true;
    }
}
