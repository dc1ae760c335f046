/*
 * Runs the app-integrity task AppVerifyTask twice from a set-up IntroActivity against a loopback
 * server. In the first run the app's digest is registered, and the test expects the agreement
 * popup with its checkbox. In the second run the app has been re-signed, and the test expects the
 * refusal dialog. registerApp publishes the digest through a system property, awaitDialog pumps
 * the main looper until a dialog is showing, and tearDown undoes the property and the static flag.
 */
package app.verify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import kr.or.alvivik.openauth.KFTCBioOpenManagerTest;
import net.ib.asp.android.kamco.mb.a_intro.IntroActivity;
import net.ib.asp.android.kamco.mb.a_intro.IntroActivityTest;
import net.ib.asp.android.kamco.mb.a_intro.IntroConfig;
import net.nshc.ap.AppProtect;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppVerifyTaskTest {
    @After
    public void tearDown() {
        // System properties and IntroConfig.verifyFlag are process-wide. Without this reset, a
        // registered digest or a "Y" flag would carry over into later tests.
        System.clearProperty("loopback.appDigest");
        IntroConfig.verifyFlag = "N";
    }

    /** The release registers the app as built with the integrity server: its digest (package name, signing certificates; MD5 as AppVerifyTask asks). */
    public static void registerApp() throws Exception {
        // The digest is MD5 over the app as currently signed. The re-signing later in the test is
        // therefore not covered by it.
        System.setProperty("loopback.appDigest", AppProtect.appDigest(RuntimeEnvironment.getApplication(), AppProtect.HashAlgorithm.HASH_MD5));
    }

    private static Dialog awaitDialog() throws InterruptedException {
        // Polls up to 500 times with 10 ms sleeps, roughly five seconds. Each round runs queued
        // main-looper work, so a dialog the task posts there actually gets shown. Returns null if
        // nothing is showing by then.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d.isShowing()) return d;
            Thread.sleep(10);
        }
        return null;
    }

    @Test
    public void intactAppGoesOnToTheAgreementAndAChangedOneIsStopped() throws Exception {
        loopback.LoopbackServer.start();
        IntroActivityTest.installAntivirus();
        KFTCBioOpenManagerTest.signApp();
        registerApp();
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // Switched on only after the activity is set up and just before the task runs. tearDown
        // sets it back to "N".
        IntroConfig.verifyFlag = "Y";
        new AppVerifyTask(intro, 0).execute();
        Dialog agreement = awaitDialog();
        assertNotNull("agreement popup after VSY", agreement.getWindow().getDecorView().findViewWithTag("isCheckbox"));
        agreement.dismiss();

        // The new signature no longer matches the digest registered earlier, so the second run is
        // expected to refuse.
        KFTCBioOpenManagerTest.signApp(); // a changed app, signed with another key
        new AppVerifyTask(intro, 1).execute();
        AlertDialog refused = (AlertDialog) awaitDialog();
        assertEquals("앱이 변경되었거나 변경된 OS(루팅)의 스마트폰에서는 서비스를 이용할 수 없습니다.",
                ((TextView) refused.findViewById(android.R.id.message)).getText().toString());
    }
}
