/*
 * Each pair chains by default: onGranted calls onPermissionGranted, onDenied calls
 * onPermissionDenied, and the second names do nothing. Override either name of a pair; overriding
 * the first name means the second is no longer called.
 */
package permission;

import java.util.List;

/**
 * The answer of a permission request. PermissionManager calls onGranted/onDenied; callers written for the
 * other names (onPermissionGranted/onPermissionDenied) get them through the defaults.
 */
public interface PermissionListener {
    default void onGranted() {
        onPermissionGranted();
    }

    default void onPermissionGranted() {
    }

    default void onDenied(List<String> deniedPermissions) {
        onPermissionDenied(deniedPermissions);
    }

    default void onPermissionDenied(List<String> deniedPermissions) {
    }
}
