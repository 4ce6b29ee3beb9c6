/*
 * Contract for a scanner that BleScanManager attaches, gives a WifiRegistry, then starts and
 * stops.
 */
package app.bluetooth;

import app.share.wifi.WifiRegistry;

public interface BleScanDriver {
    void start();
    void attach(BleHost host);
    void setListener(WifiRegistry listener);
    void stop();
}
