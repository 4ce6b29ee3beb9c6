/*
 * Lists the entries of one path for a file browser: the path set through setArgument, or the
 * external storage root when none is set. A plain file yields a single item, and a directory
 * yields its non-hidden children. Each item is marked checked when ShareTaskQueue already holds it
 * under key 0. Returns null, reported as an error, when no path is available or the path does not
 * exist.
 */
package app.loader;

import android.arch.lifecycle.LifecycleOwner;
import android.os.Environment;
import android.text.TextUtils;

import app.share.ShareTaskQueue;
import app.share.item.CheckableItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileLoader extends AsyncLoader<CheckableItem> {
    /**
     * Computed once at class load. It is an empty string if storage was not mounted at that
     * moment.
     */
    public static final String storageRoot = externalStorageDir();
    /**
     * Kept between loads. After the first query with no argument, it holds the resolved storage
     * root.
     */
    String currentPath = null;

    public FileLoader(LifecycleOwner lifecycle) {
        super(lifecycle);
    }

    public static String externalStorageDir() {
        File file = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            file = Environment.getExternalStorageDirectory();
        }
        // An empty string means storage is not mounted, which queryItems treats as having no path.
        return file != null ? file.toString() : "";
    }

    @Override
    public void setArgument(Object argument) {
        super.setArgument(argument);
        // Non-String arguments are ignored, and the previous path stays.
        if (argument instanceof String) {
            currentPath = (String) argument;
        }
    }

    @Override
    protected List<CheckableItem> queryItems() {
        if (TextUtils.isEmpty(currentPath)) {
            currentPath = externalStorageDir();
        }

        if (TextUtils.isEmpty(currentPath)) {
            return null;
        }

        final File file = new File(currentPath);

        if (!file.exists()) {
            return null;
        }

        List<CheckableItem> items = new ArrayList<>();

        if (!file.isDirectory()) {
            // Passes true as the file flag, matching subFile.isFile() below.
            CheckableItem item = new CheckableItem(currentPath, true);
            item.checked = ShareTaskQueue.getInstance().
                    containsEntry(0, item);
            items.add(item);
        } else {
            // listFiles gives null for a directory that cannot be read. The exception that follows
            // in the loop reaches AsyncLoader's onError.
            final File[] subFiles = file.listFiles();
            for (final File subFile : subFiles) {
                // Skip hidden entries
                if (subFile.getName().startsWith(".")) {
                    continue;
                }
                // checked tells whether the item is already queued.
                CheckableItem item = new CheckableItem(subFile.getAbsolutePath(), subFile.isFile());
                item.checked = ShareTaskQueue.getInstance().
                        containsEntry(0, item);
                items.add(item);
            }
        }
        return items;
    }
}
