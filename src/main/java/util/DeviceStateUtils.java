/*
 * Reads the screen and battery state on demand and keeps no state. Both battery methods read the
 * last battery broadcast the system holds.
 */
package util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.PowerManager;

public final class DeviceStateUtils {
    public static final int SCREEN_ON = 1;
    public static final int CHARGING = 2;

    private DeviceStateUtils() {
    }

    /** {@link #SCREEN_ON} and {@link #CHARGING} flags of the device now. */
    public static int getDeviceState(Context context) {
        PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A missing PowerManager counts as screen off.
        int state = power != null && power.isInteractive() ? SCREEN_ON : 0;
        Intent battery = batteryStatus(context);
        if (battery != null && battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0) {
            // The flags add up: screen on and plugged in gives 1 | 2 = 3. Any non-zero plug source
            // counts as charging.
            state |= CHARGING;
        }
        return state;
    }

    /** Battery level in percent, NaN if unknown. */
    public static float getPowerPercentage(Context context) {
        Intent battery = batteryStatus(context);
        int level = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Example: level 45 with scale 50 gives 90.0. A missing extra or a scale of 0 gives NaN
        // instead of dividing by zero.
        return level < 0 || scale <= 0 ? Float.NaN : level * 100f / scale;
    }

    private static Intent batteryStatus(Context context) {
        // With a null receiver nothing is registered; the call only returns the sticky battery
        // intent, or null if there is none.
        return context.getApplicationContext().registerReceiver(null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }
}
