/*
 * Lazily created singleton around the system WifiManager, used to switch Wi-Fi on and off, scan,
 * and read results. A missing WifiManager makes the methods report false, or null for scan
 * results. enableWifiAsync runs the blocking switch-and-poll off the main thread and delivers the
 * outcome on it.
 */
package app.share.wifi;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.solnevik.share.base.AppContext;

import java.util.List;

public class WifiController {
    private WifiManager wifiManager;
    private static WifiController instance;

    private WifiController() {
        wifiManager = (WifiManager) AppContext.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * The first call creates the instance and later calls return the same one.
     */
    public static WifiController getInstance() {
        if (instance == null) {
            instance = new WifiController();
        }
        return instance;
    }

    /**
     * 开关wifi
     */
    public boolean enableWifi(boolean enable) {
        // Returns true without calling setWifiEnabled when Wi-Fi is already in the requested
        // state; otherwise it returns setWifiEnabled's result.
        if (wifiManager == null) {
            return false;
        } else if (wifiManager.isWifiEnabled() == enable) {
            return true;
        } else {
            return wifiManager.setWifiEnabled(enable);
        }
    }

    /**
     * 异步开关wifi，并等待wifi启用
     */
    public rx.Observable<Boolean> enableWifiAsync(final boolean enable) {
        return rx.Observable.create(new rx.Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(rx.Subscriber<? super Boolean> subscriber) {
                enableWifi(enable);
                boolean enabled = isWifiEnabled();
                int count = 0;
                // Polls every 200 ms until Wi-Fi reads as enabled or 15 sleeps (about 3 s) pass,
                // then emits the last value read once and completes.
                while (!enabled) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        //do nothing
                    }
                    enabled = isWifiEnabled();
                    if (++count >= 15) {
                        break;
                    }
                }
                subscriber.onNext(enabled);
                subscriber.onCompleted();
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    public boolean isWifiEnabled() {
        return wifiManager != null && wifiManager.isWifiEnabled();
    }

    /**
     * 开始扫描wifi
     */
    public boolean startScan() {
        if (wifiManager == null) {
            return false;
        } else {
            // Wi-Fi is switched on first, and the result is that of WifiManager.startScan.
            enableWifi(true);
            return wifiManager.startScan();
        }
    }

    /**
     * 获取扫描结果
     */
    public List<ScanResult> getScanResults() {
        return wifiManager == null ? null : wifiManager.getScanResults();
    }
}
