package app.share.item;

/**
 * Plain metadata holder. Width and height stay 0 unless set.
 */
public class MediaInfo{
    public String path;
    public String album;
    public String name;
    public String mimeType;
    public int width;
    public int height;
}
