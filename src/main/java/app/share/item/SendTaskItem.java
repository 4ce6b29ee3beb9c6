package app.share.item;

import app.share.wifi.FileInfo;

public class SendTaskItem extends ShareItem{
    public boolean done;
    public double progress;
    public boolean running;
    public boolean paused;
    public boolean cancelled;
    public FileInfo source;
    /**
     * Uses the empty constructor, so path, fileName and size are left unset.
     */
    public SendTaskItem(FileInfo item) {
        super();
        source = item;
    }
    /**
     * A paused item is left as is. Otherwise it is marked done and not running.
     */
    public void reset(){
        if (paused){
            return;
        }
        running = false;
        done = true;
    }
}
