/*
 * Bound service that controls an OreoHotspot through the IAPService interface. A client calls
 * resumeTasks to create the hotspot once and start it, and pauseTasks to stop it. When the hotspot
 * reports its details, the service broadcasts its SSID, password and type to receivers inside this
 * app's own package.
 */
package com.solnevik.share.service;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import app.share.IAPService;
import app.hotspot.HotspotListener;
import app.hotspot.OreoHotspot;
import app.loader.MediaItem;

public class ApService extends Service implements HotspotListener {

    /**
     * The binder's methods use the service's hotspot field, created lazily by resumeTasks with the
     * service as its listener.
     */
    private final IAPService.Stub binder = new IAPService.Stub() {
        @Override
        public void pauseTasks() {
            // Stopping before any start does nothing.
            if (hotspot != null) {
                hotspot.stopHotspot();
            }
        }

        @Override
        public void resumeTasks() {
            System.out.println("8.0测试  开始去打开 ");
            if (hotspot == null) {
                hotspot = new OreoHotspot(ApService.this);
                hotspot.setListener(ApService.this);
            }
            hotspot.start();
        }
    };
    OreoHotspot hotspot;

    @Override
    public IBinder onBind(Intent intent) {
        System.out.println("onBind service");
        // Only Android 8.0 (API 26) and later get the binder; earlier versions get null, so no
        // interface is handed to the client.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return binder;
        }
        return null;
    }

    @Override
    public void onHotspotInfo(MediaItem item) {
        System.out.println("8.0测试  创建成功了 ");
        Intent intent = new Intent("com.solnevik.wifi_open_listener");
        // Limits delivery of the broadcast to receivers in this app.
        intent.setPackage(getPackageName());

        // Extras map the item as named: ssid to wifi_name, password to password, type to wifi_type.
        intent.putExtra("wifi_name", item.ssid);
        intent.putExtra("password", item.password);
        intent.putExtra("wifi_type",item.type);
        sendBroadcast(intent);
    }
}
