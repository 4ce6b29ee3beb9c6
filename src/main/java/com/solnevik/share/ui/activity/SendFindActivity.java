/*
 * Sender-side discovery screen. It finds nearby receivers in two ways: repeated Wi-Fi scans and a
 * BleScanManager sharing one WifiRegistry, or a QR code read by ScanActivity. Every 500 ms while
 * scanning is on, the latest Wi-Fi results are matched against the registry on an IO thread, and
 * matched receivers are added to the ScanWifiFramlayout on the main thread. Tapping a receiver or
 * scanning a valid code stores its MediaInfo in ShareManager, stops all scanning and opens
 * ConningActivity.
 */
package com.solnevik.share.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import app.bluetooth.BleScanManager;
import app.share.item.MediaInfo;
import app.share.wifi.ScanEntry;
import app.share.wifi.ShareManager;
import app.share.wifi.WifiController;
import app.share.wifi.WifiRegistry;

import com.solnevik.share.R;
import com.solnevik.share.base.BaseActivity;
import com.solnevik.share.base.c.PermissionCallback;
import com.solnevik.share.base.c.PermissionRequest;
import com.solnevik.share.util.Analytics;
import com.solnevik.share.util.UserIdentity;
import com.solnevik.share.widget.RadarLayout;
import com.solnevik.share.widget.ScanWifiFramlayout;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SendFindActivity extends BaseActivity implements ScanWifiFramlayout.UserClickListener {
    RadarLayout radarLayout;
    ImageView userHeadView;
    ScanWifiFramlayout scanLayout;
    /**
     * Passed to BleScanManager in initPairing, so scanWifiNetworks matches against the same
     * registry instance the BLE scanner was given.
     */
    WifiRegistry wifiScanner;
    private BleScanManager pairingSession;
    private Handler handler = new Handler();
    /**
     * Checked after each pass; clearing it ends the loop even if a pass is already running.
     */
    private boolean scanning = false;
    /**
     * Runs one pass, then reposts itself only while scanning is true, giving roughly one pass
     * every 500 ms.
     */
    private Runnable scanRunnable = new Runnable() {
        @Override
        public void run() {
            scanWifiNetworks();
            if (!scanning) {
                return;
            }
            scheduleScan();
        }
    };

    // 扫描并更新WiFi展示
    private void scanWifiNetworks() {
        // Results are read on the calling main thread; only the registry matching runs on the IO
        // scheduler.
        final List<ScanResult> scanResults = WifiController.getInstance().getScanResults();
        Observable.create(new Observable.OnSubscribe<List<ScanEntry>>() {
            @Override
            public void call(rx.Subscriber<? super List<ScanEntry>> subscriber) {
                List<ScanEntry> results = new ArrayList<ScanEntry>();
                if (scanResults != null) {
                    for (ScanResult scanResult : scanResults) {
                        System.out.println("scan result wifi_ssid:" + scanResult.SSID);
                        wifiScanner.addScanResult(scanResult);
                        MediaInfo info = wifiScanner.findInfo(scanResult);
                        // Results the registry cannot map to a MediaInfo are skipped, so only
                        // recognised receivers reach the layout.
                        if (info == null) {
                            continue;
                        }
                        ScanEntry entry = new ScanEntry();
                        entry.scanResult = scanResult;
                        entry.info = info;
                        results.add(entry);
                    }
                }
                // Emits one list per pass, possibly empty; a null scan list also yields an empty
                // list.
                subscriber.onNext(results);
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<ScanEntry>>() {
            @Override
            public void call(List<ScanEntry> scanEntries) {
                if (scanEntries == null) {
                    return;
                }
                for (ScanEntry entry : scanEntries) {
                    System.out.println("检测到的wifi   " + entry.scanResult.SSID + entry.info.userName);
                    // Each pass adds every matched receiver again, so the same user reaches
                    // addUser on repeated passes.
                    scanLayout.addUser(entry.info);
                }
            }
        });
    }

    private void bindButtons() {
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.scan_qr_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCameraPermission();

                Analytics.logEvent("send.ready.pair.QR.CK",null);
            }
        });
    }

    private void requestCameraPermission() {
        PermissionRequest request = PermissionRequest.create();
        // Both camera and storage must be granted before ScanActivity opens; a denial only shows a
        // toast.
        request.setPermissions(new String[]{
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE
        });
        request.setCallback(new PermissionCallback() {
            @Override
            public void onDenied(boolean willNeverAsk) {
                Toast.makeText(SendFindActivity.this, "Permission to take photos", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onGranted() {
                startActivityForResult(new Intent(SendFindActivity.this, ScanActivity.class), REQUEST_SCAN_QR);
            }
        });
        requestPermission(request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ScanActivity sets an Intent only when it accepts a code, so a cancelled scan arrives
        // with null data and is ignored; resultCode is not checked.
        if (requestCode == REQUEST_SCAN_QR && data != null) {
            String scanResultData = data.getStringExtra("scan_result_data");
            if (!TextUtils.isEmpty(scanResultData)) {
                try {
                    JSONObject jsonObject = new JSONObject(scanResultData);
                    String wifiName = jsonObject.optString("wifi_name");
                    String wifiPassword = jsonObject.optString("wifi_password");
                    String userName = jsonObject.optString("user_name");
                    // Unlike ScanActivity, a missing user_head defaults to 0 here, but
                    // ScanActivity has already rejected such codes.
                    int userHead = jsonObject.optInt("user_head");
                    int wifiType = jsonObject.optInt("wifi_type");

                    // Field mapping: userName is the user name, userHead the avatar index, wifiName
                    // the SSID, wifiPassword the password and wifiType the Wi-Fi type. onUserClick
                    // reads the fields back in the same order.
                    MediaInfo info = new MediaInfo();
                    info.userName = userName;
                    info.userHead = userHead;
                    info.wifiName = wifiName;
                    info.wifiPassword = wifiPassword;
                    info.wifiType = wifiType;
                    // The full MediaInfo is stored in ShareManager; the Intent to ConningActivity
                    // carries only the avatar and the name.
                    ShareManager.getInstance().setInfo(info);
                    goToConning(wifiName, wifiPassword, userName, userHead, wifiType);
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.send_find_activity_layout);
        scanLayout = findViewById(R.id.scan_layout);
        scanLayout.setClickListener(this);
        wifiScanner = new WifiRegistry();
        radarLayout = findViewById(R.id.scan_view);
        userHeadView = findViewById(R.id.user_head);
        userHeadView.setImageResource(UserIdentity.getAvatarResId());
        initPairing();
        bindButtons();
    }

    @Override
    protected void onDestroy() {
        stopScanning();
        super.onDestroy();
    }

    public void startScanning() {
        scanning = true;
        scheduleScan();
    }

    public void stopScanning() {
        scanning = false;
        if (pairingSession != null) {
            pairingSession.stop();
        }
        handler.removeCallbacks(scanRunnable);
    }

    /**
     * Matched in onActivityResult to recognise the result coming back from ScanActivity.
     */
    private static final int REQUEST_SCAN_QR = 20021;

    private void initPairing() {
        radarLayout.startSpreading();
        // A Wi-Fi scan is requested once here; the 500 ms loop afterwards only reads
        // getScanResults.
        WifiController.getInstance().startScan();
        startScanning();
        pairingSession = new BleScanManager(this, wifiScanner);
        pairingSession.start();
    }

    private void scheduleScan() {
        // Posted on the Handler created with the activity on the main thread, so each pass starts
        // on the main thread.
        handler.postDelayed(scanRunnable, 500);
    }

    private void goToConning(String wifiName, String wifiPassword, String userName, int userHead,
                             int wifiType) {
        // Stops the handler loop and the BLE scan before navigating, so no receivers are added
        // after a choice is made.
        stopScanning();
        startActivity(new Intent(this, ConningActivity.class).putExtra("user_head", userHead).putExtra("user_name", userName));
        finish();
    }

    @Override
    public void onUserClick(MediaInfo nearbyUser) {

        Analytics.logEvent("send.ready.pair.CK",null);
        // Called by ScanWifiFramlayout when a discovered receiver is tapped; the tapped MediaInfo
        // goes to ShareManager as is.
        ShareManager.getInstance().setInfo(nearbyUser);
        goToConning(nearbyUser.wifiName, nearbyUser.wifiPassword, nearbyUser.userName, nearbyUser.userHead, nearbyUser.wifiType);
    }
}
