package app.loader;

/**
 * Plain holder; type starts at 1 until a caller sets another value.
 */
public class MediaItem {

    /**
     * 媒体类型
     */
    public int type = 1;
    /**
     * 热点密码
     */
    public String password;
    /**
     * 热点名称 (SSID)
     */
    public String ssid;


}
