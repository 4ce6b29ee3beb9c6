/*
 * Joins a named Wi-Fi network through the platform WifiManager. connect turns Wi-Fi on and drops
 * the current network. It removes any saved profile with the same name, adds a fresh one built by
 * createConfiguration, and enables it. connectAsync runs connect on an I/O thread and delivers its
 * single boolean on the main thread.
 */
package app.share.wifi;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.solnevik.share.base.AppContext;

import java.util.List;

public class WifiHelper {

    private static WifiConfiguration findConfiguration(WifiManager manager, String name) {
        List<WifiConfiguration> configured = manager.getConfiguredNetworks();
        // Null while Wi-Fi that was just switched on is not ready yet.
        if (configured == null) return null;
        for (WifiConfiguration element : configured) {
            // Saved profiles hold their SSID wrapped in double quotes, so the plain name is quoted
            // before comparing.
            if (element.SSID.equals("\"" + name + "\"")) {
                return element;
            }
        }
        return null;
    }

    /**
     * Emits exactly one value and then completes; the connect work runs when the Observable is
     * subscribed, not when this method is called.
     */
    public static rx.Observable<Boolean> connectAsync(final String name, final String password, final int type) {
        return rx.Observable.create(new rx.Observable.OnSubscribe<Boolean>() {
                    @Override
                    public void call(rx.Subscriber<? super Boolean> emitter) {
                        emitter.onNext(connect(name, password, type));
                        emitter.onCompleted();
                    }

                }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * type selects the security: 1 is open, 2 is WEP and 3 is WPA-PSK. Any other value leaves only
     * the SSID set on otherwise cleared bitsets. All three branches mark the network as hidden.
     */
    public static WifiConfiguration createConfiguration(String name, String password, int type) {
        WifiConfiguration configuration = new WifiConfiguration();
        // Clearing every bitset first means only the algorithms and ciphers set below are allowed.
        configuration.allowedAuthAlgorithms.clear();
        configuration.allowedGroupCiphers.clear();
        configuration.allowedKeyManagement.clear();
        configuration.allowedPairwiseCiphers.clear();
        configuration.allowedProtocols.clear();
        configuration.SSID = "\"" + name + "\"";

        if (type == 1) { // WIFICIPHER_NOPASS
            configuration.hiddenSSID = true;
            configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if (type == 2) { // WIFICIPHER_WEP
            configuration.hiddenSSID = true;
            // Wrapping the key in quotes makes the platform read it as ASCII text rather than hex.
            configuration.wepKeys[0] = "\"" + password + "\"";
            configuration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
            configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
            configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            configuration.wepTxKeyIndex = 0;
        } else if (type == 3) { // WIFICIPHER_WPA
            configuration.preSharedKey = "\"" + password + "\"";
            configuration.hiddenSSID = true;
            configuration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            configuration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            configuration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            configuration.status = WifiConfiguration.Status.ENABLED;
        }
        return configuration;
    }

    /**
     * Returns the result of enableNetwork, which reports whether the request was accepted, not
     * whether a link is up. Any exception makes it return false.
     */
    public static boolean connect(String name, String password, int type) {

        try {
            System.out.println("connect info : " + name + "    " + type);
            WifiController.getInstance().enableWifi(true);
            WifiManager wifiManager = (WifiManager) AppContext.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            disconnect();
            // Removing a stored profile with the same name first makes the new password and type
            // take effect instead of the old ones.
            WifiConfiguration tempConfig = findConfiguration(wifiManager, name);
            if (tempConfig != null) {
                wifiManager.removeNetwork(tempConfig.networkId);
            }
            WifiConfiguration configuration = createConfiguration(name, password, type);
            // The high priority ranks this network above the other saved ones.
            configuration.priority = 100000;
            int networkId = wifiManager.addNetwork(configuration);
            System.out.println("添加网络的状态  " + networkId);
            // Passing true disables the other networks, so the device attaches to this one.
            boolean enabled = wifiManager.enableNetwork(networkId, true);
            System.out.println("添加网络的状态  " + "1" + enabled);
            return enabled;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 断开当前连接的网络
     */
    public static boolean disconnect() {
        boolean disconnected = false;
        WifiManager wifiManager = (WifiManager) AppContext.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        // With Wi-Fi off or no manager available, nothing is done and false is returned.
        if (wifiManager != null && wifiManager.isWifiEnabled()) {
            int id = wifiManager.getConnectionInfo().getNetworkId();
            // Disabling the current network before disconnecting keeps the platform from
            // automatically rejoining it.
            wifiManager.disableNetwork(id);
            disconnected = wifiManager.disconnect();
        }

        return disconnected;
    }

}
