/*
 * Lets the user pass this app to another device, either by Bluetooth or through a Wi-Fi hotspot.
 * The switch view flips useBluetooth, updates which layout is visible and calls startShare.
 * Bluetooth mode turns Bluetooth on, and its share button sends the app's own APK to the system
 * Bluetooth app. Hotspot mode starts the HotspotController and, once it reports the network, shows
 * the network's name, its password and a QR code for an HttpServer on port 3999 that carries an
 * ApkHandler. onDestroy stops the server and closes the controller.
 */
package com.solnevik.share.ui.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.bluetooth.BluetoothSwitcher;
import app.hotspot.HotspotController;
import app.hotspot.HotspotListener;
import app.share.http.ApkHandler;
import app.share.core.http.HttpServer;
import app.loader.MediaItem;
import app.share.core.qr.QrEncoder;
import app.share.wifi.WifiUtils;

import com.solnevik.share.R;
import com.solnevik.share.base.BaseActivity;
import com.solnevik.share.util.Analytics;

import java.io.File;

public class InviteActivity extends BaseActivity {
    TextView passwordView;
    TextView urlView;
    ImageView qrImageView;

    View bleLayout;
    View wifiLayout;

    TextView bleAskView;
    TextView bleAskTipView;

    TextView wifiNameView;
    TextView switchShareView;

    /**
     * Created in onCreate by WifiUtils.createHelper and closed in onDestroy.
     */
    private HotspotController connectionManager;
    /**
     * Starts in Bluetooth mode. Only the switch click flips it and calls startShare, so nothing is
     * started when the screen opens.
     */
    private boolean useBluetooth = true;

    HttpServer server;

    PackageInfo packageInfo;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    private void showShareMode() {
        // Exactly one of the two layouts is visible at a time, and the switch label names the
        // current mode.
        bleLayout.setVisibility(useBluetooth ? View.VISIBLE : View.GONE);
        wifiLayout.setVisibility(useBluetooth ? View.GONE : View.VISIBLE);

        switchShareView.setText(useBluetooth ? R.string.share_type_ble : R.string.share_type_host);
    }

    private void startBluetoothShare() {
        BluetoothSwitcher.setEnabled(true);
    }

    private void startShare() {
        if (useBluetooth) {
            startBluetoothShare();
        } else {
            startHotspot();
        }
    }

    private void requestWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Settings.System.canWrite exists only from API 23, hence the version check.
            // startHotspot needs this permission before it can go on.
            if (!Settings.System.canWrite(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 10021);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void startHotspot() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Without the permission, the settings screen opens and the hotspot is not started. It
            // starts only on a later switch into hotspot mode.
            if (!Settings.System.canWrite(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName()));
                startActivity(intent);
                return;
            }
        }
        connectionManager.setListener(new HotspotListener() {
            @Override
            public void onHotspotInfo(MediaItem mediaInfo) {
                wifiNameView.setText(mediaInfo.ssid);
                passwordView.setText(getString(R.string.password_text, mediaInfo.password));
                // Port 3999 matches the HttpServer created in onCreate, and the QR code encodes
                // exactly this URL text.
                urlView.setText("http://" + WifiUtils.getWlanIp() + ":3999");
                // Stopping and then starting restarts the server each time hotspot info arrives.
                server.stop();
                server.start();
                Bitmap qrImage = QrEncoder.encode(urlView.getText().toString());
                qrImageView.setImageBitmap(qrImage);
            }
        });
        connectionManager.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invite_activity_layout);
        try {
            // If the lookup throws, packageInfo stays null and the share button returns without
            // doing anything.
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (Exception e) {
        }
        connectionManager = WifiUtils.createHelper(this);
        server = new HttpServer(3999);
        server.addHandler(new ApkHandler(this));

        bleLayout = findViewById(R.id.ble_layout);
        bleAskView = findViewById(R.id.ble_ask);
        bleAskTipView = findViewById(R.id.ble_ask_1);

        SpannableString bleTip = new SpannableString(getString(R.string.open_ble_tip));
        // The span bounds are fixed offsets into the string resource. setSpan throws
        // IndexOutOfBoundsException if the string is shorter than the end offset.
        bleTip.setSpan(new ForegroundColorSpan(0xFF1865FF),
                20, 37, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        bleAskView.setText(bleTip);

        SpannableString shareTip = new SpannableString(getString(R.string.ble_share_tip));
        shareTip.setSpan(new ForegroundColorSpan(0xFF1865FF),
                4, 13, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        bleAskTipView.setText(shareTip);

        wifiLayout = findViewById(R.id.wifi_layout);
        wifiNameView = findViewById(R.id.wifi_name);
        qrImageView = findViewById(R.id.invite_qr);
        passwordView = findViewById(R.id.wifi_password);
        switchShareView = findViewById(R.id.switch_share);
        urlView = findViewById(R.id.ask_url);
        switchShareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                useBluetooth = !useBluetooth;
                showShareMode();
                if (!useBluetooth) {
                    Analytics.track("invite.hotspot.CK", null);
                } else {
                    Analytics.track("invite.bluetooth.CK", null);
                }
                startShare();
            }
        });
        showShareMode();
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.ble_share_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (packageInfo == null) {
                    return;
                }
                Analytics.track("invite.sharenow.CK", null);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("application/vnd.android.package-archive");
                // setPackage limits the send to the system Bluetooth app's package.
                shareIntent.setPackage("com.android.bluetooth");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    shareIntent.putExtra(Intent.EXTRA_STREAM,
                            FileProvider.getUriForFile(InviteActivity.this, getPackageName() + ".fileprovider", new File(packageInfo.applicationInfo.sourceDir)));
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(packageInfo.applicationInfo.sourceDir)));
                }
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Intent chooser = Intent.createChooser(shareIntent, "Share app");
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(chooser);
            }
        });
        requestWriteSettings();

    }

    @Override
    protected void onDestroy() {
        // Both objects are created in onCreate, so they are non-null here even if hotspot mode was
        // never used.
        server.stop();
        connectionManager.close();
        super.onDestroy();
    }
}
