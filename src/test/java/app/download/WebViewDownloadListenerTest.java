/*
 * Drives WebViewDownloadListener against a local loopback server. A download whose name already
 * exists in Downloads is saved under the next free name, filled with the server's reply and
 * announced by a notification. A URL without an extension saves under its bare name. The saving
 * happens off the test thread, so the test polls for the notification or the file.
 */
package app.download;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class WebViewDownloadListenerTest {
    @Test
    public void downloadLandsInDownloadsUnderAFreeNameAndIsAnnounced() throws Exception {
        // The loopback server supplies the bodies the assertions expect, which name the file and
        // the host.
        loopback.LoopbackServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebViewDownloadListener listener = new WebViewDownloadListener(new WebView(activity), activity);
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // one external storage, as on a device (Robolectric keeps the public folders apart from it)
        ShadowEnvironment.setExternalStorageDirectory(dir.getParentFile().toPath());
        dir.mkdirs();
        // A one-byte report.txt already exists, so the download must not overwrite it and takes
        // report(1).txt instead.
        Files.write(new File(dir, "report.txt").toPath(), new byte[]{1});

        // Empty content disposition: in both downloads the saved name follows the last URL path
        // segment.
        listener.onDownloadStart("https://www.agency.example/download/report.txt", "ua", "", "text/plain", 0);
        File saved = new File(dir, "report(1).txt");
        // Polls up to 300 times, 10 ms apart (about 3 s), idling the main looper each round, until
        // a notification appears.
        for (int i = 0; i < 300 && shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("file report.txt for www.agency.example\n", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first active notification must carry the success text.
        assertEquals("다운로드 성공", shadowOf(nm.getActiveNotifications()[0].getNotification()).getContentText().toString());

        // a name without an extension keeps its name
        listener.onDownloadStart("https://www.agency.example/download/notes", "ua", "", "text/plain", 0);
        File notes = new File(dir, "notes");
        // Only the file length is polled; the second notification is neither waited for nor
        // checked.
        for (int i = 0; i < 300 && notes.length() == 0; i++) {
            Thread.sleep(10);
        }
        assertEquals("file notes for www.agency.example\n", new String(Files.readAllBytes(notes.toPath()), "UTF-8"));
    }
}
