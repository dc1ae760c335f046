/*
 * A single shared instance answers permission questions for a Context. Both methods check only
 * fine location, so a grant of coarse location alone reads as not granted.
 */
package permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

/** Answers whether the location permission that the page asks about is granted. */
public class PermissionChecker {
    private static final PermissionChecker INSTANCE = new PermissionChecker();

    public static PermissionChecker getInstance() {
        return INSTANCE;
    }

    public boolean isLocationGranted(Context context) {
        return context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean isPermissionGranted(Context context) {
        return isLocationGranted(context);
    }
}
