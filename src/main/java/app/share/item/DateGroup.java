package app.share.item;

/**
 * Pictures taken on one day; time is the timestamp of the first picture seen for that day.
 */
public class DateGroup extends ToggleState {
    public long time;

    public void setTime(long time) {
        this.time = time;
    }
}
