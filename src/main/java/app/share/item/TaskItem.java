package app.share.item;

public class TaskItem extends ShareItem{
    public double progress;
    public boolean failed;
    public boolean paused;
    public boolean active;
    public boolean hidden;
    public boolean cancelled;
    public ShareItem source;
    /**
     * Path and file details come from the wrapped item, which must be non-null.
     */
    public TaskItem(ShareItem item) {
        super(item.path);
        source = item;
    }
    /**
     * A cancelled task is left as is. Otherwise it is unpaused and marked active.
     */
    public void reset(){
        if (cancelled){
            return;
        }
        paused = false;
        active = true;
    }
}
