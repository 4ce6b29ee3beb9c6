package app.share.item;

/**
 * One section of the share lists, keyed by share type (0 files, 1 apps, 2 pictures, 3 music,
 * 4 video). The counters are filled in by the adapter that shows the group.
 */
public class ChannelGroup extends ToggleState {
    public int type;
    public int totalCount;
    public int selectedCount;
    public boolean allDone;
    public boolean valid;
    public boolean cancelled;

    public void setType(int type) {
        this.type = type;
    }
}
