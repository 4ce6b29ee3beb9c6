package app.share.item;

import app.share.wifi.FileInfo;

public class SendTaskItem extends ShareItem{
    public boolean cancelled;
    public double progress;
    public boolean transferring;
    public boolean completed;
    public boolean started;
    public FileInfo source;
    /**
     * Uses the empty constructor, so path, fileName and size are left unset.
     */
    public SendTaskItem(FileInfo item) {
        super();
        source = item;
    }
    /**
     * A completed item is left as is. Otherwise it is marked cancelled and not transferring.
     */
    public void cancel(){
        if (completed){
            return;
        }
        transferring = false;
        cancelled = true;
    }
}
