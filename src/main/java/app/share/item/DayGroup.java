package app.share.item;

/**
 * History records of one day, with the day as "yyyy-MM-dd".
 */
public class DayGroup extends DateGroup {
    public String date;

    public void setDate(String date) {
        this.date = date;
    }
}
