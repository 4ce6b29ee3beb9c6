/*
 * Chooses a scan driver by API level: BleScanner from Lollipop on, otherwise a driver whose
 * methods do nothing. The constructor attaches itself and passes the WifiRegistry to the driver
 * before any start. start and stop only forward to the chosen driver.
 */
package app.bluetooth;

import android.app.Activity;

import app.share.wifi.WifiRegistry;

public class BleScanManager implements BleHost {
    private BleScanDriver scanner;
    private WifiRegistry listener;

    public BleScanManager(Activity activity, WifiRegistry listener) {
        this.listener = listener;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // Use new API
            scanner = new BleScanner(activity);
        } else {
            // Fall back
            scanner = new BleScanDriver() {
                @Override
                public void start() {

                }

                @Override
                public void attach(BleHost host) {

                }

                @Override
                public void setListener(WifiRegistry listener) {

                }

                @Override
                public void stop() {

                }
            };
        }

        scanner.attach(this);
        scanner.setListener(listener);
    }

    public void start() {
        scanner.start();
    }

    public void stop() {
        scanner.stop();
    }
}
