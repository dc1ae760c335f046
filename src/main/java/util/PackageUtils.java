/*
 * Reports a package's stopped flag from its ApplicationInfo, with flags 0 passed to the lookup.
 */
package util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class PackageUtils {
    private PackageUtils() {
    }

    /** True if the package is installed and in the stopped state (force-stopped, never started). */
    public static boolean isPackageStopped(Context context, String packageName) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            return (info.flags & ApplicationInfo.FLAG_STOPPED) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            // A package that is not installed reports false, so false alone does not show that the
            // package exists.
            return false;
        }
    }
}
