/*
 * Holder for one shared ComponentName constant; the private constructor keeps the class from being
 * instantiated.
 */
package tracking;

import android.content.ComponentName;

/** The play-services stats service that wake-lock events are logged to. */
final class WakeLockServiceHolder {
    static final ComponentName SERVICE_COMPONENT = new ComponentName("com.google.android.gms",
            "com.google.android.gms.common.stats.GmsCoreStatsService");

    private WakeLockServiceHolder() {
    }
}
