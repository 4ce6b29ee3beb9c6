/*
 * Keeps app settings in one private SharedPreferences file behind a single shared instance that is
 * created on first use, with typed put and get calls by key. Puts are applied through apply(), so
 * they return before the value reaches disk, but later reads in this process already see the new
 * value.
 */
package com.solnevik.share.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.solnevik.share.base.AppContext;

public class AppConfigStore {

    private static AppConfigStore instance;

    private SharedPreferences prefs;

    private AppConfigStore() {
        prefs = AppContext.getContext().getSharedPreferences("app_config_setting", Context.MODE_PRIVATE);
    }

    /**
     * Creates the instance on the first call, which reads the context from AppContext, so that
     * context must be set before then.
     */
    public static AppConfigStore getInstance() {
        if (instance == null)
            instance = new AppConfigStore();
        return instance;
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();

    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }
}
