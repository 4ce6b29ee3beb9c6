package com.solnevik.share.util;

import android.app.Activity;

import com.solnevik.share.base.AppContext;
import com.tendcloud.tenddata.TCAgent;

/**
 * Static facade over the analytics SDK. Custom events go out under five names that all do the
 * same; pause and resume time each activity as a page.
 */
public class Analytics {

    /**
     * Logs the custom event id with an optional label.
     */
    public static void onEvent(String id, String label) {
        TCAgent.onEvent(AppContext.getContext(), id, label);
    }

    public static void logEvent(String id, String label) {
        onEvent(id, label);
    }

    public static void report(String id, String label) {
        onEvent(id, label);
    }

    public static void track(String id, String label) {
        onEvent(id, label);
    }

    public static void trackEvent(String id, String label) {
        onEvent(id, label);
    }

    public static void pause(Activity activity) {
        TCAgent.onPageEnd(activity, activity.getClass().getSimpleName());
    }

    public static void resume(Activity activity) {
        TCAgent.onPageStart(activity, activity.getClass().getSimpleName());
    }
}
