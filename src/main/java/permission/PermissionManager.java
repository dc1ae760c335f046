/*
 * Builder for one permission request: with() makes it, the setters fill it, and check() or start()
 * runs it. When a permission is missing, check() stores the request in the static pending field
 * and starts MPermissionActivity. That screen calls request() when created and onResult() with the
 * system's answer. finish() then closes the screen and clears pending before the listener is told.
 */
package permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions: all granted answers at once, otherwise MPermissionActivity requests the
 * missing ones and, on a denial with a denied message, explains it (with a settings button when asked for)
 * before the listener hears of it. The setters come under two sets of names, as the callers use them.
 */
public class PermissionManager {
    /** The request that MPermissionActivity is serving. */
    static PermissionManager pending;

    private final Context context;
    private PermissionListener listener;
    private String rationaleMessage;
    private String deniedTitle;
    private String deniedMessage;
    private boolean gotoSettingButton;
    private boolean cancelable = true;
    private int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    private int requestCode = 1;
    /**
     * With this empty default, denied() finds nothing, so check() calls onGranted without showing
     * any screen.
     */
    private String[] permissions = new String[0];

    private PermissionManager(Context context) {
        this.context = context;
    }

    public static PermissionManager with(Context context) {
        return new PermissionManager(context);
    }

    public PermissionManager setPermissionListener(PermissionListener listener) {
        this.listener = listener;
        return this;
    }

    public PermissionManager setListener(PermissionListener listener) {
        return setPermissionListener(listener);
    }

    public PermissionManager setRationaleMessage(String message) {
        rationaleMessage = message;
        return this;
    }

    public PermissionManager setSubtitle(String message) {
        return setRationaleMessage(message);
    }

    public PermissionManager setDeniedTitle(String title) {
        deniedTitle = title;
        return this;
    }

    public PermissionManager setTitle(String title) {
        return setDeniedTitle(title);
    }

    public PermissionManager setDeniedMessage(String message) {
        deniedMessage = message;
        return this;
    }

    public PermissionManager setMessage(String message) {
        return setDeniedMessage(message);
    }

    public PermissionManager setGotoSettingButton(boolean show) {
        gotoSettingButton = show;
        return this;
    }

    public PermissionManager setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public PermissionManager setScreenOrientation(int orientation) {
        screenOrientation = orientation;
        return this;
    }

    public PermissionManager setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public PermissionManager setPermissions(String... permissions) {
        // The caller's array is kept, not copied, so changes to it before the request runs are
        // seen.
        this.permissions = permissions;
        return this;
    }

    public void check() {
        // When everything is already granted, nothing is started; a null listener simply hears
        // nothing.
        if (denied(context, permissions).isEmpty()) {
            if (listener != null) listener.onGranted();
            return;
        }
        // Only one request can be pending. A second check() before the first finishes replaces it,
        // and the first screen's later finish() leaves the newer request in place.
        pending = this;
        Intent intent = new Intent(context, MPermissionActivity.class);
        // Starting an Activity from a Context that is not an Activity needs a new task.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void start() {
        check();
    }

    /**
     * Keeps the input order and any duplicates; each name not granted on this context is listed.
     */
    static List<String> denied(Context context, String[] permissions) {
        List<String> list = new ArrayList<>();
        for (String p : permissions) {
            if (context.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) list.add(p);
        }
        return list;
    }

    /** MPermissionActivity has been created: explain first if asked to, then request. */
    void request(final Activity host) {
        host.setRequestedOrientation(screenOrientation);
        // Recomputed on the helper screen, so permissions granted since check() are not asked for
        // again.
        final String[] missing = denied(host, permissions).toArray(new String[0]);
        if (rationaleMessage == null || rationaleMessage.isEmpty()) {
            host.requestPermissions(missing, requestCode);
            return;
        }
        // The explanation cannot be dismissed, so OK is the only way on, and it always leads to
        // the system request.
        new AlertDialog.Builder(host).setMessage(rationaleMessage).setCancelable(false)
                .setPositiveButton(android.R.string.ok, (d, w) -> host.requestPermissions(missing, requestCode))
                .show();
    }

    /** The system's answer: finish the helper screen and tell the listener. */
    void onResult(final Activity host, final List<String> deniedList) {
        if (deniedList.isEmpty()) {
            finish(host);
            if (listener != null) listener.onGranted();
            return;
        }
        // Without a denied message, the denial is reported at once with no dialog.
        if (deniedMessage == null || deniedMessage.isEmpty()) {
            finish(host);
            if (listener != null) listener.onDenied(deniedList);
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(host).setTitle(deniedTitle).setMessage(deniedMessage)
                .setCancelable(cancelable)
                .setOnCancelListener(d -> {
                    finish(host);
                    if (listener != null) listener.onDenied(deniedList);
                })
                .setNegativeButton(android.R.string.cancel, (d, w) -> d.cancel());
        if (gotoSettingButton) {
            builder.setPositiveButton("설정", (d, w) -> {
                // For package name p, this opens the system's details page for package:p. The
                // denial is reported right after the page opens, not when the user returns.
                host.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", host.getPackageName(), null)));
                d.cancel();
            });
        }
        builder.show();
    }

    private void finish(Activity host) {
        // Clears pending only if no newer request has replaced this one.
        if (pending == this) pending = null;
        host.finish();
    }
}
