package app.share.wifi;

import android.net.wifi.ScanResult;
import android.text.TextUtils;

import app.share.item.MediaInfo;

import com.solnevik.share.util.UserIdentity;

import java.util.HashMap;
import java.util.Map;

public class WifiRegistry {
    /**
     * 以名字作存储，读取也用名字
     */
    private Map<String, MediaInfo> knownByName = new HashMap<>();
    private Map<String, ScanResult> scanned = new HashMap<>();
    private Map<String, MediaInfo> knownFromBluetooth = new HashMap<>();

    public MediaInfo findInfo(ScanResult result) {
        String name = result.SSID;

        if (knownByName.containsKey(name))
            return knownByName.get(name);

        if (knownFromBluetooth.isEmpty())
            return null;

        for (String advertisedName : knownFromBluetooth.keySet()) {
            if (name.equalsIgnoreCase(advertisedName) || name.endsWith(advertisedName)) {
                MediaInfo info = knownFromBluetooth.get(advertisedName);
                info.name = name;
                return info;
            }
        }

        return null;
    }

    public void addScanResult(ScanResult result) {
        if (scanned.containsKey(result.SSID))
            return;

        System.out.println("扫描的wifi热点  " + result.BSSID + "   " + result.SSID);
        scanned.put(result.SSID, result);
        String[] parts = UserIdentity.parseShareKey(result.SSID);
        if (parts != null && !TextUtils.isEmpty(parts[0])) {
            MediaInfo mediaInfo = new MediaInfo();
            mediaInfo.name = result.SSID;
            mediaInfo.path = parts[0];
            mediaInfo.album = parts[1];
            mediaInfo.width = Integer.parseInt(parts[2]);
            mediaInfo.height = 3;
            knownByName.put(result.SSID, mediaInfo);
        }
    }

    public void addDeviceInfo(MediaInfo info) {
        if (info == null)
            return;
        if (TextUtils.isEmpty(info.mimeType))
            return;
        if (knownFromBluetooth.containsKey(info.mimeType))
            return;
        System.out.println("从蓝牙来的wifi数据   " + info.mimeType + "    " + info.path);
        knownFromBluetooth.put(info.mimeType, info);
    }
}
