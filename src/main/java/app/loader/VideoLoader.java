/*
 * Reads every video in the device's external media store into VideoItem objects that carry path,
 * duration, display name and a micro thumbnail path. It also groups such a list into alphabetical
 * sections. groupByLetter keys each video by the initial that InitialHelper returns for its file
 * name, and it folds anything outside A to Z into a trailing '#' section. The grouping runs on the
 * io scheduler, and one LetterResult is delivered on the Android main thread.
 */
package app.loader;

import android.arch.lifecycle.LifecycleOwner;
import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import app.share.item.ToggleOption;
import app.share.item.VideoItem;

import com.solnevik.share.base.AppContext;
import com.solnevik.share.util.pinyin.InitialHelper;

import rx.Observable;
import rx.Subscriber;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoLoader extends AsyncLoader<VideoItem> {

    public VideoLoader(LifecycleOwner
                               lifecycle) {
        super(lifecycle);
    }

    /**
     * A null cursor returns null, and an empty query returns an empty list. Each row costs an
     * extra thumbnail lookup. An error there is printed and leaves thumbPath empty, while an error
     * in the outer walk stops it and returns the videos read so far.
     */
    @Override
    protected List<VideoItem> queryItems() {
        String[] columns = new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.DISPLAY_NAME};
        ContentResolver resolver = AppContext.getContext().getContentResolver();
        Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns, null, null, null);
        if (cursor == null) {
            return null;
        }
        List<VideoItem> items = new ArrayList<>();
        try {
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    // videoId links this row to its thumbnail rows in the query below.
                    final int videoId = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                    final String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                    final int duration = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
                    final String title = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));

                    // Makes sure the system has generated the thumbnail before it is looked up
                    MediaStore.Video.Thumbnails.getThumbnail(
                            AppContext.getContext().getContentResolver(),
                            videoId,
                            MediaStore.Video.Thumbnails.MICRO_KIND,
                            null);
                    // The thumbnail table is matched on VIDEO_ID. When no row exists, thumbPath
                    // stays the empty string and the video is still added.
                    String[] thumbColumns = {MediaStore.Video.Thumbnails._ID, MediaStore.Video.Thumbnails.DATA};
                    Cursor thumbCursor = AppContext.getContext().getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                            thumbColumns, MediaStore.Video.Thumbnails.VIDEO_ID + "=?", new String[]{videoId + ""}, null);
                    String thumbPath = "";
                    if (thumbCursor != null) {
                        try {
                            // Only the first matching thumbnail row is used.
                            if (thumbCursor.moveToFirst()) {
                                thumbPath = thumbCursor.getString(thumbCursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            thumbCursor.close();
                        }
                    }
                    items.add(new VideoItem(path,duration,title,thumbPath));
                } while (cursor.moveToNext());
            }
        } catch (Exception ignored) {
        } finally {
            cursor.close();
        }
        return items;
    }

    /**
     * Result of groupByLetter: sections runs from A to Z with '#' last, and every entry keys a
     * list in itemsBySection that keeps input order.
     */
    public static class LetterResult {
        public List<ToggleOption> sections;
        public Map<ToggleOption, List<VideoItem>> itemsBySection;

        public LetterResult(List<ToggleOption> sections, Map<ToggleOption, List<VideoItem>> itemsBySection) {
            this.sections = sections;
            this.itemsBySection = itemsBySection;
        }
    }

    /**
     * A letter's index in this list is its sortOrder, 0 for A up to 25 for Z; 26 is kept for the
     * '#' section.
     */
    private final static List<String> letters = Arrays.asList("A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z");

    /**
     * A null or empty input returns Observable.empty(), which completes with no LetterResult.
     */
    public static Observable<LetterResult> groupByLetter(final List<VideoItem> items) {
        if (items == null || items.isEmpty()) {
            return Observable.empty();
        }
        return Observable
                .create(new Observable.OnSubscribe<LetterResult>() {
                    @Override
                    public void call(Subscriber<? super LetterResult> emitter) {
                        List<ToggleOption> sections = new ArrayList<>();
                        Map<String, ToggleOption> sectionKeys = new HashMap<>();
                        Map<ToggleOption, List<VideoItem>> itemsBySection = new HashMap<>();
                        for (VideoItem item : items) {
                            // The initial comes from the file name on disk, not from the display
                            // title stored in VideoItem.
                            String fileName = new File(item.path).getName();
                            final String letter = InitialHelper.getInitial(fileName);
                            int sortOrder = letters.indexOf(letter);
                            String key;
                            // indexOf is case-sensitive against upper-case entries, so an empty
                            // initial, a lower-case letter or any other string goes to '#' with
                            // sortOrder 26. For example, an initial of 'M' gets key 'M' and
                            // sortOrder 12.
                            if (TextUtils.isEmpty(letter) || sortOrder == -1) {
                                key = "#";
                                sortOrder = 26;
                            } else {
                                key = letter;
                            }

                            // There is one ToggleOption per key, and later videos with the same
                            // key reuse it and its list.
                            ToggleOption section = sectionKeys.get(key);
                            List<VideoItem> sectionItems;
                            if (section == null) {
                                section = new ToggleOption();
                                sectionKeys.put(key, section);
                                sections.add(section);

                                section.setLabel(key);
                                section.setSortOrder(sortOrder);

                                sectionItems = new ArrayList<>();
                                itemsBySection.put(section, sectionItems);
                            } else {
                                sectionItems = itemsBySection.get(section);
                            }
                            sectionItems.add(item);
                        }
                        Collections.sort(sections, new Comparator<ToggleOption>() {
                            @Override
                            public int compare(ToggleOption lhs, ToggleOption rhs) {
                                // '#' is forced after every letter. Other labels compare as
                                // strings, which for single letters A to Z matches their
                                // sortOrder.
                                if (lhs.label.equals("#")) {
                                    return 1;
                                } else if (rhs.label.equals("#")) {
                                    return -1;
                                }
                                return lhs.label.compareTo(rhs.label);
                            }
                        });
                        emitter.onNext(new LetterResult(sections, itemsBySection));
                        emitter.onCompleted();
                    }
                })
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }
}
