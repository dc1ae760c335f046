/*
 * Stand-in for the ad SDK's session (an outside ad service that is not rebuilt here): it only logs what
 * the app reports to it.
 */
package com.tnkfactory.ad;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public final class TnkSession {
    private static boolean logging;

    private TnkSession() {
    }

    public static void enableLogging(boolean enable) {
        logging = enable;
    }

    public static void applicationStarted(Activity activity) {
        if (logging) Log.d("TnkSession", "applicationStarted " + activity.getPackageName());
    }

    public static void actionCompleted(Context context, String action) {
        if (logging) Log.d("TnkSession", "actionCompleted " + action);
    }
}
