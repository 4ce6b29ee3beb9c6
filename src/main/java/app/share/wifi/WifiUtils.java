package app.share.wifi;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import app.hotspot.HotspotController;
import app.hotspot.LegacyHotspot;
import app.hotspot.ServiceHotspot;
import app.hotspot.TetherHotspot;
import app.loader.MediaItem;
import com.solnevik.share.base.AppContext;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class WifiUtils {
    // 获取网关地址
    public static String getGatewayIp() {
        WifiManager wifiManager = (WifiManager) AppContext.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return "0.0.0.0";
        }
        // DhcpInfo.gateway holds the first octet in its lowest byte, so the address is printed low
        // byte first: 0x0101A8C0 gives 192.168.1.1.
        int ip = wifiManager.getDhcpInfo().gateway;
        return ((ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + (ip >> 24 & 0xFF));
    }

    // 获取AP配置
    public static MediaItem getApConfig() {
        MediaItem item = new MediaItem();
        WifiManager wifiManager = (WifiManager) AppContext.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null)
            return item;
        // Hidden API looked up by reflection. If the lookup fails, getConfigMethod stays null, the
        // invoke below throws, and the catch returns the item unfilled.
        Method getConfigMethod = null;
        try {
            // 获取热点的配置文件
            getConfigMethod = wifiManager.getClass().getMethod("getWifiApConfiguration");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            WifiConfiguration configuration = (WifiConfiguration) getConfigMethod.invoke(wifiManager);
            item.ssid = configuration.SSID;
            item.password = configuration.preSharedKey;
            // An empty preSharedKey is taken as a non-WPA network, and the first WEP key, if set,
            // becomes the password with type 2. When neither key is set, the password stays empty
            // and type keeps the value it was constructed with.
            if (TextUtils.isEmpty(item.password)) {
                // WEP配置
                String[] wepKeys = configuration.wepKeys;
                if (wepKeys != null && wepKeys.length >= 1 && !TextUtils.isEmpty(wepKeys[0])) {
                    item.password = wepKeys[0];
                    item.type = 2;
                }
            } else {
                // WPA
                item.type = 3;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    /**
     * 获取AP状态
     */
    public static boolean isApEnabled() {
        boolean enabled;
        // Any failure yields false, whether it is a null manager, a missing method, or a null or
        // non-Boolean result.
        try {
            WifiManager wifimanager = (WifiManager) AppContext.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            Method method = wifimanager.getClass().getMethod("isWifiApEnabled");
            method.setAccessible(true);
            enabled = (Boolean) method.invoke(wifimanager);
        } catch (Exception e) {
            enabled = false;
            e.printStackTrace();
        }
        return enabled;
    }

    /**
     * 创建热点助手
     */
    public static HotspotController createHelper(Activity context) {
        HotspotController helper;
        // Android O and later get ServiceHotspot and N and earlier get TetherHotspot, so only the
        // one level between them (N_MR1) gets LegacyHotspot.
        int apiVersion = Build.VERSION.SDK_INT;
        if (apiVersion >= Build.VERSION_CODES.O) {
            helper = new ServiceHotspot(context);
        } else if (apiVersion <= Build.VERSION_CODES.N) {
            helper = new TetherHotspot(context);
        } else {
            helper = new LegacyHotspot(context);
        }
        return helper;
    }

    /**
     * 获取wlan网卡的IPv4地址
     */
    public static String getWlanIp() {
        try {
            //网络接口
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                //获取网络接口名字
                if (intf.getName().contains("wlan")) {
                    //网络接口的地址
                    for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        // A 4-byte address is IPv4, so IPv6 (16-byte) and loopback addresses are
                        // skipped. The first match on any interface whose name contains "wlan" is
                        // returned.
                        if (!inetAddress.isLoopbackAddress() && (inetAddress.getAddress().length == 4)) {
                            return inetAddress.getHostAddress();
                        }
                    }
                }
            }
        } catch (SocketException ex) {
        }
        // Reached when no wlan interface has an IPv4 address or when the interface enumeration
        // throws SocketException.
        String fallbackIp = "192.168.43.1";
        System.out.println("连接测试一下   连接成功2222  " + fallbackIp);
        return fallbackIp;
    }
}
