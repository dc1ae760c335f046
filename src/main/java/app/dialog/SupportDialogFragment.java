/*
 * Support-library twin of the framework wrapper: it hosts a given Dialog in an androidx
 * DialogFragment and sends cancel events to an optional listener. Build it through newInstance,
 * since that is the only place the dialog and listener fields are set.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import common.Preconditions;

public class SupportDialogFragment extends DialogFragment {
    private Dialog dialog = null;
    private DialogInterface.OnCancelListener cancelListener = null;

    public static SupportDialogFragment newInstance(Dialog dialog, DialogInterface.OnCancelListener cancelListener) {
        SupportDialogFragment dialogFragment = new SupportDialogFragment();
        Preconditions.checkNotNull(dialog, "Cannot display null dialog");
        // Removing the dialog's existing listeners means cancellation reaches the caller only
        // through this fragment's onCancel.
        dialog.setOnCancelListener(null);
        dialog.setOnDismissListener(null);
        dialogFragment.dialog = dialog;
        if (cancelListener != null) {
            dialogFragment.cancelListener = cancelListener;
        }
        return dialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A fragment recreated by the system has a null dialog field. Disabling showsDialog stops
        // the fragment from trying to show that missing dialog.
        if (dialog == null) {
            setShowsDialog(false);
        }
        return dialog;
    }

    @Override
    public void show(FragmentManager fr, String tag) {
        super.show(fr, tag);
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        if (cancelListener != null) {
            cancelListener.onCancel(dialogInterface);
        }
    }
}
