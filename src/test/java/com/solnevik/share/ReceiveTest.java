/*
 * Runs the receive flow under Robolectric with two shadows: Hotspot fakes WifiManager's local-only
 * hotspot and older AP config, and Advertiser captures the BLE bytes the app advertises.
 * phoneWithHotspot prepares the user, storage, Bluetooth, the DHCP gateway and the ApService
 * binding before each test, and screens records every opened activity so leave() can destroy them
 * newest first. pairAndSend runs the app's own FileSender and RelayClient on background threads
 * against the receiver's loopback sockets, holding the sends on senderHeld until a test counts it
 * down. Results are read from the file list screen, the receive folders and the history table.
 */
package com.solnevik.share;

import static com.solnevik.share.UserSteps.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.net.DhcpInfo;
import android.net.wifi.SoftApConfiguration;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.bluetooth.BleAdvertiser;
import app.hotspot.HotspotController;
import app.hotspot.LegacyHotspot;
import app.hotspot.TetherHotspot;
import app.loader.MediaItem;
import app.recode.RecodeDao;
import app.share.ShareTaskQueue;
import app.share.dialog.ActionDialog;
import app.share.item.MediaInfo;
import app.share.item.ShareItem;
import app.share.item.TaskItem;
import app.share.wifi.ByteUtils;
import app.share.wifi.FileSender;
import app.share.wifi.TransferListener;
import app.share.wifi.WifiUtils;
import app.socket.relay.RelayClient;
import app.socket.relay.RelayServer;
import app.socket.relay.wire.TcpServer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.solnevik.share.service.ApService;
import com.solnevik.share.ui.MainActivity;
import com.solnevik.share.ui.activity.FileReceiverActivity;
import com.solnevik.share.ui.activity.ReceiveFindActivity;
import com.solnevik.share.util.FileUtil;
import com.solnevik.share.util.UserIdentity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothLeAdvertiser;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWifiManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Receiving from a nearby phone: from the home screen's receive button to the received files.
 * The phone's hotspot is played by {@link Hotspot}; the sending phone is the app's own sending
 * code on this machine, which reaches the receiver at the DHCP gateway 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ReceiveTest.Hotspot.class, ReceiveTest.Advertiser.class}, qualifiers = "w360dp-h1000dp")
public class ReceiveTest {
    // The hotspot shadows report these two values, and the BLE packet and the QR code are checked
    // against them.
    static final String SSID = "AndroidShare_4711";
    static final String PASSWORD = "kp7Xq2mR";

    /** The phone's Wi-Fi: a local-only hotspot starts and reports its name and passphrase. */
    @Implements(WifiManager.class)
    public static class Hotspot extends ShadowWifiManager {
        @Implementation
        protected void startLocalOnlyHotspot(final WifiManager.LocalOnlyHotspotCallback callback, Handler handler) {
            // onStarted is posted to the main looper, not called directly, so the app gets its
            // reservation only when the looper runs, as in UserSteps.idle().
            final WifiManager manager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
            final SoftApConfiguration config = new SoftApConfiguration.Builder().setSsid(SSID)
                    .setPassphrase(PASSWORD, SoftApConfiguration.SECURITY_TYPE_WPA2_PSK).build();
            new Handler(Looper.getMainLooper()).post(() -> callback.onStarted(manager.new LocalOnlyHotspotReservation(config)));
        }

        /** What older phones report for the tethering hotspot the user switched on. */
        @Implementation
        protected WifiConfiguration getWifiApConfiguration() {
            WifiConfiguration config = new WifiConfiguration();
            config.SSID = SSID;
            config.preSharedKey = PASSWORD;
            return config;
        }
    }

    /** The phone's BLE stack: keeps what the app advertises, records 115 and 116 joined as a scanner joins them. */
    @Implements(BluetoothLeAdvertiser.class)
    public static class Advertiser extends ShadowBluetoothLeAdvertiser {
        static byte[] seen;

        @Implementation
        protected void startAdvertising(AdvertiseSettings settings, AdvertiseData data, AdvertiseData more, AdvertiseCallback callback) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // The main packet's id-115 bytes come first, then the scan response's id-116 bytes,
            // giving one array for BleAdvertiser.parsePacket.
            byte[] part = data.getManufacturerSpecificData().get(115);
            bytes.write(part, 0, part.length);
            if (more != null) {
                part = more.getManufacturerSpecificData().get(116);
                bytes.write(part, 0, part.length);
            }
            seen = bytes.toByteArray();
        }
    }

    // Kept in opening order; leave() walks it backwards.
    private final List<ActivityController<?>> screens = new ArrayList<>();
    // pairAndSend queues a task on ByteUtils.ioExecutor that waits on this latch. Tests open it
    // when the sends may go, and leave() opens it again so the waiting task ends even if a test
    // fails first; a second countDown changes nothing.
    private final CountDownLatch senderHeld = new CountDownLatch(1);

    @Before
    public void phone() {
        phoneWithHotspot();
        Advertiser.seen = null;
    }

    /**
     * What the phone has before the user taps anything: a user, mounted storage, Bluetooth on, the
     * DHCP gateway at 127.0.0.1, and ApService known to bindService as the system would know it.
     */
    static void phoneWithHotspot() {
        Application app = RuntimeEnvironment.getApplication();
        // The profile's head number, 3, is what the BLE packet and the QR code are expected to
        // carry.
        UserIdentity.saveUser("Ana", 3);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007F; // 127.0.0.1, first octet in the low byte
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        ApService service = Robolectric.buildService(ApService.class).create().get();
        // A bindService call for ApService's component then receives this service's onBind binder,
        // without the system looking the service up.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ApService.class), service.onBind(new Intent()));
    }

    @After
    public void leave() {
        senderHeld.countDown();
        // The singleton exists only after pairAndSend, so it is closed only when a test sent.
        if (RelayClient.getInstance() != null) {
            RelayClient.getInstance().close();
        }
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).pause().stop().destroy();
        }
    }

    static void setWriteSettings(boolean allowed) {
        Application app = RuntimeEnvironment.getApplication();
        // MODE_ERRORED stands for write-settings permission denied, and MODE_ALLOWED for granted,
        // for this app's uid.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    <T extends Activity> T open(Class<T> type, Intent intent) {
        // Every screen opened here is recorded, so leave() tears it down.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.add(controller);
        UserSteps.idle();
        return controller.get();
    }

    Activity home() {
        return open(MainActivity.class, new Intent());
    }

    static String nextScreen() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Pops the next started intent. Explicit intents give the class name and implicit ones,
        // like the settings pages, give their action; null means nothing was started.
        return intent == null ? null : intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
    }

    @Test
    public void checklistListsWhatIsMissingAndOpensFinderWhenAllIsMet() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Activity home = home();
        setWriteSettings(false);
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(false);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);

        UserSteps.tap(home.findViewById(R.id.receive_group));
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(dialog.findViewById(R.id.next).isEnabled());
        UserSteps.showWhole(dialog, R.id.system_setting, R.id.gps_item, R.id.bluetooth);
        UserSteps.tap(dialog.findViewById(R.id.system_setting).findViewById(R.id.open));
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, nextScreen());
        UserSteps.tap(dialog.findViewById(R.id.gps_item).findViewById(R.id.open));
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextScreen());
        UserSteps.tap(dialog.findViewById(R.id.bluetooth).findViewById(R.id.open));
        View bluetoothDone = dialog.findViewById(R.id.bluetooth).findViewById(R.id.load_flag);
        // The load flag's animation ends once Bluetooth is on, and the flag stays visible as the
        // done mark.
        waitUntil(() -> bluetoothDone.getAnimation() == null);
        assertEquals(View.VISIBLE, bluetoothDone.getVisibility());

        // back from the settings pages with both switched on
        setWriteSettings(true);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Regaining focus stands for the return from the settings pages, and makes the dialog
        // check the conditions again.
        dialog.onWindowFocusChanged(true);
        UserSteps.tap(dialog.findViewById(R.id.next));
        assertEquals(ReceiveFindActivity.class.getName(), nextScreen());
        assertFalse(dialog.isShowing());

        UserSteps.tap(home.findViewById(R.id.receive_group));
        assertEquals(ReceiveFindActivity.class.getName(), nextScreen());
        // The latest dialog is still the first one, so this tap showed none.
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void hotspotHelperReportsNamePasswordAndType() throws Exception {
        Activity screen = open(Activity.class, new Intent());
        // Another app on the phone offers a service for the same action
        ComponentName other = new ComponentName("com.example.other", "com.example.other.ApService");
        shadowOf(screen.getPackageManager()).addServiceIfNotPresent(other);
        shadowOf(screen.getPackageManager()).addIntentFilterForService(other, new IntentFilter("com.solnevik.service.AIDL_SERVICE"));
        HotspotController helper = WifiUtils.createHelper(screen);
        MediaItem[] report = new MediaItem[1];
        helper.setListener(item -> report[0] = item);
        helper.start();
        // Runs the posted onStarted, which leads to the report.
        UserSteps.idle();
        assertEquals(SSID, report[0].ssid);
        assertEquals(PASSWORD, report[0].password);
        assertEquals(3, report[0].type);
        helper.close();
    }

    @Test
    public void olderSdkHelpersReportOnceTheUserHasSwitchedTheHotspotOn() throws Exception {
        Activity screen = open(Activity.class, new Intent());
        // Both older helpers are expected to behave alike: they show an ActionDialog, open the
        // tether settings, and report only once the AP state broadcast carries 13; 12 gives no
        // report.
        for (HotspotController helper : new HotspotController[]{new TetherHotspot(screen), new LegacyHotspot(screen)}) {
            MediaItem[] report = new MediaItem[1];
            helper.setListener(item -> report[0] = item);
            helper.start();
            waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ActionDialog && ShadowDialog.getLatestDialog().isShowing());
            UserSteps.tap(ShadowDialog.getLatestDialog().findViewById(R.id.right_button));
            assertTrue(shadowOf(screen).getNextStartedActivity().getComponent().getClassName().endsWith("TetherSettingsActivity"));

            screen.sendBroadcast(new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED").putExtra("wifi_state", 12));
            UserSteps.idle();
            assertNull(report[0]);
            screen.sendBroadcast(new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED").putExtra("wifi_state", 13));
            UserSteps.idle();
            assertEquals(SSID, report[0].ssid);
            assertEquals(PASSWORD, report[0].password);
            assertEquals(3, report[0].type);
            helper.close();
        }
    }

    /** From the home screen's receive button, with nothing missing, to the find screen with its hotspot up. */
    Activity findScreen() throws Exception {
        // Nothing is missing here, so the receive tap starts ReceiveFindActivity directly, and its
        // intent is opened as a real screen.
        UserSteps.tap(home().findViewById(R.id.receive_group));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity find = open(ReceiveFindActivity.class, intent);
        // Advertising is the last step waited for, so the find screen's hotspot and packet exist
        // on return.
        waitUntil(() -> Advertiser.seen != null);
        return find;
    }

    static String decodeQr(ImageView view) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // Pixels are read as ARGB ints in row order; decode() throws if no QR code is found.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    static boolean listening(int port) {
        // A connect within 500 ms means something listens; any IOException, including a timeout,
        // counts as not listening.
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", port), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Test
    public void findScreenListensAdvertisesAndShowsQr() throws Exception {
        Activity find = findScreen();
        // 8099 is the pairing port that FileSender reaches in pairAndSend.
        waitUntil(() -> listening(8099));

        MediaInfo peer = BleAdvertiser.parsePacket(Advertiser.seen);
        assertEquals("Ana", peer.userName);
        assertEquals(3, peer.userHead);
        assertEquals(SSID, peer.wifiNameTail);
        assertEquals(PASSWORD, peer.wifiPassword);
        assertEquals(3, peer.wifiType);

        UserSteps.tap(find.findViewById(R.id.open_qr));
        // The QR code is drawn into user_head once open_qr is tapped, and carries the same fields
        // as the BLE packet, as JSON.
        JSONObject qr = JSON.parseObject(decodeQr(find.findViewById(R.id.user_head)));
        assertEquals(SSID, qr.getString("wifi_name"));
        assertEquals(PASSWORD, qr.getString("wifi_password"));
        assertEquals("Ana", qr.getString("user_name"));
        assertEquals(3, qr.getIntValue("user_head"));
        assertEquals(3, qr.getIntValue("wifi_type"));
    }

    // The other phone's files, in its external storage, and the groups it sends them in.
    final File[] sent = {file("Download/notes.txt", 3000), file("Download/report.pdf", 7000),
            file("DCIM/p1.jpg", 4000), file("DCIM/p2.png", 5000), file("Download/tool.apk", 6000)};
    // Types 0, 0, 2, 2 and 1 give three groups: two documents, two images and one package. Their
    // sizes add up to 25000 bytes, which is 24.41 KB.
    final int[] sentType = {0, 0, 2, 2, 1};

    static File file(String name, int size) {
        return UserSteps.write("sender/" + name, size);
    }

    /**
     * The other phone picks the files, pairs through 8099 with the app's FileSender and, once the
     * receiver answers, hands them to RelayClient as its send screen does; its sends wait for
     * senderHeld. Returns the receiver's file list.
     */
    Activity pairAndSend() throws Exception {
        findScreen();
        for (int i = 0; i < sent.length; i++) {
            // The sender's queue is filled first, so FileSender's pairing can offer these files.
            ShareTaskQueue.getInstance().addEntry(sentType[i], new ShareItem(sent[i].getPath()));
        }
        FileSender pairing = new FileSender();
        AtomicBoolean paired = new AtomicBoolean();
        pairing.setListener(new TransferListener() {
            @Override
            public void onSuccess() {
                paired.set(true);
            }

            @Override
            public void onFailure() {
            }
        });
        new Thread(pairing).start();
        // Waits for both sides: FileSender's success and the receiver starting its list screen.
        // peek leaves the intent in place for the next line to take.
        waitUntil(() -> paired.get() && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Activity list = open(FileReceiverActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Takes an ioExecutor task that waits until senderHeld opens; the sends started next are
        // held behind it.
        ByteUtils.ioExecutor.execute(() -> {
            try {
                senderHeld.await();
            } catch (InterruptedException e) {
            }
        });
        RelayClient.recreate();
        RelayClient.getInstance().setRequests(ShareTaskQueue.getInstance().listGroups(), ShareTaskQueue.getInstance().snapshotEntries());
        Thread sender = new Thread(RelayClient.getInstance());
        sender.start();
        // Waits at most 10 s and returns whether or not the client thread has finished.
        sender.join(10000);
        return list;
    }

    static View row(Activity list, String title) {
        return row(list, R.id.item_title, title);
    }

    // Searches only attached rows and compares the whole text; with no match it fails the test at
    // once, without waiting.
    static View row(Activity list, int id, String title) {
        RecyclerView rows = list.findViewById(R.id.file_recycler_view);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView text = rows.getChildAt(i).findViewById(id);
            if (text != null && title.contentEquals(text.getText())) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }

    static List<String> rowTexts(Activity list, int id) {
        RecyclerView rows = list.findViewById(R.id.file_recycler_view);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Rows without the view are skipped, so for section_count only headers count, in list
            // order.
            TextView text = rows.getChildAt(i).findViewById(id);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    /** The received file of the given type folder that holds the same bytes as the sent one. */
    static File received(File sentFile, int type) throws IOException {
        byte[] bytes = Files.readAllBytes(sentFile.toPath());
        // A missing or unreadable folder gives null here, which counts as no files.
        File[] files = new File(FileUtil.getFolderPath(type, false)).listFiles();
        for (File file : files == null ? new File[0] : files) {
            // Matches on the extension from the first dot, such as ".pdf" for report.pdf, plus
            // identical bytes, so a received copy with another name still matches.
            if (file.getName().endsWith(sentFile.getName().substring(sentFile.getName().indexOf('.')))
                    && Arrays.equals(bytes, Files.readAllBytes(file.toPath()))) {
                return file;
            }
        }
        return null;
    }

    @Test
    public void receivesEachFileWholeWithProgressAndHistory() throws Exception {
        Activity list = pairAndSend();
        // Before senderHeld opens, every group shows zero received and each row shows its
        // not-started mark.
        assertEquals(Arrays.asList("(0/2)", "(0/2)", "(0/1)"), rowTexts(list, R.id.section_count));
        assertEquals(View.VISIBLE, row(list, "notes.txt").findViewById(R.id.item_no_start).getVisibility());

        senderHeld.countDown();
        waitUntil(() -> Arrays.asList("(2/2)", "(2/2)", "(1/1)").equals(rowTexts(list, R.id.section_count)));
        waitUntil(() -> list.findViewById(R.id.send_button).isEnabled());
        // 25000 bytes divided by 1024 is 24.414, shown as "24.41" with the unit "KB".
        assertEquals("24.41", ((TextView) list.findViewById(R.id.send_file_size)).getText().toString());
        assertEquals("KB", ((TextView) list.findViewById(R.id.send_file_value)).getText().toString());
        assertEquals(View.VISIBLE, row(list, "notes.txt").findViewById(R.id.item_right_open).getVisibility());

        // Type 1 is received in the history table, and every sent file must appear there under its
        // name and the absolute path it was saved to.
        Cursor history = RecodeDao.getInstance().queryByType(1);
        List<String> rows = new ArrayList<>();
        while (history.moveToNext()) {
            rows.add(history.getString(history.getColumnIndex("file_name")) + " " + history.getString(history.getColumnIndex("file_path")));
        }
        history.close();
        for (int i = 0; i < sent.length; i++) {
            File file = received(sent[i], sentType[i]);
            assertTrue(sent[i].getName(), file != null);
            assertTrue(rows.contains(sent[i].getName() + " " + file.getAbsolutePath()));
        }
    }

    /** The name of the file that the viewer started last is given, as its content URI tells it. */
    static String opened(String mimeType) {
        // Takes the next started intent, expecting a view action with this MIME type, and reads
        // the display name behind its content URI.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(mimeType, intent.getType());
        try (Cursor file = RuntimeEnvironment.getApplication().getContentResolver().query(intent.getData(), null, null, null, null)) {
            file.moveToFirst();
            return file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME));
        }
    }

    @Test
    public void tapOnReceivedFileOpensItsContentUri() throws Exception {
        Activity list = pairAndSend();
        senderHeld.countDown();
        waitUntil(() -> list.findViewById(R.id.send_button).isEnabled()
                && Arrays.asList("(2/2)", "(2/2)", "(1/1)").equals(rowTexts(list, R.id.section_count)));

        // A PDF is opened with no MIME type, and an .apk with the package-archive type.
        UserSteps.tap(row(list, "report.pdf").findViewById(R.id.item_right_open));
        assertEquals(received(sent[1], 0).getName(), opened(null));
        UserSteps.tap(row(list, "tool.apk").findViewById(R.id.item_right_open));
        assertEquals(received(sent[4], 1).getName(), opened("application/vnd.android.package-archive"));
        RecyclerView rows = list.findViewById(R.id.file_recycler_view);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (rows.getChildAt(i).findViewById(R.id.item_2) != null) {
                UserSteps.tap(rows.getChildAt(i).findViewById(R.id.item_2));
            }
        }
        assertEquals(received(sent[3], 2).getName(), opened("image/*"));
    }

    /** True once the receiver's command channel (8083) has taken the sender's connection. */
    static boolean commandChannelOpen() throws Exception {
        // The field is private, so it is read by reflection from the RelayServer singleton.
        Field server = RelayServer.class.getDeclaredField("server");
        server.setAccessible(true);
        return ((TcpServer) server.get(RelayServer.getInstance())).isWriterActive();
    }

    static boolean toldSender(String name) {
        // The first item with this name decides, and a name that is not found counts as not told.
        for (List<TaskItem> items : RelayClient.getInstance().getGroupRequests().values()) {
            for (TaskItem item : items) {
                if (item.getName().equals(name)) {
                    return item.cancelled;
                }
            }
        }
        return false;
    }

    @Test
    public void cancelledFilesAndPathsClimbingOutAreNotReceived() throws Exception {
        Activity list = pairAndSend();
        // Cancels travel on the command channel, so taps before it is open could not reach the
        // sender.
        waitUntil(ReceiveTest::commandChannelOpen);
        UserSteps.tap(row(list, "report.pdf").findViewById(R.id.item_no_start));
        UserSteps.tap(row(list, R.id.item_group_section, list.getString(R.string.group_title_pic)).findViewById(R.id.cancel));
        waitUntil(() -> toldSender("report.pdf") && toldSender("p1.jpg") && toldSender("p2.png"));
        assertFalse(toldSender("notes.txt"));
        assertEquals("Canceled", ((TextView) row(list, "report.pdf").findViewById(R.id.item_cancel)).getText().toString());

        senderHeld.countDown();
        waitUntil(() -> list.findViewById(R.id.send_button).isEnabled()
                && Arrays.asList("(1/2)", "(0/2)", "(1/1)").equals(rowTexts(list, R.id.section_count)));
        assertNull(received(sent[1], 0));
        assertNull(received(sent[2], 2));

        // a peer that names a file outside the receive folder
        try (Socket peer = new Socket("127.0.0.1", 8082)) {
            // The header is a fixed 10240-byte block: JSON at the start, padded with spaces, then
            // the 5-byte body.
            byte[] header = new byte[10240];
            Arrays.fill(header, (byte) ' ');
            byte[] json = "{\"path\":\"../../evil.txt\",\"type\":0,\"size\":5,\"uuid\":\"e1\"}".getBytes();
            System.arraycopy(json, 0, header, 0, json.length);
            peer.getOutputStream().write(header);
            peer.getOutputStream().write("evil!".getBytes());
            // Ends the sending half, so the receiver sees the whole message followed by end of
            // stream.
            peer.shutdownOutput();
            peer.setSoTimeout(10000);
            // The receiver is expected to close the connection without writing anything back; a
            // read that stays silent for 10 s throws instead.
            assertEquals(-1, peer.getInputStream().read());
        }
        File folder = new File(FileUtil.getFolderPath(0, false));
        assertFalse(new File(folder, "../../evil.txt").exists());
        // The documents folder holds only notes.txt, so the peer's file landed nowhere in it
        // either.
        assertEquals(1, folder.list().length);
    }
}
