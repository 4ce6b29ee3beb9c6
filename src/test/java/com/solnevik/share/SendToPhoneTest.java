/*
 * Drives the send flow end to end under Robolectric: the home screen's checklist for Wi-Fi,
 * Bluetooth and location, the finder that lists receivers from Wi-Fi scans, BLE adverts and QR
 * codes, the connecting screen's handshake, and the transfer screen. The receiving phone is the
 * app's own FileReceiver, run on a thread in the same process. setUp resets singletons and points
 * each of the app's executors at phones(), which keeps the receiving side's tasks apart from the
 * sender's, and otherPhoneBusy lets a test stall the receiver's transfers. tearDown opens that
 * latch first, then closes the relay client, the receiver and the relay server.
 */
package com.solnevik.share;

import static com.solnevik.share.UserSteps.shows;
import static com.solnevik.share.UserSteps.waitUntil;
import static com.solnevik.share.UserSteps.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.bluetooth.BleAdvertiser;
import app.loader.MediaItem;
import app.recode.RecodeDao;
import app.share.ShareStatistics;
import app.share.ShareTaskQueue;
import app.share.core.qr.QrEncoder;
import app.share.dialog.PermissionGroups;
import app.share.item.CheckableItem;
import app.share.item.InstalledAppItem;
import app.share.item.MediaInfo;
import app.share.item.SendTaskItem;
import app.share.item.ShareItem;
import app.share.item.TextItem;
import app.share.wifi.ByteUtils;
import app.share.wifi.FileReceiver;
import app.share.wifi.ShareManager;
import app.share.wifi.TransferListener;
import app.socket.relay.ReceiveTask;
import app.socket.relay.RelayClient;
import app.socket.relay.RelayServer;

import cn.bingoogolapple.qrcode.zbar.ZBarView;

import com.solnevik.share.ui.MainActivity;
import com.solnevik.share.ui.activity.ConningActivity;
import com.solnevik.share.ui.activity.FileSendActivity;
import com.solnevik.share.ui.activity.SendFindActivity;
import com.solnevik.share.util.Base64Codec;
import com.solnevik.share.util.UserIdentity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiManager;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Sending to a nearby phone. The other phone is the app's own receiving code on this machine; its
 * address, the DHCP gateway, is 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SendToPhoneTest {

    /** The phone's Wi-Fi, where joining the receiver's network fails. */
    @Implements(WifiManager.class)
    public static class JoinFails extends ShadowWifiManager {
        /**
         * Returning false for every network id makes the app's attempt to join the receiver's
         * network fail, which failedJoinIsReportedAndNothingIsSent relies on.
         */
        @Implementation
        protected boolean enableNetwork(int netId, boolean attemptConnect) {
            return false;
        }
    }

    private Context app;
    /**
     * Set only by tests that start the other phone, so tearDown stops it; null otherwise.
     */
    private FileReceiver receiver;
    /** Holds the other phone's file transfers while closed. */
    private CountDownLatch otherPhoneBusy = new CountDownLatch(0);

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The app's singletons outlive a test; these hold the previous test's context
        for (Class<?> type : new Class<?>[]{app.share.wifi.WifiController.class,
                com.solnevik.share.util.AppConfigStore.class, app.recode.RecodeDbHelper.class}) {
            // Clearing each class's static instance field by reflection forces a fresh singleton
            // built on this test's application.
            java.lang.reflect.Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // The statistics collect what the sender offered; they are reset so received() and the
        // group checks see only this test's items.
        ShareStatistics.getInstance().reset();
        // Both phones run in this process; each keeps its own threads, as on two phones
        ByteUtils.sendExecutor = phones();
        ByteUtils.receiveExecutor = phones();
        ByteUtils.ioExecutor = phones();
        ByteUtils.scanExecutor = phones();
        // The transfer test reads the received copies from under the external storage directory,
        // so storage is reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DhcpInfo dhcp = new DhcpInfo();
        // DhcpInfo keeps the address bytes lowest first, so 0x0100007F holds 7F 00 00 01.
        dhcp.gateway = 0x0100007F;
        shadowOf(wifi()).setDhcpInfo(dhcp);
        // Ana with avatar 3 is this phone's user; the handshake test expects these two values in
        // the statistics.
        UserIdentity.saveUser("Ana", 3);
    }

    @After
    public void tearDown() {
        // The latch is opened first, so any receiving task still waiting in await can run instead
        // of blocking its thread after the test.
        otherPhoneBusy.countDown();
        // Each relay singleton is null when the test never started it, hence the checks.
        if (RelayClient.getInstance() != null) {
            RelayClient.getInstance().close();
        }
        if (receiver != null) {
            receiver.stop();
        }
        if (RelayServer.getInstance() != null) {
            RelayServer.getInstance().close();
        }
    }

    @Test
    public void checklistListsWhatIsMissingAndOpensTheFinder() throws Exception {
        // Wi-Fi starts off so that every row of the checklist has something missing.
        wifi().setWifiEnabled(false);
        Activity home = homeWith(write("a.txt", 10));

        // With a pick queued, tapping send opens the checklist dialog rather than the finder, and
        // Next stays disabled while any row is missing.
        UserSteps.tap(home.findViewById(R.id.send_file));
        Dialog dialog = ShadowDialog.getLatestDialog();
        View next = dialog.findViewById(R.id.next);
        UserSteps.showWhole(dialog, R.id.location, R.id.wifi, R.id.bluetooth);
        assertFalse(next.isEnabled());
        // Turning Wi-Fi on goes through a permission prompt, which is granted before Wi-Fi reports
        // enabled.
        UserSteps.tap(dialog.findViewById(R.id.wifi).findViewById(R.id.open));
        UserSteps.answerPermissions(home, true);
        waitUntil(() -> wifi().isWifiEnabled());
        UserSteps.tap(dialog.findViewById(R.id.bluetooth).findViewById(R.id.open));
        // The Bluetooth row's open button hides once the adapter is on; location is still missing,
        // so Next stays disabled.
        waitUntil(() -> bluetooth().isEnabled() && !dialog.findViewById(R.id.bluetooth).findViewById(R.id.open).isShown());
        assertFalse(next.isEnabled());
        UserSteps.tap(dialog.findViewById(R.id.location).findViewById(R.id.open));
        UserSteps.answerPermissions(home, true);
        // Once location permission is granted, Next closes the dialog and starts SendFindActivity.
        UserSteps.tap(next);
        assertFalse(dialog.isShowing());
        assertEquals(SendFindActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // Nothing missing: the finder opens at once
        UserSteps.tap(home.findViewById(R.id.send_file));
        assertEquals(SendFindActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Only the first dialog ever showed: the second tap found nothing missing.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void finderShowsReceiversFromWifiAndBluetooth() throws Exception {
        // Cara's hotspot advert is built while Cara, avatar 7, is the saved user; Ana is restored
        // right after, as this phone's user.
        MediaItem hotspot = new MediaItem();
        hotspot.ssid = "DIRECT-xy-Cara";
        hotspot.password = "pw123456";
        hotspot.type = 3;
        UserIdentity.saveUser("Cara", 7);
        advertise(BleAdvertiser.buildPayload(hotspot));
        UserIdentity.saveUser("Ana", 3);
        // The scan holds Bo's share-key SSID, an ordinary network and Cara's hotspot SSID; two
        // radar entries mean the ordinary network is ignored and Cara, heard both ways, appears
        // once.
        shadowOf(wifi()).setScanResults(Arrays.asList(network(Base64Codec.encode("Bo@K5".getBytes())),
                network("HomeNet"), network("DIRECT-xy-Cara")));

        Activity find = finder();
        ViewGroup radar = find.findViewById(R.id.scan_layout);
        waitUntil(() -> radar.getChildCount() == 2);
        // Bo's avatar index 5 comes from his SSID text, and Cara's 7 comes from her BLE advert.
        assertEquals(UserIdentity.getAvatarResIdAt(5), avatar(user(radar, "Bo")));
        assertEquals(UserIdentity.getAvatarResIdAt(7), avatar(user(radar, "Cara")));

        // Tapping Cara starts ConningActivity with her name and leaves her hotspot's name,
        // password and type in ShareManager's info for the join.
        UserSteps.tap(user(radar, "Cara"));
        Intent conning = shadowOf(find).getNextStartedActivity();
        assertEquals(ConningActivity.class.getName(), conning.getComponent().getClassName());
        assertEquals("Cara", conning.getStringExtra("user_name"));
        MediaInfo info = ShareManager.getInstance().getInfo();
        assertEquals("DIRECT-xy-Cara", info.wifiName);
        assertEquals("pw123456", info.wifiPassword);
        assertEquals(3, info.wifiType);
    }

    @Test
    public void scannedQrCodeLeadsToTheReceiver() throws Exception {
        Activity find = finder();
        // The QR button asks for a permission; once it is granted, the scanner is requested for a
        // result and started by hand.
        UserSteps.tap(find.findViewById(R.id.scan_qr_code));
        UserSteps.answerPermissions(find, true);
        Intent request = shadowOf(find).getNextStartedActivity();
        Activity scan = UserSteps.start(request);
        ZBarView camera = scan.findViewById(R.id.zbarview);

        // A JSON code without a password and a code that is not JSON are both ignored, so the
        // scanner stays open.
        camera.decode(QrEncoder.encode("{\"wifi_name\":\"AP-Dan\",\"user_name\":\"Dan\"}"));
        camera.decode(QrEncoder.encode("wifi AP-Dan"));
        UserSteps.idle();
        assertFalse(scan.isFinishing());
        // A full JSON code with name, password, user, avatar and type closes the scanner with a
        // result.
        camera.decode(QrEncoder.encode("{\"wifi_name\":\"AP-Dan\",\"wifi_password\":\"secret12\","
                + "\"user_name\":\"Dan\",\"user_head\":4,\"wifi_type\":3}"));
        UserSteps.idle();
        assertTrue(scan.isFinishing());

        // Robolectric does not deliver activity results by itself, so the scanner's result is
        // handed back to the finder, which then starts ConningActivity with Dan's details.
        shadowOf(find).receiveResult(request, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        Intent conning = shadowOf(find).getNextStartedActivity();
        assertEquals(ConningActivity.class.getName(), conning.getComponent().getClassName());
        assertEquals("Dan", conning.getStringExtra("user_name"));
        assertEquals(4, conning.getIntExtra("user_head", -1));
        assertEquals("AP-Dan", ShareManager.getInstance().getInfo().wifiName);
        assertEquals("secret12", ShareManager.getInstance().getInfo().wifiPassword);
    }

    @Test
    public void handshakeTellsTheReceiverWhoAndWhatComes() throws Exception {
        // Nothing answers
        Activity conning = connectToBo(write("a.txt", 10), app("base.apk"));
        assertEquals("connect failed!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(conning).getNextStartedActivity());

        // The other phone hangs up without answering
        try (ServerSocket hangsUp = new ServerSocket(8099)) {
            new Thread(() -> {
                try (Socket peer = hangsUp.accept()) {
                    peer.shutdownOutput();
                    peer.getInputStream().transferTo(OutputStream.nullOutputStream());
                } catch (IOException e) {
                }
            }).start();
            conning = UserSteps.start(new Intent(app, ConningActivity.class));
            waitUntil(conning::isFinishing);
        }
        // With no answer the connecting screen still closes, but starts nothing.
        assertNull(shadowOf(conning).getNextStartedActivity());

        final boolean[] answered = new boolean[1];
        // The app's own receiver runs on a thread of its own; its listener's onSuccess records
        // that the handshake was answered.
        receiver = new FileReceiver();
        receiver.setListener(new TransferListener() {
            @Override
            public void onSuccess() {
                answered[0] = true;
            }

            @Override
            public void onFailure() {
            }
        });
        Thread otherPhone = new Thread(receiver);
        otherPhone.start();
        conning = UserSteps.start(new Intent(app, ConningActivity.class));
        waitUntil(conning::isFinishing);
        assertTrue(answered[0]);
        // The sender hangs up once answered, and the receiver stops reading
        waitUntil(() -> !otherPhone.isAlive());
        // After a successful handshake the sender moves on to FileSendActivity.
        assertEquals(FileSendActivity.class.getName(), shadowOf(conning).getNextStartedActivity().getComponent().getClassName());
        // WifiConfiguration keeps ASCII SSIDs and keys wrapped in double quotes; the phone joined
        // Bo's network with the key 13579246.
        WifiConfiguration joined = wifi().getConfiguredNetworks().get(0);
        assertEquals("\"" + Base64Codec.encode("Bo@K5".getBytes()) + "\"", joined.SSID);
        assertEquals("\"13579246\"", joined.preSharedKey);
        // The receiver learns the sender's name and avatar, Ana and 3 from setUp.
        assertEquals("Ana", ShareStatistics.getInstance().getChannelName());
        assertEquals(UserIdentity.getAvatarResIdAt(3), ShareStatistics.getInstance().getChannelHead());
        List<SendTaskItem> offered = new ArrayList<>();
        for (List<SendTaskItem> items : ShareStatistics.getInstance().getRecordsByGroup().values()) {
            offered.addAll(items);
        }
        // Both picks were offered: the installed app under its label Notes with a thumbnail
        // (fileType 1), and the text file by its name without one.
        assertEquals(2, offered.size());
        for (SendTaskItem item : offered) {
            assertEquals(item.source.fileType == 1 ? "Notes" : "a.txt", item.source.fileName);
            assertEquals(item.source.fileType == 1, item.source.thumbnail != null);
        }
    }

    @Test
    @Config(shadows = JoinFails.class)
    public void failedJoinIsReportedAndNothingIsSent() throws Exception {
        // The receiver is running, so only the join can fail; empty statistics show that nothing
        // was offered.
        receiver = new FileReceiver();
        new Thread(receiver).start();
        Activity conning = connectToBo();
        assertEquals("connect failed!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(conning).getNextStartedActivity());
        assertTrue(ShareStatistics.getInstance().getRecordsByGroup().isEmpty());
    }

    @Test
    public void sendsFilesAndFoldersWithProgressAndCancel() throws Exception {
        // The album folder holds two 12 MiB files (12 << 20 = 12582912 bytes) and a 7000-byte file
        // in a nested folder.
        File a = write("docs/a.txt", 3000);
        File b1 = write("docs/album/b1.bin", 12 << 20);
        File b2 = write("docs/album/b2.bin", 12 << 20);
        File c = write("docs/album/sub/c.txt", 7000);
        File skip = write("docs/skip.txt", 500);
        TextItem song = new TextItem(write("music/song.mp3", 800).getPath(), "Song", "Artist", "Album");
        InstalledAppItem notes = app("base.apk");
        receiver = new FileReceiver();
        new Thread(receiver).start();
        // While this latch is closed, every receiving task waits, so the test can cancel picks in
        // the middle of sending.
        otherPhoneBusy = new CountDownLatch(1);
        // The picks are a.txt, the album folder, skip.txt, the Notes app and a song; homeWith
        // queues the song under its own type.
        Activity conning = connectToBo(a, b1.getParentFile(), skip, notes, song);
        Activity send = UserSteps.next(conning);
        RecyclerView list = send.findViewById(R.id.file_recycler_view);

        // The other phone is slow: a.txt is sent, the folder is on its way
        waitUntil(() -> row(list, "album").findViewById(R.id.item_trans).isShown());
        // The sent-size text must show 2.93, which matches a.txt's 3000 bytes divided by 1024, so
        // a.txt has been sent while the folder is still in flight.
        waitUntil(() -> UserSteps.shows(send.findViewById(R.id.send_file_size), "2.93"));
        assertTrue(send.findViewById(R.id.progress_view).isShown());
        assertFalse(send.findViewById(R.id.send_button).isEnabled());
        // skip.txt is cancelled before it starts, and the music group is cancelled from its row;
        // both must then be flagged as cancelled in the statistics.
        UserSteps.tap(row(list, "skip.txt").findViewById(R.id.item_no_start));
        UserSteps.tap(row(list, send.getString(R.string.group_title_music)).findViewById(R.id.cancel));
        waitUntil(() -> received("skip.txt").cancelled && received("Song").cancelled);
        // Busy past the sender's 200 ms progress tick, so the folder reports progress on its way
        Thread.sleep(300);
        // Opening the latch lets the held receiving tasks run to the end.
        otherPhoneBusy.countDown();

        // The send button is enabled again and the progress view hidden once the whole batch has
        // finished.
        waitUntil(() -> send.findViewById(R.id.send_button).isEnabled());
        assertFalse(send.findViewById(R.id.progress_view).isShown());
        assertTrue(row(list, "album").findViewById(R.id.item_success).isShown());
        assertEquals("Canceled", ((TextView) row(list, "skip.txt").findViewById(R.id.item_cancel)).getText().toString());
        // A folder arrives under webshare/other with its inner layout kept, while each single
        // file's received path is read from its record.
        File other = new File(Environment.getExternalStorageDirectory(), "webshare/other");
        assertCopy(b1, new File(other, "album/b1.bin"));
        assertCopy(b2, new File(other, "album/b2.bin"));
        assertCopy(c, new File(other, "album/sub/c.txt"));
        assertCopy(a, new File(received("a.txt").source.localPath));
        assertCopy(new File(notes.path), new File(received("Notes").source.localPath));
        // Cancelled items get no local path, and no mp3 folder is made, so list() returns null.
        assertNull(received("skip.txt").source.localPath);
        assertNull(new File(Environment.getExternalStorageDirectory(), "webshare/mp3").list());
        List<String> sent = new ArrayList<>();
        // The sent history of type 0 holds a row for the album folder and one for the app's
        // package file, but none for the cancelled picks.
        try (Cursor rows = RecodeDao.getInstance().queryByType(0)) {
            while (rows.moveToNext()) {
                sent.add(rows.getString(rows.getColumnIndex("file_name")));
            }
        }
        // Sorting makes the comparison independent of the order in which the transfers finished.
        sent.sort(null);
        assertEquals(Arrays.asList("a.txt", "album", "base.apk"), sent);
    }

    /** Runs the other phone's tasks and this phone's tasks on separate threads. */
    private Executor phones() {
        // Each call builds two single-thread executors, so each executor field set in setUp has
        // its own sender and receiver threads.
        final Executor mine = Executors.newSingleThreadExecutor();
        final Executor other = Executors.newSingleThreadExecutor();
        return task -> {
            // Receiving tasks wait on otherPhoneBusy before running; if the wait is interrupted,
            // the task is dropped.
            if (task instanceof ReceiveTask) {
                other.execute(() -> {
                    try {
                        otherPhoneBusy.await();
                    } catch (InterruptedException e) {
                        return;
                    }
                    task.run();
                });
            } else if (task instanceof FileReceiver || task instanceof RelayServer
                    || task instanceof app.socket.relay.wire.TcpServer) {
                other.execute(task);
            } else {
                // Everything else is the sending phone's work.
                mine.execute(task);
            }
        };
    }

    /** Opens the home screen with the given files, folders, apps and songs picked, as its tabs queue them. */
    private Activity homeWith(Object... picks) throws Exception {
        // ShareItem picks are queued under their own type; plain files go under type 0 with their
        // is-file flag.
        Activity home = UserSteps.start(new Intent(app, MainActivity.class));
        for (Object pick : picks) {
            if (pick instanceof ShareItem) {
                ShareTaskQueue.getInstance().toggleEntry(((ShareItem) pick).getType(), (ShareItem) pick);
            } else {
                ShareTaskQueue.getInstance().toggleEntry(0, new CheckableItem(((File) pick).getPath(), ((File) pick).isFile()));
            }
        }
        return home;
    }

    /** Sends the picks from the home screen with Wi-Fi, Bluetooth and location ready. */
    private Activity finder(Object... picks) throws Exception {
        // With Wi-Fi, Bluetooth and location all ready, tapping send skips the checklist, and
        // next() follows to the finder; with no picks given, a 10-byte a.txt is picked.
        wifi().setWifiEnabled(true);
        shadowOf(bluetooth()).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionGroups.LOCATION_PERMISSIONS);
        Activity home = homeWith(picks.length == 0 ? new Object[]{write("a.txt", 10)} : picks);
        UserSteps.tap(home.findViewById(R.id.send_file));
        return UserSteps.next(home);
    }

    /**
     * Finds the receiver Bo by Wi-Fi scan with the picks ready, taps it, and returns the connecting
     * screen once it has closed.
     */
    private Activity connectToBo(Object... picks) throws Exception {
        // The scan holds only Bo's share-key network, so the radar shows a single entry.
        shadowOf(wifi()).setScanResults(Arrays.asList(network(Base64Codec.encode("Bo@K5".getBytes()))));
        Activity find = finder(picks);
        ViewGroup radar = find.findViewById(R.id.scan_layout);
        waitUntil(() -> radar.getChildCount() == 1);
        UserSteps.tap(radar.getChildAt(0));
        Activity conning = UserSteps.next(find);
        // Waits for the connecting screen to close, whether the connection worked or failed.
        waitUntil(conning::isFinishing);
        return conning;
    }

    /** An installed app whose package file is the given file, as the apps tab lists it. */
    private InstalledAppItem app(String path) throws Exception {
        // Robolectric's package manager gets a package whose source dir is a 9000-byte file;
        // reading it back gives the installed info behind the apps-tab item.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.notes";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.sourceDir = write(path, 9000).getPath();
        info.applicationInfo.nonLocalizedLabel = "Notes";
        PackageManager pm = app.getPackageManager();
        shadowOf(pm).installPackage(info);
        info = pm.getPackageInfo(info.packageName, 0);
        return new InstalledAppItem(info, "Notes", info.applicationInfo.loadIcon(pm));
    }

    private static void assertCopy(File sent, File received) throws Exception {
        // Compares whole contents byte for byte, so a truncated or reordered copy fails.
        assertArrayEquals(Files.readAllBytes(sent.toPath()), Files.readAllBytes(received.toPath()));
    }

    /**
     * Searches every group of the statistics by file name; a name that was not offered fails the
     * test.
     */
    private static SendTaskItem received(String name) {
        for (List<SendTaskItem> items : ShareStatistics.getInstance().getRecordsByGroup().values()) {
            for (SendTaskItem item : items) {
                if (name.equals(item.source.fileName)) {
                    return item;
                }
            }
        }
        throw new AssertionError("not offered: " + name);
    }

    private WifiManager wifi() {
        return (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    }

    private BluetoothAdapter bluetooth() {
        return ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    private static ScanResult network(String ssid) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        // The last BSSID digit is the SSID length mod 10, so the networks in the finder test get
        // distinct BSSIDs: 8 for the 8-character Base64 SSID, 7 for HomeNet and 4 for the
        // 14-character hotspot name.
        result.BSSID = "02:00:00:00:00:0" + ssid.length() % 10;
        return result;
    }

    /** The radio hears an advert in the app's format: record 115, and 116 for what did not fit. */
    private void advertise(byte[] payload) {
        byte[] first = Arrays.copyOf(payload, Math.min(22, payload.length));
        byte[] rest = Arrays.copyOfRange(payload, first.length, payload.length);
        // Each record is a length byte (data + 3), the manufacturer-specific type 0xFF, a two-byte
        // id whose high byte the zeroed array leaves 0, then the data; a 44-byte payload splits 22
        // + 22, giving two records of length 25 and a 52-byte array.
        byte[] record = new byte[first.length + rest.length + 8];
        record[0] = (byte) (first.length + 3);
        record[1] = (byte) 0xFF;
        record[2] = 115;
        System.arraycopy(first, 0, record, 4, first.length);
        record[first.length + 4] = (byte) (rest.length + 3);
        record[first.length + 5] = (byte) 0xFF;
        record[first.length + 6] = 116;
        System.arraycopy(rest, 0, record, first.length + 8, rest.length);
        // Robolectric's LE scanner shadow delivers the record as a scan result from a fixed device
        // at -50 dBm.
        shadowOf(bluetooth().getBluetoothLeScanner()).addScanResult(new android.bluetooth.le.ScanResult(
                bluetooth().getRemoteDevice("02:00:00:00:00:42"), ScanRecord.parseFromBytes(record), -50, 0));
    }

    private static View user(ViewGroup radar, String name) {
        for (int i = 0; i < radar.getChildCount(); i++) {
            // Matches a radar entry by the text of its user_name view.
            if (name.contentEquals(((TextView) radar.getChildAt(i).findViewById(R.id.user_name)).getText())) {
                return radar.getChildAt(i);
            }
        }
        throw new AssertionError("not on the radar: " + name);
    }

    private static int avatar(View user) {
        // Robolectric records which resource a drawable was created from, which the tests compare
        // with getAvatarResIdAt.
        return shadowOf(((ImageView) user.findViewById(R.id.user_head)).getDrawable()).getCreatedFromResId();
    }

    /** The row of the list that shows the text. */
    private static View row(RecyclerView list, String text) {
        // Measuring and laying out at 720 × 4000 px makes the RecyclerView bind its rows, since
        // nothing draws the window during the test.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text);
    }
}
