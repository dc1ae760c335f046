/*
 * Drives the secure-keypad password screens on certificates issued by CertFixture, using helpers
 * from KeypadTestSupport. Each test builds a screen with the extras its caller would send, types
 * input, presses OK, and checks either the top-view message while the screen stays open or the
 * result once it finishes. The first test goes through BlockerActivityUtil and checks the
 * BlockerActivityResult. The later ones read the screen's own result or the certificate store. The
 * change-password test leaves the certificate on the new password, which the move screen later in
 * the same test depends on.
 */
package com.nortevia.xecure.keypad;

import static com.nortevia.xecurekeypad.KeypadTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.nortevia.xecure.crypto.CertMgr;
import com.nortevia.xecure.usim.SmartUsimParcelable;
import com.nortevia.xecure.util.BlockerActivityResult;
import com.nortevia.xecure.util.BlockerActivityUtil;
import com.nortevia.xecure.util.XDetailDataParser;

import java.nio.charset.StandardCharsets;

import kr.or.alvivik.openauth.R;
import net.ib.asp.android.kamco.mb.c_cert.CertFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The password screens on the secure keypad (default build: normal view, encryption mode), on a certificate from the CA stand-in. */
@RunWith(RobolectricTestRunner.class)
public class KeypadScreensTest {
    private final CertMgr cm = CertMgr.getInstance();

    /**
     * Reads the description text inside a screen's top view. That is where the screens put error
     * and status messages.
     */
    static String top(Activity a, int topView) {
        return ((TextView) a.findViewById(topView).findViewById(R.id.xecure_dialog_top_view_description)).getText().toString();
    }

    /**
     * Clicks the button and then idles, so work the click started has run before anything is
     * checked.
     */
    static void ok(Activity a, int button) {
        a.findViewById(button).performClick();
        idle();
    }

    /**
     * Takes the first record from media 1401's tree as a value array, the form the screens read
     * from their data extras. It needs at least one certificate, because get(0) fails on an empty
     * list; each test therefore issues one first.
     */
    private static String[] detail() {
        return XDetailDataParser.parse(CertMgr.getInstance().getCertTree(1401, 2, 25, 0, "", null), 0, 1401).get(0).getValueArray();
    }

    /**
     * Builds and sets up the screen, pointing the intent's component at the screen class inside
     * the app's package.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent extras) {
        return Robolectric.buildActivity(screen, extras.setClassName("net.ib.asp.android.kamco.mb", screen.getName())).setup().get();
    }

    @Test
    public void inputVidAsksAgainWhenEmptyThenHandsTheBlockerTheNumber() {
        runTasksInPlace();
        Application app = RuntimeEnvironment.getApplication();
        // as XecureSmart.SignDataWithVID starts it
        BlockerActivityResult r = BlockerActivityUtil.startBlockerActivity(app,
                new Intent(app, XecureSmartInputVIDWithXK.class).putExtra("xecure_smart_input_vid_key", "sign me"));
        // Builds the screen from the intent that startBlockerActivity actually started. The extras
        // therefore come from the same path the real caller uses.
        XecureSmartInputVIDWithXK s = Robolectric.buildActivity(XecureSmartInputVIDWithXK.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // Pressing OK with nothing typed must show the empty-credential message and keep the
        // screen open.
        ok(s, R.id.button_ok);
        assertEquals(s.getString(R.string.smkscommon_credential_null_error_msg), top(s, R.id.input_password_top_view));
        assertFalse(s.isFinishing());
        enter(s, R.id.vid_for_keypad, "8001011234567");
        ok(s, R.id.button_ok);
        // The blocker result carries the number as plain ASCII bytes.
        assertEquals(Activity.RESULT_OK, r.getResultCode());
        assertArrayEquals("8001011234567".getBytes(StandardCharsets.US_ASCII), r.getData().getByteArrayExtra("vid_key"));
        // the encrypted form that XecureSmart reads under keypad encryption
        assertArrayEquals("8001011234567".getBytes(StandardCharsets.US_ASCII), securekey.SecureInput.decrypt(
                r.getData().getByteArrayExtra("random_value_key"), r.getData().getStringExtra("encrypted_data_key")));
    }

    @Test
    public void changeVerifyAndMoveCheckThePasswordTypedOnTheKeypad() throws Exception {
        runTasksInPlace();
        String subject = CertFixture.issue("Seo Keypad", "pass1234!");
        // as the certificate manager menu starts them
        XecureSmartVerifyVidWithXK v = open(XecureSmartVerifyVidWithXK.class, new Intent()
                .putExtra("xecure_smart_verify_vid_media_id_key", 1401).putExtra("xecure_smart_verify_vid_data_key", detail()));
        // Both fields must be filled so that only the wrong password stops the check. The screen
        // has to stay open.
        enter(v, R.id.password_text_view, "wrong999!");
        enter(v, R.id.vid_num_text_view, "8001011234567");
        ok(v, R.id.xecure_dialog_ok_button);
        assertFalse(v.isFinishing());
        enter(v, R.id.password_text_view, "pass1234!");
        ok(v, R.id.xecure_dialog_ok_button);
        assertEquals(Activity.RESULT_OK, shadowOf(v).getResultCode());
        // A result key of 0 alongside RESULT_OK is what a successful owner check returns.
        assertEquals(0, shadowOf(v).getResultIntent().getIntExtra("xecure_smart_cert_mgr_result_key", -1));

        XecureSmartChangePasswordWithXK c = open(XecureSmartChangePasswordWithXK.class, new Intent()
                .putExtra("xecure_smart_changepw_media_id_key", 1401).putExtra("xecure_smart_changepw_data_key", detail()));
        // The new password and its confirmation match, so only the wrong old password is being
        // refused here.
        enter(c, R.id.old_certificate_password_edit_text, "wrong999!");
        enter(c, R.id.new_certificate_password_edit_text, "qw7!mz9#pk2x");
        enter(c, R.id.new_certificate_password_confirm_edit_text, "qw7!mz9#pk2x");
        ok(c, R.id.xecure_smart_password_ok_button);
        assertFalse(c.isFinishing());
        enter(c, R.id.old_certificate_password_edit_text, "pass1234!");
        ok(c, R.id.xecure_smart_password_ok_button);
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
        // After the change the certificate verifies with the new password, passed here as a String
        // rather than bytes.
        assertEquals(0, cm.verifyPassword(1401, 14, subject, "qw7!mz9#pk2x"));

        XecureSmartMoveCertificateToAppDataWithXK m = open(XecureSmartMoveCertificateToAppDataWithXK.class, new Intent()
                .putExtra("mSrcMediaID", 1401).putExtra("mDstMediaID", 101)
                .putExtra("sign_cert_password_selected_cert_data_key", detail()));
        // pass1234! is now the old password, so the move screen must refuse it with a non-empty
        // top message.
        enter(m, R.id.passwod_for_keypad, "pass1234!");
        ok(m, R.id.button_ok);
        assertNotEquals("", top(m, R.id.input_password_top_view));
        enter(m, R.id.passwod_for_keypad, "qw7!mz9#pk2x");
        ok(m, R.id.button_ok);
        // The move only completes after the positive button of the confirmation dialog is clicked
        // and the looper idles.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The move is expected to report result 3. The certificate then verifies under media 101
        // with the changed password, and 1401's tree is empty, so it was moved rather than copied.
        assertEquals(3, shadowOf(m).getResultIntent().getIntExtra("xecure_smart_cert_mgr_result_key", -1));
        assertEquals(0, cm.verifyPassword(101, 14, subject, "qw7!mz9#pk2x"));
        assertEquals("", cm.getCertTree(1401, 2, 30, 5, "", null));
    }

    @Test
    public void usimScreensCheckTheirInput() throws Exception {
        runTasksInPlace();
        CertFixture.issue("Lim Usim", "pass1234!");
        CopyCertToUsimWithXK c = open(CopyCertToUsimWithXK.class, new Intent()
                .putExtra("mSrcMediaID", 1401).putExtra("sign_cert_password_selected_cert_data_key", detail()));
        // The USIM password is typed again after the failed try, so the second attempt has both
        // fields filled.
        enter(c, R.id.password_smartUsim, "usim5678!");
        enter(c, R.id.password, "wrong999!");
        ok(c, R.id.ok);
        assertFalse(c.isFinishing());
        enter(c, R.id.password_smartUsim, "usim5678!");
        enter(c, R.id.password, "pass1234!");
        ok(c, R.id.ok);
        // With the right certificate password the copy still fails, because no USIM is present.
        // The screen stays open with that message.
        assertEquals("USIM이 없어 인증서를 복사하지 못했습니다.", top(c, R.id.top_view));
        assertFalse(c.isFinishing());

        // One intent serves all three USIM screens: a SmartUsimParcelable wrapping null, position
        // 0, and a seven-field record.
        Intent in = new Intent().putExtra("SmartUsim", new SmartUsimParcelable(null)).putExtra("Position", 0)
                .putExtra("parsed_xdetail_data_key", new String[] {"0", "", "CN=usim", "", "", "2030-01-01", "CA"});
        UsimCertDeleteWithXK del = open(UsimCertDeleteWithXK.class, in);
        ok(del, R.id.btnOK);
        // Delete and owner check are both expected to end on the same message, read by its raw
        // resource id.
        assertEquals(del.getString(2131624255), top(del, R.id.xtopView1));
        UsimCertVerifyOwnerWithXK owner = open(UsimCertVerifyOwnerWithXK.class, in);
        enter(owner, 2131296617, "usim5678!");
        ok(owner, R.id.btnOK);
        assertEquals(owner.getString(2131624255), top(owner, R.id.xtopView1));
        UsimSignCertPasswordWindowWithXK sign = open(UsimSignCertPasswordWindowWithXK.class, in);
        enter(sign, R.id.FacePWEdit, "usim5678!");
        ok(sign, R.id.btnOK);
        // The USIM sign window leaves its top message empty and stays open.
        assertEquals("", top(sign, R.id.xtopView1));
        assertFalse(sign.isFinishing());
    }
}
