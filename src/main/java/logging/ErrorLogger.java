/*
 * One shared logger that writes every message under a single tag. log and error use the error
 * level, warn the warning level, and report Log.wtf.
 */
package logging;

import android.util.Log;

/** Error log of the pattern SDK, written to the Android log. */
public class ErrorLogger {
    private static final String TAG = "PatternSDK";
    private static final ErrorLogger INSTANCE = new ErrorLogger();

    public static ErrorLogger getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
        Log.e(TAG, message);
    }

    public void log(String message, Throwable error) {
        Log.e(TAG, message, error);
    }

    public void error(String message, Throwable error) {
        Log.e(TAG, message, error);
    }

    public void warn(String message) {
        Log.w(TAG, message);
    }

    public void report(String message, Throwable error) {
        // Depending on system settings, Log.wtf can end the process.
        Log.wtf(TAG, message, error);
    }
}
