/*
 * Reports wake-lock events by starting a logging service with a WakeLockEvent extra, gated by a
 * lazily set enabled flag. logWakeLock delegates with a zero timeout. logWakeLockWithTimeout drops
 * calls when logging is disabled or the key is empty, and only sends events for four specific type
 * codes.
 */
package tracking;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;


import java.util.List;

import util.DeviceStateUtils;

public class WakeLockTracker {

    private static WakeLockTracker instance = new WakeLockTracker();

    /**
     * Boxed so null means not yet set; isEnabled fills it from defaultEnabled, which is false, on
     * first use.
     */
    private static Boolean enabled;

    private static boolean defaultEnabled = false;

    public static WakeLockTracker getInstance() {
        return instance;
    }

    private static void sendWakeLockEvent(Context context, WakeLockEvent wakeLockEvent) {
        try {
            context.startService(new Intent().setComponent(WakeLockServiceHolder.SERVICE_COMPONENT).putExtra("com.google.android.gms.common.stats.EXTRA_LOG_EVENT", wakeLockEvent));
        } catch (Exception e) {
            // Failures to start the service are logged and swallowed, so callers never see them.
            Log.wtf("WakeLockTracker", e);
        }
    }

    private static boolean isEnabled() {
        if (enabled == null) {
            enabled = Boolean.valueOf(defaultEnabled);
        }
        return enabled;
    }

    public void logWakeLock(Context context, String str, int i, String str2, String str3, String str4, int i4, List<String> list) {
        logWakeLockWithTimeout(context, str, i, str2, str3, str4, i4, list, 0);
    }

    public void logWakeLockWithTimeout(Context context, String str, int i, String str2, String str3, String str4, int i4, List<String> list, long j) {
        if (!isEnabled()) {
            return;
        }
        if (TextUtils.isEmpty(str)) {
            String valueOf = String.valueOf(str);
            // A null key becomes "null" through valueOf, giving "missing wakeLock key. null",
            // while an empty key has length 0 and gets the bare message.
            Log.e("WakeLockTracker", valueOf.length() != 0 ? "missing wakeLock key. ".concat(valueOf) : new String("missing wakeLock key. "));
            return;
        }
        // Any other event code is silently dropped.
        if (7 == i || 8 == i || 10 == i || 11 == i) {
            long currentTimeMillis = System.currentTimeMillis();
            // Stamps both wall-clock time and elapsed realtime, and sanitizes the name list and
            // package name before sending.
            sendWakeLockEvent(context, new WakeLockEvent(currentTimeMillis, i, str2, i4, WakeLockNames.sanitizeList(list), str, SystemClock.elapsedRealtime(), DeviceStateUtils.getDeviceState(context), str3, WakeLockNames.sanitizeName(context.getPackageName()), DeviceStateUtils.getPowerPercentage(context), j, str4, false));
        }
    }
}
