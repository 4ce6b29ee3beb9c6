/*
 * Forwards info messages to the Android log under the given tag unless the static enabled flag has
 * been cleared.
 */
package app.share.http;

import android.util.Log;

public class Logger {
    public static boolean enabled = true;

    public static void log(String tag, String content) {
        if (!enabled) return;
        Log.i(tag, content);
    }
}
