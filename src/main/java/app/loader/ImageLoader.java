/*
 * Reads the file path of every image in the device's external media store into ImageItem objects.
 * It also offers two static groupers that bucket an item list by parent folder or by calendar day.
 * Each grouper works on the RxJava io scheduler and delivers one result, a group list plus a map
 * from each group to its items, on the Android main thread. The loader and the groupers share no
 * state, and the groupers accept any item list, such as the one queryItems returns.
 */
package app.loader;

import android.arch.lifecycle.LifecycleOwner;
import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;

import app.share.item.DateGroup;
import app.share.item.FolderGroup;
import app.share.item.ImageItem;

import com.solnevik.share.base.AppContext;

import rx.Observable;
import rx.Subscriber;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ImageLoader extends AsyncLoader<ImageItem> {

    public ImageLoader(LifecycleOwner
                               lifecycle) {
        super(lifecycle);
    }

    /**
     * Only the DATA column, the file path, is requested. A null cursor from the resolver yields
     * null, while a query with no rows yields an empty list. Any exception during the walk is
     * swallowed and the items read so far are returned, and the finally block closes the cursor on
     * every path.
     */
    @Override
    protected List<ImageItem> queryItems() {
        String[] columns = new String[]{MediaStore.Images.Media.DATA};
        ContentResolver resolver = AppContext.getContext().getContentResolver();
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, null);
        if (cursor == null) {
            return null;
        }
        List<ImageItem> items = new ArrayList<>();
        try {
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    items.add(new ImageItem(path));
                } while (cursor.moveToNext());
            }
        } catch (Exception ignored) {
        } finally {
            cursor.close();
        }
        return items;
    }

    /**
     * Result of groupByFolder: folders keeps the order in which each directory first appears in
     * the input, unsorted, and every entry is a key of itemsByFolder.
     */
    public static class FolderResult {
        public List<FolderGroup> folders;
        public Map<FolderGroup, List<ImageItem>> itemsByFolder;

        public FolderResult(List<FolderGroup> folders, Map<FolderGroup, List<ImageItem>> itemsByFolder) {
            this.folders = folders;
            this.itemsByFolder = itemsByFolder;
        }
    }

    /**
     * Result of groupByDate: dates is sorted newest first, and every entry keys a list in
     * itemsByDate that keeps input order.
     */
    public static class DateResult {
        public List<DateGroup> dates;
        public Map<DateGroup, List<ImageItem>> itemsByDate;

        public DateResult(List<DateGroup> dates, Map<DateGroup, List<ImageItem>> itemsByDate) {
            this.dates = dates;
            this.itemsByDate = itemsByDate;
        }
    }

    /**
     * A null or empty input returns Observable.empty(), which completes without ever emitting a
     * FolderResult.
     */
    public static Observable<FolderResult> groupByFolder(final List<ImageItem> items) {
        if (items == null || items.isEmpty()) {
            return Observable.empty();
        }
        return Observable
                .create(new Observable.OnSubscribe<FolderResult>() {
                    @Override
                    public void call(Subscriber<? super FolderResult> emitter) {
                        List<FolderGroup> folders = new ArrayList<>();
                        // folderKeys maps each directory string to its single FolderGroup, so all
                        // images in one directory land in one list, and itemsByFolder is always
                        // read back with that same instance.
                        Map<String, FolderGroup> folderKeys = new HashMap<>();
                        Map<FolderGroup, List<ImageItem>> itemsByFolder = new HashMap<>();
                        for (ImageItem item : items) {
                            File file = new File(item.path);
                            // getParent() returns null for a path with no separator; HashMap
                            // accepts a null key, so such items share one group whose path is set
                            // to null.
                            String dir = file.getParent();
                            FolderGroup folder = folderKeys.get(dir);
                            List<ImageItem> folderItems;
                            if (folder == null) {
                                folder = new FolderGroup();
                                folder.checked = false;
                                folder.setPath(dir);
                                folderKeys.put(dir, folder);
                                folders.add(folder);
                                folderItems = new ArrayList<>();
                                itemsByFolder.put(folder, folderItems);
                            } else {
                                folderItems = itemsByFolder.get(folder);
                            }
                            folderItems.add(item);
                        }
                        emitter.onNext(new FolderResult(folders, itemsByFolder));
                        emitter.onCompleted();
                    }
                })
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * Same empty-input rule as groupByFolder. Items are keyed by the yyyy-MM-dd text of
     * lastModified in the default locale and time zone, so photos taken at 23:59 and 00:01 fall
     * into different groups.
     */
    public static Observable<DateResult> groupByDate(final List<ImageItem> items) {
        if (items == null || items.isEmpty()) {
            return Observable.empty();
        }
        return Observable
                .create(new Observable.OnSubscribe<DateResult>() {
                    @Override
                    public void call(Subscriber<? super DateResult> emitter) {
                        List<DateGroup> dates = new ArrayList<>();
                        Map<String, DateGroup> dateKeys = new HashMap<>();
                        Map<DateGroup, List<ImageItem>> itemsByDate = new HashMap<>();
                        for (ImageItem item : items) {
                            final long timestamp = item.lastModified;
                            String dateStr = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(timestamp);
                            DateGroup dateGroup = dateKeys.get(dateStr);
                            List<ImageItem> dateItems;
                            if (dateGroup == null) {
                                dateGroup = new DateGroup();
                                // The group time is the timestamp of the first item seen for that
                                // day, not the start of the day, and the sort below orders groups
                                // by this value.
                                dateGroup.setTime(timestamp);
                                dateKeys.put(dateStr, dateGroup);
                                dates.add(dateGroup);
                                dateItems = new ArrayList<>();
                                itemsByDate.put(dateGroup, dateItems);
                            } else {
                                dateItems = itemsByDate.get(dateGroup);
                            }
                            dateItems.add(item);
                        }
                        Collections.sort(dates, new Comparator<DateGroup>() {
                            @Override
                            public int compare(DateGroup lhs, DateGroup rhs) {
                                // Comparing rhs to lhs reverses the order: with group times 1000
                                // and 2000, compare(1000, 2000) returns 1, so the 2000 group comes
                                // first.
                                return Long.valueOf(rhs.time).compareTo(lhs.time);
                            }
                        });
                        emitter.onNext(new DateResult(dates, itemsByDate));
                        emitter.onCompleted();
                    }
                })
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }
}
