/*
 * Both methods write the message at debug level under the same PatternSDK tag and behave
 * identically.
 */
package app.pattern3;

import android.util.Log;

/** Debug log of the pattern SDK. */
public class DebugLog {
    private static final String TAG = "PatternSDK";

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }
}
