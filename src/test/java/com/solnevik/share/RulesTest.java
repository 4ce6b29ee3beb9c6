/*
 * Checks, without a device, the small rules the sharing code rests on: share keys built and parsed
 * by UserIdentity, the BLE advert packed into at most 44 bytes, the pick queue, the 14-byte name
 * limit and initials, size and time formatting, a folder's size under a comma-decimal locale, and
 * distinct Glide transforms per corner radius. The saved user and the queue are process-wide
 * state, so each test saves its own user or clears the queue before relying on them.
 */
package com.solnevik.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.EditText;

import app.bluetooth.BleAdvertiser;
import app.loader.MediaItem;
import app.share.ShareTaskQueue;
import app.share.item.CheckableItem;
import app.share.item.MediaInfo;
import app.share.item.ShareItem;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.solnevik.share.util.Base64Codec;
import com.solnevik.share.util.FileSizeUtil;
import com.solnevik.share.util.LengthLimitWatcher;
import com.solnevik.share.util.RoundedCornersTransform;
import com.solnevik.share.util.TimeFormatter;
import com.solnevik.share.util.UserIdentity;
import com.solnevik.share.util.pinyin.InitialHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * The rules the jobs rest on: share keys, the BLE advert, the queue, names, formats and thumbnail corners.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void shareKeyCarriesNameAndAvatarAndRejectsOtherNetworks() {
        // Index 0 of the parsed key must hold the saved name and index 2 the avatar index as text,
        // so 11 comes back as "11".
        UserIdentity.saveUser("a@b", 11);
        // Each key takes a random tag: enough keys that every tag comes up
        for (int i = 0; i < 500; i++) {
            String[] user = UserIdentity.parseShareKey(UserIdentity.createShareKey());
            assertEquals("a@b", user[0]);
            assertEquals("11", user[2]);
        }
        // A plain network name, an empty string and two Base64 texts that lack the shape
        // createShareKey produces must each give null rather than a half-filled array.
        assertNull(UserIdentity.parseShareKey("HomeNet"));
        assertNull(UserIdentity.parseShareKey(Base64Codec.encode("name@".getBytes())));
        assertNull(UserIdentity.parseShareKey(Base64Codec.encode("name@Kx".getBytes())));
        assertNull(UserIdentity.parseShareKey(""));
    }

    @Test
    public void bleAdvertKeepsTheTailOfTheNetworkNameWithin44Bytes() {
        // With a 42-character SSID the payload must fill exactly 44 bytes, so only the end of the
        // network name survives, while the name, avatar, hotspot type and password come back
        // unchanged from parsePacket.
        UserIdentity.saveUser("Ana", 3);
        MediaItem hotspot = new MediaItem();
        hotspot.ssid = "DIRECT-a-very-long-network-name-0123456789";
        hotspot.password = "secret12";
        hotspot.type = 3;
        byte[] payload = BleAdvertiser.buildPayload(hotspot);
        assertEquals(44, payload.length);
        MediaInfo info = BleAdvertiser.parsePacket(payload);
        assertEquals("Ana", info.userName);
        assertEquals(3, info.userHead);
        assertEquals(3, info.wifiType);
        assertEquals("secret12", info.wifiPassword);
        assertTrue(hotspot.ssid.endsWith(info.wifiNameTail));

        // A long name and a phone's 15-character hotspot passphrase: the name gives way
        UserIdentity.saveUser("สมชาย ใจดี", 3);
        hotspot.ssid = "AndroidShare_4711";
        hotspot.password = "a7Kp2mRx9QwE4tZ";
        payload = BleAdvertiser.buildPayload(hotspot);
        assertTrue(payload.length <= 44);
        info = BleAdvertiser.parsePacket(payload);
        // Each Thai character takes three bytes in UTF-8, so the user name is what gets shortened
        // here; the check only asks for a non-empty prefix, while the password and the whole SSID
        // must survive.
        assertTrue(info.userName.length() > 0 && "สมชาย ใจดี".startsWith(info.userName));
        assertEquals("a7Kp2mRx9QwE4tZ", info.wifiPassword);
        assertEquals("AndroidShare_4711", info.wifiNameTail);

        hotspot.ssid = "";
        // An empty SSID yields no payload, and these short packets parse to null instead of
        // throwing.
        assertNull(BleAdvertiser.buildPayload(hotspot));
        assertNull(BleAdvertiser.parsePacket(new byte[]{40, 1, 2}));
        assertNull(BleAdvertiser.parsePacket(new byte[]{1, 65}));
    }

    @Test
    public void queueFindsEntriesByPathAndCountsPerType() {
        ShareTaskQueue queue = ShareTaskQueue.getInstance();
        // The queue is a singleton, so it is emptied first to drop picks left by earlier tests.
        queue.clearAll();
        CheckableItem file = new CheckableItem("/sdcard/a.txt", true);
        queue.toggleEntry(0, file);
        // A new object with the same path is not added a second time: the total after the song is
        // 2, not 3.
        queue.toggleEntry(0, new CheckableItem("/sdcard/a.txt", true));
        CheckableItem song = new CheckableItem("/sdcard/b.mp3", true);
        queue.toggleEntry(3, song);
        // containsEntry matches by path, but only within the given type.
        assertTrue(queue.containsEntry(0, new CheckableItem("/sdcard/a.txt", true)));
        assertFalse(queue.containsEntry(3, new CheckableItem("/sdcard/a.txt", true)));
        assertEquals(2, queue.countAll());
        // Toggling the ticked original removes the type-0 entry and leaves the song, so the total
        // drops to 1.
        queue.toggleEntry(0, file);
        assertEquals(0, queue.countEntries(0));
        assertEquals(1, queue.countAll());
        queue.clearAll();
        // A cleared pick is unticked, so ticking it again picks it
        queue.toggleEntry(3, song);
        assertEquals(1, queue.countAll());
        queue.clearAll();
    }

    @Test
    public void namesAreCutTo14BytesAndSortedByTheirInitial() {
        // The watcher cuts the text to 14 bytes: 17 ASCII letters keep their first 14, and eight
        // Chinese characters, counted at two bytes each, keep seven.
        EditText name = new EditText(RuntimeEnvironment.getApplication());
        name.addTextChangedListener(new LengthLimitWatcher(name));
        name.setText("abcdefghijklmnopq");
        assertEquals("abcdefghijklmn", name.getText().toString());
        name.setText("北京北京北京北京");
        assertEquals("北京北京北京北", name.getText().toString());

        // For Chinese text the initial is the upper-case first pinyin letter, for Latin text the
        // upper-cased first letter, and an empty input gives an empty string.
        assertEquals("B", InitialHelper.getInitial("北京"));
        assertEquals("A", InitialHelper.getInitial("abc"));
        assertEquals("", InitialHelper.getInitial(""));
    }

    @Test
    public void sizesAndTimesShowInTheirUnits() {
        // A negative size shows nothing; 1500 bytes shows as whole KB; 1572864 is 1.5 × 1048576,
        // so it shows as MB with two decimals.
        assertEquals("", FileSizeUtil.formatSize(-1));
        assertEquals("0B", FileSizeUtil.formatSize(0));
        assertEquals("1KB", FileSizeUtil.formatSize(1500));
        assertEquals("1.50MB", FileSizeUtil.formatSize(1572864));
        // 3725000 ms is 3725 s, which is 62 min 5 s; minutes are not rolled into hours.
        assertEquals("62:05", TimeFormatter.formatDuration(3725000));
        // Dates are relative to the current time: the same day shows Today, 24 hours earlier shows
        // Yesterday, and anything older shows the full date.
        long now = System.currentTimeMillis();
        assertEquals("Today", TimeFormatter.formatDate(now));
        assertEquals("Yesterday", TimeFormatter.formatDate(now - 24 * 3600 * 1000L));
        assertEquals("2001-02-03", TimeFormatter.formatDate(new GregorianCalendar(2001, Calendar.FEBRUARY, 3, 12, 0).getTimeInMillis()));
    }

    @Test
    public void folderSizeIsCountedWhereTheDecimalSeparatorIsAComma() throws Exception {
        // One 1500-byte file goes into the folder, and its size is measured with Germany's locale
        // as the default, where decimals use a comma.
        File folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album");
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, "a.bin"))) {
            out.write(new byte[1500]);
        }
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals(1500, new ShareItem(folder.getPath()).getSize(), 0);
        } finally {
            // The previous locale is restored in finally so later tests format numbers as before,
            // even if the assertion fails.
            Locale.setDefault(locale);
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void eachThumbnailKeepsItsOwnCornerRadius() {
        // Glide keys cached results by the transformation's id, so the two radii must give
        // different ids, or one radius's result could be reused for the other.
        Context app = RuntimeEnvironment.getApplication();
        // The video tab's rows take 2 dp, then the pictures' rows are bound with 4 dp
        RoundedCornersTransform video = new RoundedCornersTransform(app, 2);
        RoundedCornersTransform picture = new RoundedCornersTransform(app, 4);
        assertNotEquals(video.getId(), picture.getId());
        Bitmap square = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        square.eraseColor(Color.RED);
        Bitmap round = video.transform(BitmapResource.obtain(square, Glide.get(app).getBitmapPool()), 8, 8).get();
        // A 2 px corner leaves the third pixel of the top row whole; a 4 px one cuts into it
        assertEquals(0xFF, Color.alpha(round.getPixel(2, 0)));
    }
}
