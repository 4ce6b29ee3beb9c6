package com.solnevik.share.base.c;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.Arrays;
import java.util.List;

/**
 * Runtime permission checks for PermissionHelper and the screens that ask for permissions.
 */
public class PermissionChecker {

    /**
     * True when every permission is granted.
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when the system would still explain any of these permissions to the user.
     */
    public static boolean shouldShowRationale(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when every requested permission comes back granted; an empty result (a cancelled
     * request) is not.
     */
    public static boolean isAllGranted(String[] permissions, int[] grantResults, String[] requested) {
        if (grantResults.length == 0) {
            return false;
        }
        List<String> answered = Arrays.asList(permissions);
        for (String permission : requested) {
            int index = answered.indexOf(permission);
            if (index < 0 || grantResults[index] != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
