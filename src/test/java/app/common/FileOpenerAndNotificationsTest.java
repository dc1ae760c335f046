/*
 * Exercises FileOpener and NotificationHelper under Robolectric. The first test creates two empty
 * files in the public Downloads folder and opens each one. The .HWP file has no viewer, so a
 * title-less message popup appears and no activity starts. Once a PDF viewer is registered, the
 * .pdf file starts a VIEW intent with a content URI and a read grant. The second test builds
 * NotificationHelper for push and for the app and inspects the two channels it creates.
 */
package app.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ComponentName;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import net.ib.asp.android.kamco.mb.b_main.WebClientsTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FileOpenerAndNotificationsTest {
    @Before
    @After
    public void forgetFileProviderRoots() {
        // Runs before and after every test, so no test starts with file-provider roots left over
        // from another one.
        WebClientsTest.forgetFileProviderRoots();
    }

    @Test
    public void downloadedFileOpensInAViewerForItsTypeElseAPopupSaysSo() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Makes Downloads lie inside external storage, as on a device, so the provider can map the
        // file under its download root.
        ShadowEnvironment.setExternalStorageDirectory(dir.getParentFile().toPath());
        dir.mkdirs();
        // Empty files are enough: only the name and extension decide which viewer, if any, is
        // chosen.
        new File(dir, "공고문.HWP").createNewFile();
        new File(dir, "list.pdf").createNewFile();

        // no viewer for .hwp: a message popup (no title) that its OK closes
        new FileOpener(activity, dir.getPath(), "공고문.HWP").openFile();
        // Idle the main looper so any work posted for the popup runs before the latest dialog is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog popup = ShadowDialog.getLatestDialog();
        View root = popup.getWindow().getDecorView();
        assertEquals(View.GONE, root.findViewWithTag("layout_title").getVisibility());
        // Views are looked up by tag; the text must begin with the no-program message.
        assertTrue(((TextView) root.findViewWithTag("content")).getText().toString().startsWith("파일을 확인할 수 있는 프로그램"));
        root.findViewWithTag("ok").performClick();
        assertFalse(popup.isShowing());
        // No activity may have been started for the file that has no viewer.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A fake viewer activity added to the package manager so that PDF intents resolve.
        ComponentName viewer = new ComponentName("com.example.pdf", "com.example.pdf.View");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(viewer);
        // The filter matches ACTION_VIEW, the DEFAULT category, application/pdf and the content
        // scheme, so only a content URI of that type resolves to the viewer.
        IntentFilter pdf = new IntentFilter(Intent.ACTION_VIEW);
        pdf.addCategory(Intent.CATEGORY_DEFAULT);
        pdf.addDataType("application/pdf");
        pdf.addDataScheme("content");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(viewer, pdf);
        new FileOpener(activity, dir.getPath(), "list.pdf").openFile();
        // Read without idling, so openFile is expected to start the intent directly.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/pdf", view.getType());
        // The URI is the provider authority plus a download path segment: list.pdf under Downloads
        // maps to /download/list.pdf.
        assertEquals("content://net.ib.asp.android.kamco.mb.provider/download/list.pdf", view.getDataString());
        // Masking checks only the read-grant bit and leaves any other flags free.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    @Test
    public void pushChannelIsSilentAndTheAppChannelVibrates() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The helper built with true is expected to create the silent push channel on the shared
        // NotificationManager.
        NotificationManager nm = new NotificationHelper(activity, true).getNotificationManager();
        // Result ignored: building the helper with false is what creates the app channel.
        new NotificationHelper(activity, false);
        NotificationChannel push = nm.getNotificationChannel("SmartOnbidPush");
        assertNull(push.getSound());
        assertFalse(push.shouldVibrate());
        NotificationChannel app = nm.getNotificationChannel("SmartOnbid");
        // Android reads the pattern as wait 200 ms, then vibrate 400 ms.
        assertArrayEquals(new long[]{200, 400}, app.getVibrationPattern());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, app.getImportance());
        // A notification built by the false helper must be posted on the app channel.
        assertEquals("SmartOnbid", new NotificationHelper(activity, false)
                .buildNotification("t", "b", null, false).build().getChannelId());
    }
}
