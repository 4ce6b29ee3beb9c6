/*
 * Image file item whose thumbnail is decoded from its own path; its type code is 2.
 */
package app.share.item;

import android.graphics.Bitmap;

import com.solnevik.share.util.FileUtil;

public class ImageItem extends ShareItem {

    public ImageItem(String path) {
        super(path);
    }

    @Override
    public Bitmap getThumbnail() {
        return FileUtil.decodeThumbnail(path);
    }

    @Override
    public int getType() {
        return 2;
    }
}
