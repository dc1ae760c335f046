/*
 * Exercises three small SDK windows. The first is the sign-text confirmation, started by a signing
 * call that runs on a worker thread. The second is the server certificate error window, started
 * for a result held by a BlockerActivityResult. The third is the PKCS#11 token PIN change. Numeric
 * literals are resource ids used as they stand, and the PIN test always re-initialises the
 * software token in finally.
 */
package com.nortevia.xecure.ui.crypto;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.nortevia.xecure.XecureSmart;
import com.nortevia.xecure.crypto.CertMgr;
import com.nortevia.xecure.util.BlockerActivityResult;
import com.nortevia.xecure.util.XCoreUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import net.ib.asp.android.kamco.mb.c_cert.CertFixture;
import net.ib.asp.android.kamco.mb.c_cert.CertLoginActivity;

/** The SDK's small windows: the sign text confirmation, the server certificate error window and the token PIN change. */
@RunWith(RobolectricTestRunner.class)
public class SmallWindowsTest {
    /**
     * The Robolectric application context, used to aim intents at SDK activities.
     */
    final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Sets a field's text directly, with no keypad; throws ClassCastException if the id is not a
     * TextView.
     */
    static void set(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    @Test
    public void signConfirmationShowsTheTextAndGoesOnToTheCertificateChoice() throws Exception {
        CertFixture.freshSdk();
        // The signing call waits on the windows it starts, so it runs in a worker while the test
        // thread drives those windows.
        FutureTask<JSONObject> sign = FileScreensTest.inWorker(() -> XecureSmart.getInstance()
                .JsonSignDataCMSWithSerial("https://" + CertFixture.CA + "/xgate", "", "", 0, "transfer 100", 1, "", 3, ""));
        SignMessageConfirm confirm = CertFixture.startedFromApp(SignMessageConfirm.class);
        assertEquals("transfer 100", CryptoScreensTest.text(confirm, 2131296280));
        // This button must close the confirmation, after which the certificate choice is started
        // and picked up on the next line.
        confirm.findViewById(2131296676).performClick();
        assertTrue(confirm.isFinishing());
        // Backing out of the certificate choice makes the signing call return null; the 10 second
        // timeout throws instead of hanging if the worker never returns.
        CertFixture.startedFromApp(CertLoginActivity.class).onBackPressed();
        assertNull(sign.get(10, TimeUnit.SECONDS));
    }

    @Test
    public void verifyErrorWindowShowsTheCertificateItsDetailAndContinues() throws Exception {
        CertFixture.issue("Yoo Server", "pass1234!");
        // The certificate tree of media 1401 supplies the certificate the window shows, and it
        // must include the subject issued above.
        Intent i = new Intent(ctx, VerifyErrorWindow.class).putExtra("error_msg_key", "expired")
                .putExtra("cert_info_key", CertMgr.getInstance().getCertTree(1401, 2, 30, 0, "", null));
        // r receives the result the window finishes with once the window below is built from the
        // same intent.
        BlockerActivityResult r = CryptoScreensTest.blocker(i);
        VerifyErrorWindow w = Robolectric.buildActivity(VerifyErrorWindow.class, i).setup().get();
        assertTrue(CryptoScreensTest.text(w, 2131296691).contains("Yoo Server"));
        assertEquals("expired", CryptoScreensTest.text(w, 2131296693));
        w.findViewById(2131296695).performClick();
        assertEquals(XecureLannoTixDetailInfo.class.getName(), shadowOf(w).getNextStartedActivity().getComponent().getClassName());
        w.findViewById(2131296692).performClick();
        assertEquals(Activity.RESULT_OK, r.getResultCode());
        // The continue button must report 0; -1 is only the default for a missing extra.
        assertEquals(0, r.getData().getIntExtra("result_value_key", -1));
    }

    @Test
    public void tokenPinChangeNeedsTheCurrentPin() {
        XCoreUtil core = XCoreUtil.getInstance();
        // loginPKCS11 must return 0 for the starting PIN before the change window is opened.
        assertEquals(0, core.loginPKCS11("Nortevia PKCS#11", "token1234"));
        try {
            PKCS11PasswordChange w = Robolectric.buildActivity(PKCS11PasswordChange.class).setup().get();
            set(w, 2131296569, "wrong1234");
            w.findViewById(2131296676).performClick();
            // A wrong current PIN must clear that field.
            assertEquals("", CryptoScreensTest.text(w, 2131296569));
            set(w, 2131296569, "token1234");
            set(w, 2131296552, "qw7!mz9#pk2x");
            set(w, 2131296551, "qw7!mz9#pk2x");
            w.findViewById(2131296676).performClick();
            // The change asks for confirmation in an alert, and its positive button completes it.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertEquals(Activity.RESULT_OK, shadowOf(w).getResultCode());
            // Logging in with the new PIN shows the token stored it.
            assertEquals(0, core.loginPKCS11("Nortevia PKCS#11", "qw7!mz9#pk2x"));
        } finally {
            // Runs even when an assertion fails, so the changed PIN does not carry into other
            // tests.
            core.initSoftwareToken();
        }
    }
}
