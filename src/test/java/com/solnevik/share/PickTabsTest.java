/*
 * Drives the home screen under Robolectric against a fake phone. Each test writes files into a
 * shared-storage folder, registers packages with the shadow package manager, or inserts rows
 * through the in-process MediaProvider. It then opens MainActivity, taps rows, ticks and tab
 * headers, and checks the selection count text. The @Before method points external storage at the
 * folder and empties it, installs the provider and saves a profile, so every test starts on the
 * home screen. The row and list helpers find views in lists that fill asynchronously, with row
 * waiting through UserSteps.waitUntil.
 */
package com.solnevik.share;

import static com.solnevik.share.UserSteps.shows;
import static com.solnevik.share.UserSteps.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.loader.FileLoader;
import app.recode.RecodeDao;
import app.recode.RecodeDbHelper;
import app.share.ShareTaskQueue;
import app.share.dialog.ReceiveReadyDialog;
import app.share.item.ToggleOption;
import app.share.item.VideoItem;

import com.solnevik.share.ui.MainActivity;
import com.solnevik.share.ui.adapter.AppListAdapter;
import com.solnevik.share.ui.adapter.MediaItemAdapter;
import com.solnevik.share.ui.adapter.PicAdapter;
import com.solnevik.share.ui.adapter.PicListAdapter;
import com.solnevik.share.ui.adapter.SectionedAdapter;
import com.solnevik.share.ui.adapter.SimpleAppListAdapter;
import com.solnevik.share.util.AppConfigStore;
import com.solnevik.share.util.UserIdentity;
import com.solnevik.share.widget.AZView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * The home screen's six tabs and the selection panel, used as a user does, on what the phone
 * holds: files in its storage, packages in its package manager, rows in its media store.
 */
@RunWith(RobolectricTestRunner.class)
public class PickTabsTest {

    /**
     * The phone's shared storage. The app reads its place once per process (FileLoader.storageRoot),
     * so it stays where the first start of the app in this run found it.
     */
    private static File SDCARD = new File("target/sdcard").getAbsoluteFile();

    /**
     * Set by home() to the activity just opened; the photo test recreates it and the history test
     * cycles its lifecycle through it.
     */
    private ActivityController<MainActivity> controller;

    /**
     * The phone's media store (authority "media"), answering from a real SQLite table: rows of
     * content://media/external/{file,images,audio,video}/media are kept in "files" with their
     * media_type (0 to 3), video thumbnails in "thumbnails".
     */
    public static class MediaProvider extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // Every kind of media shares this one table and is told apart by media_type; is_music
            // defaults to 0, so only rows from song() count as music.
            db.execSQL("create table files (_id integer primary key, _data text, title text, artist text,"
                    + " album text, is_music integer default 0, duration integer, _display_name text, media_type integer)");
            db.execSQL("create table thumbnails (_id integer primary key, _data text, video_id integer)");
            return true;
        }

        /**
         * Only a URI whose last segment is "thumbnails" (the video thumbnails URI used in video())
         * maps to that table; every other URI, media or file, maps to "files".
         */
        private static String table(Uri uri) {
            return uri.getLastPathSegment().equals("thumbnails") ? "thumbnails" : "files";
        }

        private static int mediaType(Uri uri) {
            return Arrays.asList("file", "images", "audio", "video").indexOf(uri.getPathSegments().get(1));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Image, audio and video URIs are narrowed to their own media_type. The file URI (type
            // 0) gets no filter, so it sees every row, including images, songs and videos.
            if (table(uri).equals("files") && mediaType(uri) > 0) {
                // concatenateWhere ANDs the caller's selection with the new clause.
                // appendSelectionArgs puts the type last, so it binds to the "?" that was added
                // last.
                selection = DatabaseUtils.concatenateWhere(selection, "media_type = ?");
                args = DatabaseUtils.appendSelectionArgs(args, new String[]{String.valueOf(mediaType(uri))});
            }
            return db.query(table(uri), projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The type always comes from the URI and overwrites any supplied value; a row inserted
            // through the Files URI, as in media(), is stored with type 0.
            if (table(uri).equals("files")) {
                values.put("media_type", mediaType(uri));
            }
            // The returned URI ends in the new row id; video() parses it to link the thumbnail row
            // through video_id.
            return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Deletes and updates change nothing and report zero rows.
         */
        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void phone() throws Exception {
        // The directory is set before FileLoader is first touched, so on the first test of the run
        // storageRoot is computed from it. SDCARD is then re-read from storageRoot, and the shadow
        // is pointed there, so that later tests write where the app still looks.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageDirectory(SDCARD.toPath());
        SDCARD = new File(FileLoader.storageRoot);
        ShadowEnvironment.setExternalStorageDirectory(SDCARD.toPath());
        // Clears what earlier tests left, then recreates the empty root.
        deleteAll(SDCARD);
        SDCARD.mkdirs();
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // a profile saved earlier, so the app opens on the home screen
        UserIdentity.saveUser("Ana", 1);
        AppConfigStore.getInstance().putBoolean("save_user_info_first", true);
    }

    @Test
    public void filesTabListsOpensGoesUpAndTicks() throws Exception {
        file("b.pdf");
        file(".hidden");
        file("Docs/a.txt");
        file("Docs/Sub/c.txt");
        Activity home = home();
        // Tab 0 of tab_view is the file browser.
        tab(home, 0);
        RecyclerView list = home.findViewById(R.id.file_list_view);
        RecyclerView crumbs = home.findViewById(R.id.file_list_view_head);

        // A tap on a file row ticks it.
        UserSteps.tap(row(list, "b.pdf"));
        assertEquals("1", count(home));
        // Names beginning with a dot are not listed.
        assertFalse(texts(list).contains(".hidden"));
        // A tap on an unticked folder row opens the folder instead of ticking it.
        UserSteps.tap(row(list, "Docs"));
        // The tick box on a.txt ticks it from inside Docs, so the count covers ticks in several
        // folders.
        UserSteps.tap(row(list, "a.txt").findViewById(R.id.item_select));
        assertEquals("2", count(home));
        UserSteps.tap(row(list, "Sub"));
        row(list, "c.txt");
        // The breadcrumb row holds the root, Docs and Sub: 3 crumbs.
        assertEquals(3, crumbs.getAdapter().getItemCount());

        // Back goes up one folder to Docs, and the tick on a.txt survives the reload.
        home.onBackPressed();
        assertTrue(row(list, "a.txt").findViewById(R.id.item_select).isSelected());
        // The tick box on a folder ticks the folder as one entry: b.pdf, a.txt and Sub make 3.
        UserSteps.tap(row(list, "Sub").findViewById(R.id.item_select));
        assertEquals("3", count(home));
        // a tap on a ticked folder unticks it instead of opening it
        UserSteps.tap(row(list, "Sub"));
        assertEquals("2", count(home));
        // The crumb count stays 2 because the tap unticked Sub instead of opening it.
        assertEquals(2, crumbs.getAdapter().getItemCount());
        UserSteps.tap(row(list, "Sub").findViewById(R.id.item_select));
        // A tap on the root crumb's name jumps straight to the root; the count stays 3 because
        // ticks persist across folders.
        UserSteps.tap(row(crumbs, "List").findViewById(R.id.item_name));
        row(list, "b.pdf");
        assertEquals(1, crumbs.getAdapter().getItemCount());
        assertEquals("3", count(home));
    }

    @Test
    public void appsTabListsUserAppsAndApkFilesAndTicks() throws Exception {
        install(app("com.example.notes", "Notes", "1.0", 0));
        install(app("com.example.maps", "Maps", "3.0", 0));
        install(app("com.android.settings", "Settings", "15", ApplicationInfo.FLAG_SYSTEM));
        File apk = file("Download/game.apk");
        // a file that is no package and one that does not parse are left out
        media(MediaStore.Files.getContentUri("external"), file("Download/readme.txt"), file("Download/broken.apk"), apk);
        // Only game.apk gets archive info, so broken.apk parses to nothing and is dropped.
        shadowOf(pm()).setPackageArchiveInfo(apk.getPath(), app("com.example.game", "Game", "2.1", 0));
        Activity home = home();
        // No tab is tapped first; find() searches the whole view tree, hidden views included.
        RecyclerView installed = list(home, AppListAdapter.class);
        RecyclerView packages = list(home, SimpleAppListAdapter.class);
        // The package sub-list stays hidden until app_packages is tapped.
        assertFalse(packages.isShown());

        UserSteps.tap(row(installed, "Notes"));
        assertEquals("1", count(home));
        // A second tap on the same row unticks it.
        UserSteps.tap(row(installed, "Notes"));
        assertEquals("0", count(home));
        UserSteps.tap(row(installed, "Maps"));
        assertFalse(texts(installed).contains("Settings"));

        UserSteps.tap(home.findViewById(R.id.app_packages));
        assertFalse(installed.isShown());
        View game = row(packages, "Game");
        // The version is shown with a "/V" prefix, so 2.1 appears as "/V2.1".
        assertTrue(texts(game).contains("/V2.1"));
        // Exactly one entry shows that readme.txt and broken.apk were both left out.
        assertEquals(1, packages.getAdapter().getItemCount());
        UserSteps.tap(game);
        // Maps and Game are ticked, making 2.
        assertEquals("2", count(home));
        UserSteps.tap(home.findViewById(R.id.app_installs));
        assertTrue(installed.isShown());
        assertFalse(packages.isShown());
    }

    @Test
    public void photosTabByDayAndByFolderTicksOneOrAWholeGroup() throws Exception {
        long now = System.currentTimeMillis();
        media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image("DCIM/Camera/a.jpg", now),
                image("DCIM/Camera/b.jpg", now - 86400000L), image("Pictures/Screens/c.png", now));
        Activity home = home();
        tab(home, 3);
        // Both sub-lists exist in the tree at once, so each can be found while the other is shown.
        RecyclerView byDay = list(home, PicListAdapter.class);
        RecyclerView byFolder = list(home, PicAdapter.class);
        assertFalse(byFolder.isShown());

        row(byDay, "Today");
        // Position 0 is the Today header, so position 1 is the first photo under it; tapping it
        // ticks that one photo.
        UserSteps.tap(byDay.findViewHolderForAdapterPosition(1).itemView);
        assertEquals("1", count(home));
        // The tick on a day header ticks every photo of that day; Yesterday holds only b.jpg.
        UserSteps.tap(row(byDay, "Yesterday").findViewById(R.id.select_icon));
        assertEquals("2", count(home));

        UserSteps.tap(home.findViewById(R.id.pic_file));
        assertFalse(byDay.isShown());
        // The folder view reads the same selection, so Camera shows ticked once its photos are
        // ticked by day.
        assertTrue(row(byFolder, "Camera").findViewById(R.id.select_icon).isSelected());
        // Ticking the Screens folder adds c.png, making 3.
        UserSteps.tap(row(byFolder, "Screens").findViewById(R.id.select_icon));
        assertEquals("3", count(home));
        UserSteps.tap(home.findViewById(R.id.pic_time));
        // Today shows ticked once both of its photos are.
        assertTrue(row(byDay, "Today").findViewById(R.id.select_icon).isSelected());

        // the screen is made again, as on rotation: each sub-tab keeps one list
        controller.recreate();
        UserSteps.idle();
        // pic_content is expected to hold one list per sub-tab, day and folder, even after the
        // activity is rebuilt.
        assertEquals(2, ((ViewGroup) controller.get().findViewById(R.id.pic_content)).getChildCount());
    }

    @Test
    public void musicTabSectionsByInitialWithLetterBarAndTicks() throws Exception {
        song("Apple", "Bob", "Road");
        song("\u5317\u4eac", "Ann", "Moon");
        song("banana", "Zed", "Moon");
        song("99 Red", "Zed", "Moon");
        for (int i = 1; i <= 12; i++) {
            song("Zoo " + i, "Zed", "Moon");
        }
        Activity home = home();
        tab(home, 4);
        ViewGroup content = home.findViewById(R.id.music_content);
        // Child 0 of music_content is the by-title page and child 1 is the by-artist page; both
        // share one selection.
        RecyclerView songs = content.getChildAt(0).findViewById(R.id.music_song_recycler);
        SectionedAdapter<?, ?, ?> sections = (SectionedAdapter<?, ?, ?>) songs.getAdapter();
        // Waiting for a row makes sure the adapter has loaded before its sections are read.
        row(songs, "Apple");
        String labels = "";
        for (Object section : sections.getSections()) {
            labels += ((ToggleOption) section).label;
        }
        assertEquals("ABZ#", labels);

        AZView letters = content.getChildAt(0).findViewById(R.id.az_view);
        // The bar is split into 27 equal slots (A to Z, then #), and 1.5/27 of its height is the
        // middle of the second slot, B. For a bar 540 px high the slots are 20 px each, y is 30,
        // and 30 falls between 20 and 40.
        float y = letters.getHeight() * 1.5f / 27;
        letters.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
        UserSteps.idle();
        // The jump scrolls so that section 1 (B) starts at the top.
        assertEquals(sections.getSectionStart(1), ((LinearLayoutManager) songs.getLayoutManager()).findFirstVisibleItemPosition());
        View beijing = row(songs, "\u5317\u4eac");
        assertEquals("B", ((ToggleOption) sections.getSection(songs.getChildAdapterPosition(beijing))).label);
        // The tick on the B header ticks both of its songs, banana and the Chinese title, making
        // 2.
        UserSteps.tap(row(songs, "B").findViewById(R.id.select_icon));
        assertEquals("2", count(home));
        assertTrue(beijing.findViewById(R.id.music_select).isSelected());
        UserSteps.tap(row(songs, "Zoo 1"));
        assertEquals("3", count(home));

        UserSteps.tap(home.findViewById(R.id.music_artist));
        RecyclerView artists = content.getChildAt(1).findViewById(R.id.music_song_recycler);
        beijing = row(artists, "\u5317\u4eac");
        assertTrue(beijing.findViewById(R.id.music_select).isSelected());
        // By artist, the same song is grouped under its artist's initial, A, and still shows its
        // tick.
        assertEquals("A", ((ToggleOption) ((SectionedAdapter<?, ?, ?>) artists.getAdapter()).getSection(artists.getChildAdapterPosition(beijing))).label);
    }

    @Test
    public void videoTabSectionsWithThumbnailsAndTicks() throws Exception {
        video("cat.mp4");
        video("dog.mp4");
        video("duck.mp4");
        Activity home = home();
        tab(home, 5);
        RecyclerView videos = list(home, MediaItemAdapter.class);

        View cat = row(videos, "cat.mp4");
        SectionedAdapter<?, ?, ?> sections = (SectionedAdapter<?, ?, ?>) videos.getAdapter();
        int position = videos.getChildAdapterPosition(cat);
        // An adapter position is turned into a section index and an index within that section to
        // fetch the bound item.
        VideoItem item = (VideoItem) sections.getItem(sections.getSectionForPosition(position), sections.getItemIndexInSection(position));
        // The thumbnail path is expected to come from the thumbnails table row whose video_id
        // matches the video's row id.
        assertEquals(new File(SDCARD, "DCIM/.thumbnails/cat.mp4.png").getPath(), item.thumbnailPath);
        final ImageView thumbnail = cat.findViewById(R.id.item_icon);
        // The thumbnail is loaded off the main thread, so the test waits until the ImageView holds
        // a bitmap.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return thumbnail.getDrawable() instanceof BitmapDrawable;
            }
        });
        UserSteps.tap(cat);
        assertEquals("1", count(home));
        // C holds only cat.mp4, so ticking it makes the C header show ticked.
        assertTrue(row(videos, "C").findViewById(R.id.select_icon).isSelected());
        // Ticking the D header adds dog.mp4 and duck.mp4, making 3.
        UserSteps.tap(row(videos, "D").findViewById(R.id.select_icon));
        assertEquals("3", count(home));
        assertTrue(row(videos, "duck.mp4").findViewById(R.id.item_select).isSelected());
    }

    @Test
    public void historyTabListsRecordsByDayTicksAndReloadsAfterATransfer() throws Exception {
        long now = System.currentTimeMillis();
        RecodeDbHelper.getInstance().getWritableDatabase().delete("recode", null, null);
        record(1, file("Download/report.pdf"), 0, now);
        record(1, file("DCIM/Camera/p.jpg"), 2, now - 86400000L);
        record(1, new File(SDCARD, "Download/gone.txt"), 0, now);
        record(0, file("Music/s.mp3"), 3, now);
        Activity home = home();
        tab(home, 1);
        ViewGroup content = home.findViewById(R.id.recode_content);
        RecyclerView sent = (RecyclerView) content.getChildAt(0);
        RecyclerView received = (RecyclerView) content.getChildAt(1);

        row(received, "Today");
        UserSteps.tap(row(received, "report.pdf"));
        assertEquals("1", count(home));
        // The Yesterday header's tick ticks p.jpg, its only record, making 2.
        UserSteps.tap(row(received, "Yesterday").findViewById(R.id.select_icon));
        assertEquals("2", count(home));
        assertTrue(row(received, "p.jpg").findViewById(R.id.recode_select).isSelected());
        assertFalse(texts(received).contains("gone.txt"));
        // The send button swaps the sent list in and hides the received list.
        UserSteps.tap(home.findViewById(R.id.send_button));
        row(sent, "s.mp3");
        assertFalse(received.isShown());

        // a transfer: the receive screen marks the received history changed, and each file that
        // arrives is recorded; the home screen then comes back to the front
        ShareTaskQueue.receivedRecordsStale = true;
        RecodeDao.getInstance().insertReceived("new.txt", file("Download/new.txt").getPath(), 0);
        // The pause-to-resume cycle stands for the receive screen covering home and closing.
        // Because receivedRecordsStale is set, the received list is expected to reload and show
        // the record added meanwhile.
        controller.pause().stop().restart().start().resume();
        UserSteps.tap(home.findViewById(R.id.receive_button));
        row(received, "new.txt");
    }

    @Test
    public void selectionPanelCountsListsByTypeUnticksAndSelectsAll() throws Exception {
        file("b.pdf");
        file("c.pdf");
        install(app("com.example.notes", "Notes", "1.0", 0));
        Activity home = home();
        UserSteps.tap(home.findViewById(R.id.send_group));
        assertEquals("Please select the files you need to share", ShadowToast.getTextOfLatestToast());
        UserSteps.tap(home.findViewById(R.id.receive_group));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ReceiveReadyDialog);
        ShadowDialog.getLatestDialog().dismiss();
        assertNull(shadowOf(home).getNextStartedActivity());

        RecyclerView installed = list(home, AppListAdapter.class);
        UserSteps.tap(row(installed, "Notes"));
        tab(home, 0);
        RecyclerView files = home.findViewById(R.id.file_list_view);
        UserSteps.tap(row(files, "b.pdf"));
        UserSteps.tap(row(files, "c.pdf"));
        assertEquals("3", count(home));
        // no_select_group is hidden once anything is ticked.
        assertFalse(home.findViewById(R.id.no_select_group).isShown());

        UserSteps.tap(home.findViewById(R.id.open_detail));
        RecyclerView picked = home.findViewById(R.id.select_recycler_view);
        row(picked, "Apps");
        row(picked, "Files");
        UserSteps.tap(row(picked, "b.pdf"));
        assertEquals("2", count(home));
        // From 2 of 3 ticked, the first tap on select-all clears every tick, and the second ticks
        // all three again, b.pdf included, since the panel still lists it.
        UserSteps.tap(home.findViewById(R.id.select_all_bottom));
        assertEquals("0", count(home));
        UserSteps.tap(home.findViewById(R.id.select_all_bottom));
        assertEquals("3", count(home));
        UserSteps.tap(row(picked, "Notes"));
        UserSteps.tap(home.findViewById(R.id.open_detail));
        assertFalse(picked.isShown());
        assertEquals("2", count(home));
        // An untick made in the panel shows in the apps list after the panel closes.
        assertFalse(row(installed, "Notes").findViewById(R.id.select_icon).isSelected());
    }

    // ---- what the user and the phone do

    /** Opens the home screen, as the app does once a profile is saved. */
    private Activity home() {
        // setup() takes the activity through create, start and resume, and idle() lets the work
        // that posted then run.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        UserSteps.idle();
        return controller.get();
    }

    /** A record in the transfer history: recode_type 1 received, 0 sent. */
    private static void record(int recodeType, File file, int fileType, long time) {
        ContentValues values = new ContentValues();
        values.put("file_name", file.getName());
        values.put("file_path", file.getPath());
        values.put("file_type", fileType);
        values.put("recode_type", recodeType);
        values.put("update_time", time);
        RecodeDbHelper.getInstance().getWritableDatabase().insert("recode", null, values);
    }

    private static PackageManager pm() {
        return RuntimeEnvironment.getApplication().getPackageManager();
    }

    /**
     * The label is set through nonLocalizedLabel, so the package manager can show it without
     * resources.
     */
    private static PackageInfo app(String name, String label, String version, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.versionName = version;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        return info;
    }

    /** Installs the app with its package file where the phone keeps installed ones. */
    private static void install(PackageInfo info) throws Exception {
        // The package file is written to a sibling of the storage root: for com.example.notes,
        // <storage parent>/data/app/com.example.notes/base.apk.
        info.applicationInfo.sourceDir = file("../data/app/" + info.packageName + "/base.apk").getPath();
        shadowOf(pm()).installPackage(info);
    }

    /** Adds the files to the media store under the given table, as its scanner does. */
    private static void media(Uri table, File... files) {
        // Only _data is stored; the provider adds media_type from the table URI.
        for (File file : files) {
            ContentValues values = new ContentValues();
            values.put("_data", file.getPath());
            RuntimeEnvironment.getApplication().getContentResolver().insert(table, values);
        }
    }

    private static File image(String path, long time) throws Exception {
        File file = file(path);
        // The files table has no date column, so the file's modification time is the only date the
        // photo lists can group by.
        file.setLastModified(time);
        return file;
    }

    private static void song(String title, String artist, String album) throws Exception {
        ContentValues values = new ContentValues();
        // The file is created under Music/<title>.mp3, and is_music 1 marks it for music queries.
        values.put("_data", file("Music/" + title + ".mp3").getPath());
        values.put("title", title);
        values.put("artist", artist);
        values.put("album", album);
        values.put("is_music", 1);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }

    private static void video(String name) throws Exception {
        ContentValues values = new ContentValues();
        values.put("_data", file("Movies/" + name).getPath());
        values.put("_display_name", name);
        // The duration is 65000 ms, that is, 1:05.
        values.put("duration", 65000);
        Uri row = RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        // The thumbnail is a real, decodable PNG, so the image loader can produce a BitmapDrawable
        // from it.
        File thumbnail = new File(SDCARD, "DCIM/.thumbnails/" + name + ".png");
        thumbnail.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(thumbnail)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        values = new ContentValues();
        values.put("_data", thumbnail.getPath());
        // Links the thumbnail to the video row through the id that insert appended to the returned
        // URI.
        values.put("video_id", ContentUris.parseId(row));
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, values);
    }

    /** The list on the home screen that the given adapter fills. */
    private static RecyclerView list(Activity home, Class<?> adapter) {
        // The search starts at the decor view and ignores visibility, so a hidden sub-list is
        // found too; the assertion message names the adapter when none matches.
        RecyclerView list = find(home.getWindow().getDecorView(), adapter);
        assertNotNull(adapter.getSimpleName(), list);
        return list;
    }

    /**
     * Depth-first and pre-order: the first RecyclerView whose adapter is an instance of the class
     * wins, and null means none in this subtree.
     */
    private static RecyclerView find(View view, Class<?> adapter) {
        if (view instanceof RecyclerView && adapter.isInstance(((RecyclerView) view).getAdapter())) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView list = find(((ViewGroup) view).getChildAt(i), adapter);
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    private static void tab(Activity home, int index) {
        // Tabs are picked by their child index in tab_view.
        UserSteps.tap(((ViewGroup) home.findViewById(R.id.tab_view)).getChildAt(index));
    }

    private static String count(Activity home) {
        // Compared as text, so "3" and not 3.
        return ((TextView) home.findViewById(R.id.select_count)).getText().toString();
    }

    /** The row of the list that shows the text, once the list shows it (loaders run on io threads). */
    private static View row(final RecyclerView list, final String text) throws Exception {
        // A one-element array lets the anonymous Callable hand the matched view back.
        final View[] found = new View[1];
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only attached children are searched, so a row scrolled out of view is not found
                // until it is laid out.
                for (int i = 0; i < list.getChildCount(); i++) {
                    if (shows(list.getChildAt(i), text)) {
                        found[0] = list.getChildAt(i);
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            // Hidden TextViews add nothing, and each visible text ends with a space, so contains()
            // checks only what the user sees; for example, "Notes 1.0 ".
            return view.isShown() ? ((TextView) view).getText() + " " : "";
        }
        String all = "";
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all += texts(((ViewGroup) view).getChildAt(i));
            }
        }
        return all;
    }

    private static File file(String path) throws Exception {
        File file = new File(SDCARD, path);
        file.getParentFile().mkdirs();
        // Each file holds its own path as bytes, so every file is non-empty and differs from the
        // others.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(path.getBytes());
        }
        return file;
    }

    private static void deleteAll(File file) {
        // listFiles() returns null for a plain file or a missing path. Children are deleted first,
        // so each folder is empty when its own delete runs.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }
}
