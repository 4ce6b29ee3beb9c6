/*
 * Loads music tracks from MediaStore as TextItems and groups a list of them into letter sections
 * for an indexed list. queryItems fetches path, title, artist and album for rows with is_music !=
 * 0. groupByLetter chooses title, subtitle or extra by mode, maps each one to an initial through
 * InitialHelper, and emits one MusicIndex. Grouping runs on an io thread and delivers on the main
 * thread.
 */
package app.loader;

import android.arch.lifecycle.LifecycleOwner;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import app.share.item.TextItem;
import app.share.item.ToggleOption;

import com.solnevik.share.base.AppContext;
import com.solnevik.share.util.pinyin.InitialHelper;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MusicLoader extends AsyncLoader<TextItem> {

    /**
     * 27 labels. An initial's position here becomes its sort order, and "#" at index 26 collects
     * everything else.
     */
    private static final List<String> indexLetters;

    static {
        indexLetters = Arrays.asList("A", "B", "C", "D", "E", "F", "G",
                "H", "I", "J", "K", "L", "M", "N",
                "O", "P", "Q", "R", "S", "T", "U",
                "V", "W", "X", "Y", "Z", "#");
    }

    public MusicLoader(LifecycleOwner lifecycle) {
        super(lifecycle);
    }

    /**
     * Null or empty input completes without emitting. mode 1 uses subtitle, mode 2 uses extra, and
     * any other value uses title.
     */
    public static Observable<MusicIndex> groupByLetter(final List<TextItem> items,
                                                  final int mode) {
        if (items == null || items.isEmpty()) {
            return Observable.empty();
        }
        return Observable.create(new Observable.OnSubscribe<MusicIndex>() {
            @Override
            public void call(Subscriber<? super MusicIndex> subscriber) {
                List<ToggleOption> letters = new ArrayList<>();
                Map<String, ToggleOption> letterKeys = new HashMap<>();
                Map<ToggleOption, List<TextItem>> itemsByLetter = new HashMap<>();

                for (TextItem info : items) {
                    String title = info.title;
                    switch (mode) {
                        case 1:
                            title = info.subtitle;
                            break;
                        case 2:
                            title = info.extra;
                            break;
                    }
                    final String initial = InitialHelper.getInitial(title);

                    int order = indexLetters.indexOf(initial);

                    String letter;
                    // The initial must equal one of the upper-case labels exactly. For example,
                    // "7" or "a" gives -1 and goes to "#" with order 26.
                    if (TextUtils.isEmpty(initial) || order == -1) {
                        letter = "#";
                        order = indexLetters.size() - 1;
                    } else {
                        letter = initial;
                    }

                    // letterKeys keeps one ToggleOption per label, so the map lookup always gets
                    // the same instance that was stored.
                    ToggleOption entry = letterKeys.get(letter);
                    List<TextItem> letterItems;

                    if (entry == null) {
                        entry = new ToggleOption();
                        entry.setLabel(letter);
                        entry.setSortOrder(order);
                        letterKeys.put(letter, entry);
                        // letters holds sections in first-seen order until the sort below.
                        letters.add(entry);

                        letterItems = new ArrayList<>();
                        itemsByLetter.put(entry, letterItems);
                    } else {
                        letterItems = itemsByLetter.get(entry);
                    }

                    // Within a section, items keep their input order.
                    letterItems.add(info);
                }

                // "#" always sorts last
                Collections.sort(letters, new Comparator<ToggleOption>() {
                    @Override
                    public int compare(ToggleOption o1, ToggleOption o2) {
                        // Each label occurs once, so two "#" entries are never compared. Other
                        // labels compare as plain strings, and sortOrder is not used. Example:
                        // "M", "#", "B" becomes "B", "M", "#".
                        if (o1.label.equals("#")) {
                            return 1;
                        }

                        if (o2.label.equals("#")) {
                            return -1;
                        }

                        return o1.label.compareTo(o2.label);
                    }
                });

                subscriber.onNext(new MusicIndex(letters, itemsByLetter));
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    protected List<TextItem> queryItems() {

        String[] projection = new String[]{MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST};
        // No sort order is passed, so rows come in the provider's default order.
        Cursor cursor = AppContext.getContext().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, "is_music != 0", null, null);
        if (cursor == null) {
            return null;
        }
        final ArrayList<TextItem> items = new ArrayList<>();
        try {
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    // Column indexes are looked up again for every row.
                    String data = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                    String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                    String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                    String albumName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                    items.add(new TextItem(data, title, artist, albumName));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            // Closes the cursor even after an exception. In that case, rows read before the
            // failure are still returned.
            cursor.close();
        }
        return items;
    }

    /**
     * sections is the sorted list, and itemsByLetter is keyed by those same ToggleOption
     * instances.
     */
    public static class MusicIndex {
        public List<ToggleOption> sections;
        public Map<ToggleOption, List<TextItem>> itemsByLetter;

        public MusicIndex(List<ToggleOption> sections, Map<ToggleOption, List<TextItem>> itemsByLetter) {
            this.sections = sections;
            this.itemsByLetter = itemsByLetter;
        }
    }
}
