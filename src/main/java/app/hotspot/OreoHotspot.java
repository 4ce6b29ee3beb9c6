/*
 * Starts an Android local-only hotspot on API 26 and above and reports the SSID and key the system
 * chose to the listener. start() first closes any reservation it holds, then asks WifiManager for
 * a new one. The callback stores the new reservation and builds a MediaItem from its
 * configuration. stopHotspot() closes and clears the stored reservation, and close() also drops
 * the listener. Below API 26, start() does nothing.
 */
package app.hotspot;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;

import app.loader.MediaItem;

public class OreoHotspot implements HotspotController {
    Context context;

    private HotspotListener listener;

    public OreoHotspot(Context context) {
        this.context = context;
    }

    /**
     * The hotspot stays up while this reservation is open; null means this object holds none.
     */
    private WifiManager.LocalOnlyHotspotReservation reservation;

    public void stopHotspot() {
        try {
            System.out.println("8.0测试   主动关闭");
            if (reservation != null) {
                reservation.close();
                reservation = null;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void close() {
        // The listener is cleared first, so an onStarted that arrives afterwards reports nothing.
        listener = null;
        stopHotspot();
    }

    @Override
    public void start() {
        try {
            // Any previous reservation is closed first, so this object holds at most one at a
            // time.
            stopHotspot();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                return;
            }
            System.out.println("8.0测试  打开2 ");
            WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (null == manager) {
                return;
            }
            System.out.println("8.0测试  打开1 ");
            manager.startLocalOnlyHotspot(new WifiManager.LocalOnlyHotspotCallback() {
                @Override
                public void onFailed(int reason) {
                    System.out.println("8.0测试   失败  "+reason);
                    super.onFailed(reason);
                }

                @Override
                public void onStarted(WifiManager.LocalOnlyHotspotReservation reservation) {
                    super.onStarted(reservation);
                    System.out.println("8.0测试  打开完成了哈 ");
                    // Stored so that stopHotspot() can release it later.
                    OreoHotspot.this.reservation = reservation;
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        return;
                    }
                    WifiConfiguration wifiConfiguration = reservation.getWifiConfiguration();
                    String ssid = wifiConfiguration.SSID;
                    String key = wifiConfiguration.preSharedKey;
                    MediaItem item = new MediaItem();
                    item.ssid = ssid;
                    item.password = key;
                    item.type = 3;
                    if (listener != null) {
                        listener.onHotspotInfo(item);
                    }

                }

                @Override
                public void onStopped() {
                    System.out.println("8.0测试   回调关闭");
                    super.onStopped();
                }
            },null);
        } catch (Exception e) {
            // Any exception is only printed, and the listener is not called.
            System.out.println("8.0测试   失败l ha   ");
        }
    }

    @Override
    public void setListener(HotspotListener listener) {
        this.listener = listener;
    }
}
