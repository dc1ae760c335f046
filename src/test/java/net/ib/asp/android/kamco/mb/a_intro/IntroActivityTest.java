/*
 * Exercises the intro screen: splash, permission helper, version check, agreement popup, antivirus
 * scan alerts and the hand-off to the main screen with widget or push data. Every test starts the
 * loopback server and installs an antivirus package record at exactly the minimum service version.
 * The intro does its checks on a worker thread, so await idles the main looper and polls until a
 * value turns up. dialogView finds tagged views in the latest showing dialog. The stored first-run
 * flag and agreement decide whether a run stops at the popup or goes straight to main.
 */
package net.ib.asp.android.kamco.mb.a_intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import net.ib.asp.android.kamco.mb.R;
import net.ib.asp.android.kamco.mb.b_main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.Supplier;

import app.common.PreferenceStore;
import com.telsarix.v3mobileplus.interfaces.V3MobilePlusCtl;
import com.telsarix.v3mobileplus.service.V3MobileService;
import permission.MPermissionActivity;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {
    /**
     * The six runtime permissions the intro asks for; tests either grant them all up front or
     * answer for each in the helper's result array.
     */
    private static final String[] ALL = {Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO,
            Manifest.permission.READ_MEDIA_VIDEO};
    private Application app;

    @Before
    public void setUp() {
        loopback.LoopbackServer.start();
        app = RuntimeEnvironment.getApplication();
        // Runs before every test, so each intro finds an antivirus package; the update test later
        // replaces it with an older one.
        installAntivirus();
    }

    /** The device has the antivirus app (its stand-in), which refuses the app's licence key. */
    public static void installAntivirus() {
        PackageInfo antivirus = new PackageInfo();
        antivirus.packageName = V3MobileService.PACKAGE_NAME;
        // Set to the lowest accepted version, so this install counts as current.
        antivirus.setLongVersionCode(V3MobilePlusCtl.MIN_SERVICE_VERSION);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(antivirus);
    }

    /** Runs the main looper until the intro's worker thread has answered. */
    private static <T> T await(Supplier<T> what) throws InterruptedException {
        // Up to 400 rounds of 10 ms, about four seconds; both null and Boolean.FALSE count as not
        // ready yet.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = what.get();
            if (value != null && !Boolean.FALSE.equals(value)) return value;
            Thread.sleep(10);
        }
        // On timeout the caller gets null, which some tests assert on to show that nothing
        // appeared.
        return null;
    }

    private static View dialogView(String tag) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Null when no dialog was shown or the latest one is dismissed, so a closed popup reads as
        // absent.
        return d != null && d.isShowing() ? d.getWindow().getDecorView().findViewWithTag(tag) : null;
    }

    @Test
    public void firstRunShowsSplashAsksPermissionsChecksVersionAgreesAndOpensMain() throws Exception {
        shadowOf(app).grantPermissions(ALL);
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        View splash = intro.findViewById(R.id.splash_screen);
        // The splash stays hidden until 2000 ms of looper time have passed.
        assertEquals(View.GONE, splash.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(View.VISIBLE, splash.getVisibility());
        // With every permission granted, no helper screen opens and the version check starts from
        // here.
        intro.findViewById(R.id.new_mobile_button).performClick();

        View ok = await(() -> dialogView("ok"));
        assertNotNull("agreement popup after the version check", ok);
        // The version check has stored its answer in the static field before the popup shows.
        assertEquals("N", MainActivity.appVersionInfo);
        // Ticking the box before OK makes the agreement stick; the permission test presses OK
        // unticked and finds nothing stored.
        dialogView("isCheckbox").performClick();
        ok.performClick();
        // Main is started only after a little looper time, so 100 ms is run before reading the
        // started intent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent main = shadowOf(intro).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The agreement is stored as a boolean under the intro's app name.
        assertTrue(new PreferenceStore(app).getBoolean(intro.appName, false));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // Building main with the intro's intent loads its start page into the static web view.
        assertEquals("https://m.client.example/mobile/main.do", shadowOf(MainActivity.mainWebView).getLastLoadedUrl());
        activity.finish();
    }

    @Test
    public void eachDetectedThreatShowsItsAlertAndClosesTheIntro() throws Exception {
        // Detected types 1, 2 and 4 pair by index with the rooting, hooking and virtual notices.
        int[] types = {1, 2, 4};
        int[] notices = {R.string.rooting_notice, R.string.hooking_notice, R.string.virtual_notice};
        for (int i = 0; i < types.length; i++) {
            ActivityController<IntroActivity> controller = Robolectric.buildActivity(IntroActivity.class).setup();
            IntroActivity intro = controller.get();
            // Sends a scan result whose JSON carries the threat type; the intro must answer it
            // with the matching notice in its alert.
            V3MobileService.connect(app).deliverScanResult(0, 1, "{\"description\":\"d\",\"detectedType\":" + types[i]
                    + ",\"reason\":\"r\",\"ruleid\":\"1\"}", 1);
            TextView content = (TextView) await(() -> dialogView("content"));
            assertEquals(app.getString(notices[i]), content.getText().toString());
            // Confirming the alert is what closes the intro.
            dialogView("ok").performClick();
            assertTrue(intro.isFinishing());
            controller.destroy();
        }
    }

    @Test
    public void aVersionCheckThatAnswersLateOpensNothingOnAClosedOrCompromisedIntro() throws Exception {
        shadowOf(app).grantPermissions(ALL);
        // closed before the version check answers: no agreement popup on it
        MainActivity.appVersionInfo = null;
        IntroActivity closed = Robolectric.buildActivity(IntroActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        closed.findViewById(R.id.new_mobile_button).performClick();
        // Finished before the worker answers; the late answer must then put no popup on it.
        closed.finish();
        await(() -> MainActivity.appVersionInfo);
        // The extra wait gives the worker time to post its result before the looper runs 2000 ms.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertNull(dialogView("ok"));

        // agreed before: the main screen is on its way when the root check answers
        app.getSharedPreferences("isFirst", 0).edit().putBoolean("isFirst", true).commit();
        new PreferenceStore(app).putBoolean(app.getString(R.string.app_name), true);
        MainActivity.appVersionInfo = null;
        IntroActivity rooted = Robolectric.buildActivity(IntroActivity.class).setup().get();
        await(() -> MainActivity.appVersionInfo);
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        // The rooting result comes after the version check but before main's delayed start has
        // fired.
        V3MobileService.connect(app).deliverScanResult(0, 1, "{\"description\":\"d\",\"detectedType\":1,\"reason\":\"r\",\"ruleid\":\"1\"}", 1);
        assertNotNull(await(() -> dialogView("content")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // Two more seconds let any pending start of main run, and none happened because of the
        // alert.
        assertNull(shadowOf(rooted).getNextStartedActivity());
    }

    @Test
    public void anAntivirusAppTooOldForTheSdkIsToBeUpdated() throws Exception {
        PackageInfo old = new PackageInfo();
        old.packageName = V3MobileService.PACKAGE_NAME;
        // One below the minimum, so the intro asks for the antivirus app to be updated.
        old.setLongVersionCode(V3MobilePlusCtl.MIN_SERVICE_VERSION - 1);
        shadowOf(app.getPackageManager()).installPackage(old);
        Robolectric.buildActivity(IntroActivity.class).setup();
        TextView content = (TextView) await(() -> dialogView("content"));
        assertEquals(app.getString(R.string.update_v3_notice), content.getText().toString());
    }

    @Test
    public void deniedPermissionsGoOnOnlyForTheOptionalOnes() throws Exception {
        for (String denied : new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA}) {
            // Clearing the first-run flag makes each pass a first run that goes through the
            // permission helper.
            app.getSharedPreferences("isFirst", 0).edit().clear().commit();
            IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
            intro.findViewById(R.id.new_mobile_button).performClick();
            Intent request = shadowOf(intro).getNextStartedActivity();
            assertEquals(MPermissionActivity.class.getName(), request.getComponent().getClassName());
            MPermissionActivity helper = Robolectric.buildActivity(MPermissionActivity.class, request).setup().get();
            int[] results = new int[ALL.length];
            // -1 is PERMISSION_DENIED and 0 PERMISSION_GRANTED, so only the permission under test
            // is refused.
            for (int i = 0; i < ALL.length; i++) results[i] = ALL[i].equals(denied) ? -1 : 0;
            // The results are fed straight to the helper, as if the system had answered its
            // request.
            helper.onRequestPermissionsResult(1, ALL, results);
            assertTrue(helper.isFinishing());
            // A refused audio permission still leads on to the agreement popup, while a refused
            // camera ends in the closing notice.
            if (denied.equals(Manifest.permission.RECORD_AUDIO)) {
                assertNotNull("agreement popup", await(() -> dialogView("isCheckbox")));
                dialogView("ok").performClick(); // not ticked: main opens, the popup comes again next time
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
                assertFalse(new PreferenceStore(app).getBoolean(intro.appName, false));
            } else {
                TextView content = (TextView) await(() -> dialogView("content"));
                // The notice for a refused required permission, compared as literal text.
                assertEquals("필수권한 거절로 앱사용 종료됩니다.", content.getText().toString());
            }
            // Dismissed so the next pass's dialogView does not pick up this dialog.
            ShadowDialog.getLatestDialog().dismiss();
        }
    }

    @Test
    public void laterRunWithStoredAgreementGoesStraightToMainWithWidgetCode() throws Exception {
        shadowOf(app).grantPermissions(ALL);
        app.getSharedPreferences("isFirst", 0).edit().putBoolean("isFirst", true).commit();
        new PreferenceStore(app).putBoolean(app.getString(R.string.app_name), true);
        // The data URI carries widget code 01, which main must receive as EXTRA_WIDGET_TYPE.
        Intent widget = new Intent(app, IntroActivity.class).setData(Uri.parse("01"));
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, widget).setup().get();
        // With the agreement stored, the splash is never shown.
        assertEquals(View.GONE, intro.findViewById(R.id.splash_screen).getVisibility());
        // Each round runs 100 ms of looper time and then looks for a started activity, until main
        // appears.
        Intent main = await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shadowOf(intro).getNextStartedActivity();
        });
        assertEquals("01", main.getStringExtra(MainActivity.EXTRA_WIDGET_TYPE));
        assertNull(dialogView("isCheckbox"));
    }

    @Test
    public void pushStartHandsItsBundleToMain() throws Exception {
        shadowOf(app).grantPermissions(ALL);
        app.getSharedPreferences("isFirst", 0).edit().putBoolean("isFirst", true).commit();
        new PreferenceStore(app).putBoolean(app.getString(R.string.app_name), true);
        Bundle push = new Bundle();
        push.putString("msg", "hello");
        // The push start uses code 05 and passes its bundle under PushObject; main must get the
        // same contents.
        Intent start = new Intent(app, IntroActivity.class).setData(Uri.parse("05")).putExtra("PushObject", push);
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, start).setup().get();
        Intent main = await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shadowOf(intro).getNextStartedActivity();
        });
        assertEquals("hello", main.getBundleExtra("PushObject").getString("msg"));
    }
}
