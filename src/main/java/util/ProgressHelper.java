/*
 * One shared instance holds at most one spinner dialog. show and dismiss only post work to the
 * main looper, and the dialog field is touched only there. Calls from any thread therefore run in
 * the order they were posted.
 */
package util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * The app's one loading spinner. It may be asked for from the page's JS thread or a download thread, so it
 * always works on the UI thread.
 */
public class ProgressHelper {
    private static final ProgressHelper INSTANCE = new ProgressHelper();
    private final Handler ui = new Handler(Looper.getMainLooper());
    private Dialog dialog;

    public static ProgressHelper getInstance() {
        return INSTANCE;
    }

    public void show(final Context context) {
        ui.post(() -> {
            // A second show while one spinner is up does nothing, so calls do not stack, and one
            // dismiss closes it.
            if (dialog != null && dialog.isShowing()) return;
            if (context instanceof Activity && ((Activity) context).isFinishing()) return;
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A transparent background and no title leave only the ProgressBar visible. The dialog
            // is not cancelable, so only dismiss() closes it.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setCancelable(false);
            dialog.setContentView(new ProgressBar(context));
            dialog.show();
        });
    }

    public void dismiss() {
        ui.post(() -> {
            if (dialog != null && dialog.isShowing()) dialog.dismiss();
            // Cleared even when nothing is showing, so the next show builds a fresh dialog.
            dialog = null;
        });
    }
}
