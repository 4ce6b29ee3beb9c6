/*
 * Video file item with a duration, an optional title and an optional prepared thumbnail; its type
 * code is 4.
 */
package app.share.item;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.solnevik.share.util.FileUtil;

public class VideoItem extends ShareItem {
    public int duration;
    public String title;
    public String thumbnailPath;
    /**
     * thumbnail is an optional path to a prepared thumbnail image, stored in thumbnailPath.
     */
    public VideoItem(String path, int duration, String title, String thumbnail) {
        super(path);
        this.duration = duration;
        this.title = title;
        thumbnailPath = thumbnail;
    }

    /**
     * With no prepared path it has ThumbnailUtils extract a small frame thumbnail from the video
     * file itself; otherwise it decodes the prepared image instead.
     */
    @Override
    public Bitmap getThumbnail() {
        if(TextUtils.isEmpty(thumbnailPath)){
            return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MICRO_KIND);
        }else{
            return FileUtil.decodeThumbnail(thumbnailPath);
        }
    }

    /**
     * Falls back to the file name read from the path when the title is null or empty.
     */
    @Override
    public String getName() {
        if(TextUtils.isEmpty(title)){
            return fileName;
        }
        return title;
    }

    @Override
    public int getType() {
        return 4;
    }
}
