/*
 * Checks the push path from end to end. A new token is stored, and a message becomes a
 * notification. The notification's tap intent, run through PushService, starts MainActivity with
 * the push's fields.
 */
package net.ib.asp.android.kamco.mb.d_push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import com.nortevia.xecure.XApplication;

import net.ib.asp.android.kamco.mb.b_main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.common.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    @Test
    public void pushShowsNotificationWhoseTapOpensMainWithThePush() {
        Application app = RuntimeEnvironment.getApplication();
        XApplication.isPassIntro = true;
        // The main screen is built first with the intro bypass flag set.
        Robolectric.buildActivity(MainActivity.class).setup();
        // setupService creates the service, so its callbacks can be called directly.
        PushMessageService service = Robolectric.setupService(PushMessageService.class);
        service.onNewToken("token-1");
        // The token is stored under PUSH_ID in PreferenceStore.
        assertEquals("token-1", new PreferenceStore(app).getString("PUSH_ID", ""));

        // Data keys title, message and url; the message becomes the notification's text.
        service.onMessageReceived(new RemoteMessage.Builder("app@push").addData("title", "공지")
                .addData("message", "새 물건이 등록되었습니다").addData("url", "https://m.client.example/notice").build());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first notification posted after the message.
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("새 물건이 등록되었습니다", shadowOf(n).getContentText().toString());

        // The intent the notification's PendingIntent wraps, which the next line hands to
        // PushService.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        // Runs the tap as one start command with flags 0 and startId 1.
        Robolectric.buildService(PushService.class, tap).create().startCommand(0, 1);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // The started intent carries "05" as its data.
        assertEquals("05", started.getDataString());
        // The url from the message arrives in the PushObject bundle extra.
        assertEquals("https://m.client.example/notice", started.getBundleExtra("PushObject").getString("url"));
    }
}
