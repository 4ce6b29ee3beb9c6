/*
 * Robolectric tests that reach the invite screen from the home screen and check both ways of
 * handing out the app. Setup prepares the phone through ReceiveTest and finds the installed APK
 * file, which each test compares against. Every activity goes through open, which records its
 * controller in screens, and leave tears them down after each test in reverse order. The Bluetooth
 * test inspects the chooser intent and its content URI; the hotspot test follows the
 * write-settings prompt, then downloads the APK over HTTP and checks the port is closed once the
 * screen is gone.
 */
package com.solnevik.share;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.widget.TextView;

import app.share.wifi.WifiUtils;

import com.solnevik.share.ui.MainActivity;
import com.solnevik.share.ui.activity.InviteActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Inviting a friend: the app's APK over Bluetooth, or from the web page the app serves on its
 * hotspot (port 3999, fetched here at 127.0.0.1). The hotspot is ReceiveTest's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ReceiveTest.Hotspot.class})
public class InviteTest {
    // Controllers in the order they were opened; leave relies on this order.
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private File apk;

    @Before
    public void phone() throws Exception {
        ReceiveTest.phoneWithHotspot();
        // The installed package's sourceDir is the file the app is expected to share, so its name,
        // length and bytes serve as the expected values.
        apk = new File(RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0).applicationInfo.sourceDir);
    }

    @After
    public void leave() {
        // Newest first, so the invite screen is destroyed before the home screen under it.
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).pause().stop().destroy();
        }
    }

    <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup drives the activity through create, start and resume before the test reads its
        // views.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.add(controller);
        UserSteps.idle();
        return controller.get();
    }

    /** Home screen, then the invite screen from the toolbar or, with the drawer open, from the drawer. */
    Activity invite(boolean fromDrawer) throws Exception {
        Activity home = open(MainActivity.class, new Intent());
        if (fromDrawer) {
            // Opening the drawer first and letting it finish moving makes its invite item
            // reachable for the tap.
            UserSteps.tap(home.findViewById(R.id.tool_menu));
            UserSteps.watch(home, 600);
        }
        UserSteps.tap(home.findViewById(fromDrawer ? R.id.invite_group : R.id.tool_right));
        // Tapping only records the started intent; the test checks its target and opens it itself
        // so the screen is tracked in screens.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(InviteActivity.class.getName(), intent.getComponent().getClassName());
        return open(InviteActivity.class, intent);
    }

    @Test
    public void bluetoothModeOffersOwnApkToBluetoothInChooser() throws Exception {
        Activity invite = invite(true);
        UserSteps.tap(invite.findViewById(R.id.ble_share_now));

        Intent chooser = shadowOf(invite).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent, which is pinned to the Bluetooth package and
        // carries the APK type.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.android.bluetooth", share.getPackage());
        assertEquals("application/vnd.android.package-archive", share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // Querying the content URI proves the provider exposes the APK under its own file name and
        // exact size.
        try (Cursor file = invite.getContentResolver().query(stream, null, null, null, null)) {
            file.moveToFirst();
            assertEquals(apk.getName(), file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(apk.length(), file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    static byte[] fetch(String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:3999" + path).openConnection();
        connection.setConnectTimeout(2000);
        connection.setReadTimeout(5000);
        // Both served paths must answer 200 with an attachment disposition, so the browser
        // downloads rather than displays the APK.
        assertEquals(200, connection.getResponseCode());
        assertTrue(connection.getHeaderField("Content-Disposition").startsWith("attachment"));
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Reads until read returns -1, collecting the whole body for a byte-for-byte
            // comparison.
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toByteArray();
        }
    }

    @Test
    public void hotspotModeServesApkOnPort3999() throws Exception {
        // Without the write-settings grant, opening the screen and tapping the switch each send
        // the user to the settings page, and no network name is shown.
        ReceiveTest.setWriteSettings(false);
        Activity invite = invite(false);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, ReceiveTest.nextScreen());
        UserSteps.tap(invite.findViewById(R.id.switch_share));
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, ReceiveTest.nextScreen());
        assertEquals("", ((TextView) invite.findViewById(R.id.wifi_name)).getText().toString());

        // back from the settings page with the grant, the user switches to Bluetooth and back
        ReceiveTest.setWriteSettings(true);
        // Two taps switch to Bluetooth and back to hotspot, which retries now that the grant is
        // given.
        UserSteps.tap(invite.findViewById(R.id.switch_share));
        UserSteps.tap(invite.findViewById(R.id.switch_share));
        assertEquals(ReceiveTest.SSID, ((TextView) invite.findViewById(R.id.wifi_name)).getText().toString());
        assertTrue(((TextView) invite.findViewById(R.id.wifi_password)).getText().toString().contains(ReceiveTest.PASSWORD));
        // The page address is the WLAN IP plus port 3999, and it must appear both as text and
        // inside the QR code.
        String url = "http://" + WifiUtils.getWlanIp() + ":3999";
        assertEquals(url, ((TextView) invite.findViewById(R.id.ask_url)).getText().toString());
        assertEquals(url, ReceiveTest.decodeQr(invite.findViewById(R.id.invite_qr)));
        // The test waits for the port to be listening, since a fetch made before the server is up
        // would fail.
        UserSteps.waitUntil(() -> ReceiveTest.listening(3999));
        assertArrayEquals(Files.readAllBytes(apk.toPath()), fetch("/"));

        // a new hotspot report restarts the server on the same port
        UserSteps.tap(invite.findViewById(R.id.switch_share));
        UserSteps.tap(invite.findViewById(R.id.switch_share));
        UserSteps.waitUntil(() -> ReceiveTest.listening(3999));
        assertArrayEquals(Files.readAllBytes(apk.toPath()), fetch("/weshare.apk"));

        // Removing the controller here keeps leave from destroying it a second time, and the
        // closed port shows the server stops with the screen.
        screens.remove(screens.size() - 1).pause().stop().destroy();
        assertFalse(ReceiveTest.listening(3999));
    }
}
