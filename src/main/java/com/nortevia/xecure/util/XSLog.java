/*
 * The one-argument forms funnel into the two-argument ones, which check the current level and pass
 * the message through String.valueOf, so a null logs as "null".
 */
package com.nortevia.xecure.util;

import android.util.Log;

/** SDK log with a level: 0 = none, 1 = errors, 2 and up = debug too. */
public class XSLog {
    private static final String TAG = "XecureSmart";
    /**
     * Copied from the config when the class loads; later changes reach it only through
     * setLogLevel.
     */
    private static int level = EnvironmentConfig.mLogLevel;

    public static void setLogLevel(int logLevel) { level = logLevel; }

    public static void d(String msg) { d(TAG, msg); }

    public static void d(String tag, String msg) { if (level >= 2) Log.d(tag, String.valueOf(msg)); }

    public static void e(String msg) { e(TAG, msg); }

    public static void e(String tag, String msg) { if (level >= 1) Log.e(tag, String.valueOf(msg)); }
}
