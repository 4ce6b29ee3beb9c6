/*
 * Holds one app-wide Context in a static field; AppEnv sets it at startup, and until then
 * getContext returns null.
 */
package com.solnevik.share.base;

import android.content.Context;

public  class AppContext {
    private static Context context;
    public  static void setContext(Context context) {
        AppContext.context = context;
    }
    public static Context getContext() {
        return context;
    }
}
