/*
 * Describes an installed app by its package file, so path, size and file name come from
 * applicationInfo.sourceDir, while name and thumbnail come from the given label and icon; type
 * code 1.
 */
package app.share.item;

import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.solnevik.share.util.FileUtil;

public class InstalledAppItem extends ShareItem {
    public String appName;
    public Drawable icon;
    public InstalledAppItem(PackageInfo info, String appName, Drawable icon){
        super(info.applicationInfo.sourceDir);
        this.appName = appName;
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
