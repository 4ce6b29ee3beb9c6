/*
 * Builds an InstalledAppItem with label and icon for each installed package that lacks
 * FLAG_SYSTEM. A null or empty package list returns null, which AsyncLoader reports as an error.
 */
package app.loader;

import android.arch.lifecycle.LifecycleOwner;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.share.item.InstalledAppItem;

import com.solnevik.share.base.AppContext;

import java.util.ArrayList;
import java.util.List;

public class AppListLoader extends AsyncLoader<InstalledAppItem> {

    public AppListLoader(LifecycleOwner lifecycle) {
        super(lifecycle);
    }

    @Override
    protected List<InstalledAppItem> queryItems() {
        PackageManager packageManager =
                AppContext.getContext().getPackageManager();
        List<PackageInfo> packageInfos;
        packageInfos =
                packageManager.
                        getInstalledPackages(0);
        if (packageInfos == null || packageInfos.isEmpty()) {
            return null;
        }
        List<InstalledAppItem> apps = new ArrayList<>();

        for (int i = 0; i < packageInfos.size(); i++) {
            PackageInfo pak = packageInfos
                    .get(i);
            if (pak == null || pak.applicationInfo == null) {
                continue;
            }
            ApplicationInfo applicationInfo = pak.applicationInfo;
            // FLAG_SYSTEM is a single positive bit, so the masked value is either 0 or that bit.
            // Only packages without it are kept.
            if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
                // Labels and icons are loaded here, on the loader's io thread.
                InstalledAppItem appItem = new InstalledAppItem(pak, pak.applicationInfo.loadLabel(packageManager).toString(),
                        pak.applicationInfo.loadIcon(packageManager));
                apps.add(appItem);
            }
        }
        return apps;
    }
}
