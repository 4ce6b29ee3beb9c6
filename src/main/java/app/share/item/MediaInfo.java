package app.share.item;

/**
 * Plain metadata holder. userHead and wifiType stay 0 unless set.
 */
public class MediaInfo{
    public String userName;
    public String wifiPassword;
    public String wifiName;
    public String wifiNameTail;
    public int userHead;
    public int wifiType;
}
