/*
 * Each instance builds its own non-cancelable dialog, while the static current field tracks the
 * one on screen. show() replaces any earlier dialog. The static setters and dismiss() act on
 * current and do nothing when no dialog is shown.
 */
package ui;

import android.app.AlertDialog;
import android.content.Context;

/** The "touch the sensor" dialog; one is current at a time, so title and message are set statically. */
public class FingerprintDialog {
    private static AlertDialog current;
    private final AlertDialog dialog;

    public FingerprintDialog(Context context) {
        dialog = new AlertDialog.Builder(context).setTitle("").setMessage("").setCancelable(false).create();
    }

    public void show() {
        dismiss();
        current = dialog;
        dialog.show();
    }

    public static void setTitle(int resId) {
        if (current != null) current.setTitle(resId);
    }

    public static void setMessage(int resId) {
        // AlertDialog.setMessage takes text, so the resource id is first resolved through the
        // dialog's context.
        if (current != null) current.setMessage(current.getContext().getString(resId));
    }

    public static void dismiss() {
        if (current != null) current.dismiss();
        current = null;
    }
}
