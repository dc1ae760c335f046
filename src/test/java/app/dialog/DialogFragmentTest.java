/*
 * Checks two UI helpers. SupportDialogFragment must show the Dialog it wraps and pass that
 * dialog's cancel to the given listener. FeatureCreator must rebuild a Feature from the Parcel it
 * was written to.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.Parcel;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.Feature;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogFragmentTest {
    @Test
    public void wrappedDialogIsShownAndItsCancelReachesTheListener() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        Dialog dialog = new Dialog(activity);
        AtomicInteger cancels = new AtomicInteger();
        SupportDialogFragment.newInstance(dialog, d -> cancels.incrementAndGet())
                .show(activity.getSupportFragmentManager(), "dialog");
        // show() only queues a fragment transaction; running it now is what creates and shows the
        // dialog.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(dialog.isShowing());

        dialog.cancel();
        // Dialog.cancel delivers its callback through the main looper, so the looper must be idled
        // before counting.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, cancels.get());
    }

    @Test
    public void featureIsReadBackFromItsParcel() {
        Parcel parcel = Parcel.obtain();
        new Feature("push", 2, 7L).writeToParcel(parcel, 0);
        // Rewind to the start so the creator reads what was just written.
        parcel.setDataPosition(0);
        Feature read = (Feature) new FeatureCreator().createFromParcel(parcel);
        assertEquals("push", read.getName());
        // Only the name and the long version are compared; the int argument is not read back here.
        assertEquals(7L, read.getVersion());
    }
}
