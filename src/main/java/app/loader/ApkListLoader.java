/*
 * Lists .apk files from the external MediaStore files table and turns each archive that parses
 * into an ApkFileItem with label and icon. It runs as queryItems on AsyncLoader's io thread. A
 * null cursor yields null, which is reported as an error, while a failure during the loop returns
 * the items gathered so far.
 */
package app.loader;

import android.arch.lifecycle.LifecycleOwner;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import app.share.item.ApkFileItem;

import com.solnevik.share.base.AppContext;

import java.util.ArrayList;
import java.util.List;

public class ApkListLoader extends AsyncLoader<ApkFileItem> {

    public ApkListLoader(LifecycleOwner lifecycle) {
        super(lifecycle);
    }

    @Override
    protected List<ApkFileItem> queryItems() {
        // Only the DATA column is read, which holds each file's path.
        String[] projection = new String[] { MediaStore.Images.Media.DATA };
        Uri media;

        media = MediaStore.Files.getContentUri("external");
        // No selection is passed, so every file row is fetched and filtered by suffix here. The
        // suffix check is case-sensitive, so ".APK" is skipped.
        Cursor cursor =
                AppContext.getContext().getContentResolver()
                        .query(media, projection, null,
                                null, null);
        if (cursor == null) {
            return null;
        }

        List<ApkFileItem> apps = new ArrayList<>();
        try {

            if (cursor.getCount() > 0 && cursor.moveToFirst()) {

                int field = cursor.getColumnIndex(projection[0]);
                PackageManager packageManager = AppContext.getContext().getPackageManager();
                do {
                    String path = cursor.getString(field);
                    if (path != null && path.endsWith(".apk")) {
                        PackageInfo packageInfo = null;
                        // getPackageArchiveInfo returns null for files that are not valid
                        // packages, and those files are skipped.
                        packageInfo = packageManager.getPackageArchiveInfo(path,
                                PackageManager.GET_ACTIVITIES);
                        if (packageInfo != null && packageInfo.applicationInfo != null) {
                            try {
                                // Needed so label and icon load from the archive file
                                packageInfo.applicationInfo.sourceDir = path;
                                packageInfo.applicationInfo.publicSourceDir = path;
                                ApkFileItem appItem = new ApkFileItem(packageInfo, packageInfo.applicationInfo.loadLabel(packageManager).toString(),
                                        packageInfo.applicationInfo.loadIcon(packageManager), path);
                                // An exception while loading the label or icon drops only that
                                // file.
                                apps.add(appItem);
                            } catch (Exception e) {
                            }
                        }
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {

        } finally {
            // Closes the cursor even after an exception.
            cursor.close();
        }
        return apps;
    }

}
