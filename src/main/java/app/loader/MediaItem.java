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
     * 文件地址
     */
    public String path;
    /**
     * 标题
     */
    public String title;


}
