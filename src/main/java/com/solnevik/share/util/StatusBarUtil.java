/*
 * Looks up the status bar height in pixels through the platform's hidden dimension resource, which
 * it finds by reflection, and caches the result in a static field.
 */
package com.solnevik.share.util;

import android.content.res.Resources;

import com.solnevik.share.util.reflect.Reflector;

public class StatusBarUtil {

    private static int statusBarHeight = -1;

    public static int getStatusBarHeight(Resources resources) {
        // -1 means the height has not been read yet. A failed lookup leaves it at -1, so that call
        // returns -1 and the next call tries again.
        if (statusBarHeight == -1) {
            try {
                Object idValue = Reflector.forName("com.android.internal.R$dimen").fieldValue("status_bar_height");
                int resId = Integer.parseInt(idValue.toString());
                statusBarHeight = resources.getDimensionPixelSize(resId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return statusBarHeight;
    }

}
