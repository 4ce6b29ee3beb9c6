/*
 * Reacts to hotspot broadcasts: only the state-changed action carrying a wifi_state extra equal to
 * the enabled value calls the subclass's onApStateChanged, and every other action or state is
 * ignored.
 */
package com.solnevik.share.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Calls onApStateChanged when the Wi-Fi hotspot has been enabled.
 */
public abstract class WifiAPBroadcastReceiver extends BroadcastReceiver {
    /** The system's hidden WifiManager.WIFI_AP_STATE_CHANGED_ACTION. */
    private static final String WIFI_AP_STATE_CHANGED = "android.net.wifi.WIFI_AP_STATE_CHANGED";
    /** The hidden WifiManager.WIFI_AP_STATE_ENABLED. */
    private static final int WIFI_AP_STATE_ENABLED = 13;

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra reads as -1, which never equals the enabled value, so such intents do
        // nothing.
        if (WIFI_AP_STATE_CHANGED.equals(intent.getAction())
                && intent.getIntExtra("wifi_state", -1) == WIFI_AP_STATE_ENABLED) {
            onApStateChanged();
        }
    }

    public abstract void onApStateChanged();
}
