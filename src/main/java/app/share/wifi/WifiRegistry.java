/*
 * Matches Wi-Fi scan results to peer records. addScanResult records each SSID once, and files a
 * MediaInfo under the SSID when UserIdentity.parseShareKey splits it into name, password and head.
 * addDeviceInfo stores MediaInfo entries under their wifiNameTail. findInfo tries the exact SSID
 * first, then falls back to a tail entry that equals or ends the SSID.
 */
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
            // Example: SSID "PeerXYZ" matches a stored tail "XYZ" through endsWith, and that
            // MediaInfo is updated in place with the full SSID. When several tails fit, the first
            // in HashMap iteration order wins.
            if (name.equalsIgnoreCase(advertisedName) || name.endsWith(advertisedName)) {
                MediaInfo info = knownFromBluetooth.get(advertisedName);
                info.wifiName = name;
                return info;
            }
        }

        return null;
    }

    public void addScanResult(ScanResult result) {
        // Only the first sighting of an SSID is processed, even if a later result carries a
        // different BSSID.
        if (scanned.containsKey(result.SSID))
            return;

        System.out.println("扫描的wifi热点  " + result.BSSID + "   " + result.SSID);
        scanned.put(result.SSID, result);
        String[] parts = UserIdentity.parseShareKey(result.SSID);
        if (parts != null && !TextUtils.isEmpty(parts[0])) {
            MediaInfo mediaInfo = new MediaInfo();
            mediaInfo.wifiName = result.SSID;
            mediaInfo.userName = parts[0];
            mediaInfo.wifiPassword = parts[1];
            // parts[2] must parse as an integer, or a NumberFormatException escapes. Type 3
            // selects the WPA branch of WifiHelper.createConfiguration.
            mediaInfo.userHead = Integer.parseInt(parts[2]);
            mediaInfo.wifiType = 3;
            knownByName.put(result.SSID, mediaInfo);
        }
    }

    public void addDeviceInfo(MediaInfo info) {
        if (info == null)
            return;
        if (TextUtils.isEmpty(info.wifiNameTail))
            return;
        // The first entry stored for a tail is kept, and later ones are ignored.
        if (knownFromBluetooth.containsKey(info.wifiNameTail))
            return;
        System.out.println("从蓝牙来的wifi数据   " + info.wifiNameTail + "    " + info.userName);
        knownFromBluetooth.put(info.wifiNameTail, info);
    }
}
