/*
 * Receiver-side waiting screen. On create it starts a hotspot through HotspotController. When the
 * hotspot reports its details, the screen launches a FileReceiver on ByteUtils.sendExecutor,
 * advertises those details over BLE on API 25 and above, and encodes them into a QR code for the
 * sender to scan. The QR button toggles the centre image between the user's avatar and that code.
 * On the receiver's success it opens FileReceiverActivity, and the static sessionDone flag makes
 * this screen finish on its next resume; onDestroy stops the receiver, closes the hotspot and
 * stops advertising.
 */
package com.solnevik.share.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import app.bluetooth.BleAdvertiser;
import app.hotspot.HotspotController;
import app.hotspot.HotspotListener;
import app.loader.MediaItem;
import app.share.core.qr.QrEncoder;
import app.share.wifi.ByteUtils;
import app.share.wifi.FileReceiver;
import app.share.wifi.TransferListener;
import app.share.wifi.WifiUtils;

import com.solnevik.share.R;
import com.solnevik.share.base.BaseActivity;
import com.solnevik.share.util.Analytics;
import com.solnevik.share.util.UserIdentity;
import com.solnevik.share.widget.RadarLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiveFindActivity extends BaseActivity implements TransferListener {

    RadarLayout radarLayout;
    ImageView qrButton;
    ImageView userHeadView;
    /**
     * Toggled by the QR button; true means the centre image shows the QR code instead of the
     * avatar.
     */
    boolean qrShown = false;
    private HotspotController nearbyConnector;
    FileReceiver receiveTask;
    /**
     * Hotspot details from the first onHotspotInfo callback; while this is null, buildQrBitmap
     * without force builds nothing.
     */
    MediaItem wifiInfo;
    Bitmap qrBitmap;

    private void stopBleAdvertising() {
        // Uses the same API 25 guard as startBleAdvertising, so stop is only called where start
        // could have been.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            BleAdvertiser.stopAdvertising();
        }
    }

    private void bindClickListeners() {
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.open_qr).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qrShown = !qrShown;
                refreshQrView();
            }
        });
    }

    private void refreshQrView() {
        if (!qrShown) {
            qrButton.setImageResource(R.mipmap.icon_erweima);
            userHeadView.setImageResource(UserIdentity.getAvatarResId());
        } else {
            Analytics.logEvent("receive.ready.QR.IM",null);
            qrButton.setImageResource(R.mipmap.icon_souxun);
            // Before the hotspot has reported, this builds nothing, so showing the QR sets a null
            // bitmap and the view stays blank until onHotspotInfo calls refreshQrView again.
            buildQrBitmap(false);
            userHeadView.setImageBitmap(qrBitmap);
        }
    }

    private void startRadar() {
        radarLayout.startSpreading();
    }

    @Override
    public void onSuccess() {
        // Runs as the FileReceiver's listener. The receiver is stopped and dropped, and
        // sessionDone is set so that returning here finishes this screen instead of showing it
        // again.
        startActivity(new Intent(this, FileReceiverActivity.class));
        if (receiveTask != null) {
            receiveTask.stop();
            receiveTask = null;
        }
        sessionDone = true;
        stopBleAdvertising();
    }

    @Override
    public void onFailure() {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.receive_find_activity_layout);
        radarLayout = findViewById(R.id.scan_view);
        userHeadView = findViewById(R.id.user_head);
        qrButton = findViewById(R.id.open_qr);
        nearbyConnector = WifiUtils.createHelper(this);
        refreshQrView();
        startRadar();
        bindClickListeners();
        startHotspot();
    }

    @Override
    protected void onDestroy() {
        if (receiveTask != null) {
            receiveTask.stop();
        }
        if (nearbyConnector != null) {
            nearbyConnector.close();
        }
        sessionDone = false;
        stopBleAdvertising();
        super.onDestroy();

    }

    /**
     * Static so it outlives the hand-off to FileReceiverActivity; set by onSuccess, consumed by
     * onResume, and cleared in onDestroy so a new instance starts unset.
     */
    public static boolean sessionDone;

    @Override
    protected void onResume() {
        // Cleared before finishing so that one success triggers only one finish.
        if (sessionDone) {
            sessionDone = false;
            finish();
        }
        super.onResume();

    }

    public void startHotspot() {
        nearbyConnector.setListener(new HotspotListener() {
            @Override
            public void onHotspotInfo(MediaItem info) {
                // Clearing the listener means this instance handles only the first hotspot report.
                nearbyConnector.setListener(null);
                wifiInfo = info;
                // Any earlier receiver is stopped so that at most one FileReceiver runs for this
                // screen.
                if (receiveTask != null) {
                    receiveTask.stop();
                }
                receiveTask = new FileReceiver();
                receiveTask.setListener(ReceiveFindActivity.this);
                ByteUtils.sendExecutor.execute(receiveTask);
                startBleAdvertising(info);
                // force=true rebuilds even over an existing bitmap; it is passed only here, after
                // wifiInfo has been set.
                buildQrBitmap(true);
                if (qrShown) {
                    refreshQrView();
                }
            }
        });
        nearbyConnector.start();
    }

    private void buildQrBitmap(boolean force) {
        // Example: with force false, an existing unrecycled bitmap is reused as is; a null or
        // recycled one is rebuilt only once wifiInfo is known.
        if (force || ((qrBitmap == null || qrBitmap.isRecycled()) && wifiInfo != null)) {
            JSONObject jsonObject = new JSONObject();
            try {
                String wifiName = wifiInfo.ssid;
                String wifiPassword = wifiInfo.password;
                // An empty SSID returns early and leaves qrBitmap unchanged, so the QR view keeps
                // any older code or stays blank.
                if (TextUtils.isEmpty(wifiName)) {
                    return;
                }
                // These five keys are the ones ScanActivity validates and
                // SendFindActivity.onActivityResult reads back.
                jsonObject.put("wifi_name", wifiName);
                jsonObject.put("wifi_password", wifiPassword);
                jsonObject.put("user_name", UserIdentity.getUserName());
                jsonObject.put("user_head", UserIdentity.getUserHead());
                jsonObject.put("wifi_type", wifiInfo.type);
                qrBitmap = QrEncoder.encode(jsonObject.toString());
            } catch (JSONException e) {

            }

        }
    }

    private void startBleAdvertising(MediaItem wifiInfo) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            BleAdvertiser.startAdvertising(this,wifiInfo);
        }
    }
}
