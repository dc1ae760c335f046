package logging;

import android.util.Log;

/** Writes errors of the auth/task parts to the log. */
public final class ErrorLogger {
    private static final ErrorLogger INSTANCE = new ErrorLogger();

    public static ErrorLogger getInstance() {
        return INSTANCE;
    }

    public void log(String message, Throwable error) {
        Log.e("ErrorLogger", message, error);
    }
}
