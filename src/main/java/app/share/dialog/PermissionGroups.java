/*
 * Holds the permission name arrays that SendReadyDialog passes to its permission checks and
 * requests for Wi-Fi and location.
 */
package app.share.dialog;

import android.Manifest;

public class PermissionGroups {
    public static final String[] WIFI_PERMISSIONS = new String[]{Manifest.permission.ACCESS_WIFI_STATE,Manifest.permission.CHANGE_WIFI_STATE};
    public static final String[] LOCATION_PERMISSIONS = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION} ;
}
