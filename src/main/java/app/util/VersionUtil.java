/*
 * Static checks of the running API level; each compares Build.VERSION.SDK_INT against a version
 * code, O being 26 and KitKat 19.
 */
package app.util;

import android.os.Build;

/** Checks of the platform version that the security helpers branch on. */
public final class VersionUtil {
    private VersionUtil() {
    }

    public static boolean isAtLeastO() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean isAtLeastKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}
