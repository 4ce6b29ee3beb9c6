/*
 * Turns on a Wi-Fi access point with a generated SSID and a fixed key, and reports access-point
 * state changes to a listener. start() registers a state-change receiver. It then uses an RxJava
 * io thread to switch client Wi-Fi off, enable the access point through a reflective call and wait
 * two seconds, before returning to the main thread. If the access point is still off at that
 * point, a dialog offers the system tether settings. close() only unregisters the receiver.
 */
package app.hotspot;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import app.share.dialog.ActionDialog;
import app.loader.MediaItem;
import app.share.wifi.WifiUtils;

import com.solnevik.share.R;
import com.solnevik.share.base.AppContext;
import com.solnevik.share.receiver.WifiAPBroadcastReceiver;
import com.solnevik.share.util.UserIdentity;

import java.lang.reflect.Method;

public class TetherHotspot implements HotspotController {
    private HotspotListener listener;
    /**
     * Each broadcast reads the config again through WifiUtils rather than reusing the one built in
     * start().
     */
    private WifiAPBroadcastReceiver wifiReceiver = new WifiAPBroadcastReceiver() {

        @Override
        public void onApStateChanged() {
            MediaItem item = WifiUtils.getApConfig();
            if (listener != null) {
                listener.onHotspotInfo(item);
            }
        }
    };
    /**
     * Set when the object is built, so every start() on one instance uses the same SSID.
     */
    private String ssid = UserIdentity.createShareKey();
    private String password = "13579246";
    private Activity activity;

    public TetherHotspot(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void close() {
        try {
            // Android throws when a receiver is not registered; swallowing it lets close() run
            // even if start() was never called.
            activity.unregisterReceiver(wifiReceiver);
        } catch (Exception e) {
        }
    }

    private void openTetherSettings() {
        try {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$TetherSettingsActivity"));
            activity.startActivity(intent);
        } catch (Exception e) {
        }
    }

    @Override
    public void start() {
        try {
            // A registration failure is swallowed so the access point is still started, but the
            // listener then gets no updates.
            IntentFilter filter = new IntentFilter("android.net.wifi.WIFI_AP_STATE_CHANGED");
            activity.registerReceiver(wifiReceiver, filter);
        } catch (Exception e) {
        }
        rx.Observable.create(new rx.Observable.OnSubscribe<Object>() {
            @Override
            public void call(rx.Subscriber<? super Object> subscriber) {
                WifiManager mWifiManager = (WifiManager) AppContext.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (null == mWifiManager) {
                    // Returning without onNext means the main-thread check and dialog are skipped.
                    return;
                }
                try {
                    if (mWifiManager.isWifiEnabled()) {
                        mWifiManager.setWifiEnabled(false);
                    }
                    // Found by name at run time; if it is absent, getMethod throws, the catch logs
                    // it, and the dialog below becomes the user's path.
                    Method method = mWifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
                    WifiConfiguration configuration = new WifiConfiguration();
                    configuration.SSID = ssid;
                    configuration.preSharedKey = password;
                    configuration.hiddenSSID = false;
                    configuration.status = WifiConfiguration.Status.ENABLED;
                    configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                    configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                    // Index 4 is kept when no KeyMgmt name equals WPA2_PSK; a match at index i
                    // sets bit i instead.
                    int mode = 4;
                    for (int i = 0; i < WifiConfiguration.KeyMgmt.strings.length; i++) {
                        if (WifiConfiguration.KeyMgmt.strings[i].equals("WPA2_PSK")) {
                            mode = i;
                            break;
                        }
                    }
                    configuration.allowedKeyManagement.set(mode);
                    configuration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                    configuration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                    // Only the enabling call is made; an access point that is already running is
                    // not switched off first.
                    method.invoke(mWifiManager, configuration, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //延时2S，等待热点打开
                try {
                    // Runs on the io scheduler, so the pause delays only the check below.
                    Thread.sleep(2 * 1000);
                } catch (InterruptedException e) {
                }
                subscriber.onNext(null);
                subscriber.onCompleted();
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<Object>() {
            @Override
            public void call(Object o) {
                if (!WifiUtils.isApEnabled()) {
                    ActionDialog dialog = new ActionDialog(activity, R.string.wifi_no_open_tip_content_7, R.string.wifi_no_open_tip_left, R.string.wifi_no_open_tip_right);
                    dialog.setCallback(new ActionDialog.ActionCallback() {
                        @Override
                        public void onPositive() {
                            // The positive button opens tether settings; the negative callback
                            // does nothing.
                            openTetherSettings();
                        }

                        @Override
                        public void onNegative() {

                        }
                    });
                    dialog.show();
                }
            }
        });
    }

    @Override
    public void setListener(HotspotListener listener) {
        this.listener = listener;
    }
}
