/*
 * Wraps an existing Dialog in a framework DialogFragment so the fragment manager shows it, and
 * passes cancellation on to an optional listener. Use newInstance to build it: it attaches the
 * dialog and the listener that onCreateDialog and onCancel rely on.
 */
package app.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;

import common.Preconditions;

public class PlatformDialogFragment extends DialogFragment {
    private Dialog dialog = null;
    private DialogInterface.OnCancelListener cancelListener = null;

    public static PlatformDialogFragment newInstance(Dialog dialog, DialogInterface.OnCancelListener cancelListener) {
        PlatformDialogFragment dialogFragment = new PlatformDialogFragment();
        Preconditions.checkNotNull(dialog, "Cannot display null dialog");
        // Clearing the dialog's own cancel and dismiss listeners leaves the fragment's onCancel as
        // the only route to the caller's listener.
        dialog.setOnCancelListener(null);
        dialog.setOnDismissListener(null);
        dialogFragment.dialog = dialog;
        if (cancelListener != null) {
            dialogFragment.cancelListener = cancelListener;
        }
        return dialogFragment;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        if (cancelListener != null) {
            cancelListener.onCancel(dialogInterface);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog lives only in a field, so a fragment recreated through its no-arg constructor
        // has none. Turning showsDialog off keeps the null return from being treated as a dialog.
        if (dialog == null) {
            setShowsDialog(false);
        }
        return dialog;
    }

    @Override
    public void show(FragmentManager fr, String tag) {
        super.show(fr, tag);
    }
}
