/*
 * Loads records of one file type from RecodeDao and turns each row whose file still exists into a
 * typed ShareItem stamped with the row's update time. It also groups such items by calendar day.
 * queryItems reads the fileType field that setArgument sets, so a type other than 0 needs
 * setArgument to be called first. groupByDay works on the io scheduler and delivers a single
 * DayResult, with days sorted newest first, on the Android main thread.
 */
package app.loader;

import android.arch.lifecycle.LifecycleOwner;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;

import app.share.item.ApkFileItem;
import app.share.item.CheckableItem;
import app.share.item.DayGroup;
import app.share.item.ImageItem;
import app.share.item.ShareItem;
import app.share.item.TextItem;
import app.share.item.VideoItem;
import app.recode.RecodeDao;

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

public class RecodeLoader extends AsyncLoader<ShareItem> {

    /**
     * Type code passed to RecodeDao.queryByType; it stays 0 until setArgument receives an Integer.
     */
    int fileType = 0;

    public RecodeLoader(LifecycleOwner
                               lifecycle) {
        super(lifecycle);
    }

    /**
     * An argument that is not an Integer still goes to the base class but leaves fileType
     * unchanged.
     */
    @Override
    public void setArgument(Object argument) {
        super.setArgument(argument);
        if (argument instanceof Integer) {
            fileType = (int) argument;
        }
    }

    /**
     * A null cursor returns null. Otherwise the list holds only rows that produced an item. An
     * exception anywhere in the walk ends it and returns what was built so far, and the cursor is
     * closed in finally.
     */
    @Override
    protected List<ShareItem> queryItems() {
        Cursor cursor = RecodeDao.getInstance().queryByType(fileType);
        if (cursor == null) {
            return null;
        }
        List<ShareItem> items = new ArrayList<>();
        try {
            if (cursor.moveToFirst()) {
                do {
                    final String fileName = cursor.getString(cursor.getColumnIndex("file_name"));
                    final String filePath = cursor.getString(cursor.getColumnIndex("file_path"));
                    final long lastModify = cursor.getLong(cursor.getColumnIndex("update_time"));//更新时间
                    // This local shadows the fileType field: the field chose which rows the DAO
                    // returned, while this per-row column picks the item class in the switch
                    // below.
                    int fileType = cursor.getInt(cursor.getColumnIndex("file_type"));

                    ShareItem item = null;
                    File file = new File(filePath);
                    // continue inside a do-while jumps to the while condition, so moveToNext()
                    // still runs and only this row is skipped.
                    if (!file.exists()) {
                        continue;
                    }
                    switch (fileType) {
                        case 1:
                            //apk
                            PackageManager pm = AppContext.getContext().getPackageManager();
                            PackageInfo pinfo = pm.getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
                            if (pinfo == null || pinfo.applicationInfo == null) {
                                continue;
                            }
                            try {
                                // Pointing both source directories at the archive path lets
                                // loadLabel and loadIcon read resources from the uninstalled APK.
                                // If either throws, item stays null and the row is dropped.
                                pinfo.applicationInfo.sourceDir = filePath;
                                pinfo.applicationInfo.publicSourceDir = filePath;
                                item = new ApkFileItem(pinfo, pinfo.applicationInfo.loadLabel(pm).toString(), pinfo.applicationInfo.loadIcon(pm), filePath);
                            } catch (Exception ignored) {
                            }
                            break;
                        case 2:
                            //图片
                            item = new ImageItem(filePath);
                            break;
                        case 3:
                            //文本
                            item = new TextItem(filePath, fileName, fileName, fileName);
                            break;
                        case 4:
                            //视频
                            item = new VideoItem(filePath, 10, fileName, filePath);
                            break;
                        case 0:
                            // 区分文件和文件夹
                            CheckableItem checkableItem = new CheckableItem(filePath,file.isFile());
                            item = checkableItem;
                            checkableItem.setEnabled(false);//  不设置选择
                            break;
                        // An unknown type code produces no item, and the row is dropped.
                        default:
                            item = null;
                    }
                    if (item != null) {
                        // The stored update_time replaces the item's timestamp, and groupByDay
                        // later reads it to pick the day.
                        item.timestamp = lastModify;
                        items.add(item);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception ignored) {
        } finally {
            cursor.close();
        }
        return items;
    }

    /**
     * Result of groupByDay: days is sorted newest first, and every entry keys a list in itemsByDay
     * that keeps input order.
     */
    public static class DayResult {
        public List<DayGroup> days;
        public Map<DayGroup, List<ShareItem>> itemsByDay;

        public DayResult(List<DayGroup> days, Map<DayGroup, List<ShareItem>> itemsByDay) {
            this.days = days;
            this.itemsByDay = itemsByDay;
        }
    }

    /**
     * A null or empty input returns Observable.empty(), which completes with no DayResult. The day
     * key is the yyyy-MM-dd text of timestamp in the default locale and time zone. Each DayGroup
     * keeps that text and the timestamp of the first item seen for the day.
     */
    public static Observable<DayResult> groupByDay(final List<ShareItem> items) {
        if (items == null || items.isEmpty()) {
            return Observable.empty();
        }
        return Observable
                .create(new Observable.OnSubscribe<DayResult>() {
                    @Override
                    public void call(Subscriber<? super DayResult> emitter) {
                        List<DayGroup> days = new ArrayList<>();
                        // dayKeys guarantees one DayGroup per date string, so items from the same
                        // day share a single list in itemsByDay.
                        Map<String, DayGroup> dayKeys = new HashMap<>();
                        Map<DayGroup, List<ShareItem>> itemsByDay = new HashMap<>();
                        for (ShareItem item : items) {
                            final long timestamp = item.timestamp;//item 保存的更新日期
                            String dayStr = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(timestamp);
                            DayGroup dayGroup = dayKeys.get(dayStr);
                            List<ShareItem> dayItems;
                            if (dayGroup == null) {
                                dayGroup = new DayGroup();
                                dayGroup.setTime(timestamp);
                                dayGroup.setDate(dayStr);
                                dayKeys.put(dayStr, dayGroup);
                                days.add(dayGroup);
                                dayItems = new ArrayList<>();
                                itemsByDay.put(dayGroup, dayItems);
                            } else {
                                dayItems = itemsByDay.get(dayGroup);
                            }
                            dayItems.add(item);
                        }
                        Collections.sort(days, new Comparator<DayGroup>() {
                            @Override
                            public int compare(DayGroup lhs, DayGroup rhs) {
                                // Putting rhs before lhs gives descending time: groups at 5000 and
                                // 3000 come out as 5000, then 3000.
                                return Long.valueOf(rhs.time).compareTo(lhs.time);
                            }
                        });
                        emitter.onNext(new DayResult(days, itemsByDay));
                        emitter.onCompleted();
                    }
                })
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }
}
