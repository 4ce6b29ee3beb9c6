/*
 * Describes an APK file for sharing, carrying the app name, the package's versionName and its
 * icon; the thumbnail is that icon as a bitmap and the type code is 1.
 */
package app.share.item;

import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.solnevik.share.util.FileUtil;

public class ApkFileItem extends ShareItem {
    public String appName;
    public String version;
    public Drawable icon;
    public ApkFileItem(PackageInfo info,String appName, Drawable icon,String path){
        super(path);
        this.appName = appName;
        this.version = info.versionName;
        this.icon = icon;
    }

    @Override
    public Bitmap getThumbnail() {
        return FileUtil.drawableToBitmap(icon);
    }

    @Override
    public String getName() {
        return appName;
    }

    @Override
    public int getType() {
        return 1;
    }
}
