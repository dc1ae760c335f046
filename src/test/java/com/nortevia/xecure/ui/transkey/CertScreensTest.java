/*
 * Drives the keypad-bound certificate screens against a certificate issued with the password
 * pass1234! on media 1401. Before each test keypad use is switched on, and after each both static
 * keypad flags go back to false. Screens are built from explicit intents via open() and filled
 * through Keypad. The tests check the result code and extras, then confirm the effect with
 * CertMgr. Most flows type a wrong password first to show that the screen stays open for a retry.
 */
package com.nortevia.xecure.ui.transkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.nortevia.xecure.crypto.CertMgr;
import com.nortevia.xecure.usim.SmartUsimParcelable;
import com.nortevia.xecure.util.EnvironmentConfig;
import com.nortevia.xecure.util.XDetailDataParser;

import kr.or.alvivik.openauth.R;
import net.ib.asp.android.kamco.mb.c_cert.CertFixture;
import net.ib.asp.android.kamco.mb.c_cert.CertManagerPassChange;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The certificate screens on a certificate issued by the CA stand-in (password "pass1234!"). */
@RunWith(RobolectricTestRunner.class)
public class CertScreensTest {
    /**
     * Shared CertMgr singleton, used to check passwords and trees after each screen finishes.
     */
    private final CertMgr cm = CertMgr.getInstance();

    @Before
    public void transKeyBuild() {
        EnvironmentConfig.mMTransKeyUsage = true;
    }

    @After
    public void defaults() {
        EnvironmentConfig.mMTransKeyUsage = false;
        EnvironmentConfig.mMTransKeyEncryptionUsage = false;
    }

    /**
     * Parses media 1401's certificate tree for the given kind and returns the value array of the
     * first entry, the form the screens read from their selected-certificate extras; get(0) throws
     * if the tree is empty.
     */
    private static String[] detail(int kind) {
        return XDetailDataParser.parse(CertMgr.getInstance().getCertTree(1401, 2, 25, 0, "", null), kind, 1401).get(0).getValueArray();
    }

    private static <T extends Activity> T open(Class<T> screen, Intent extras) {
        // Names the component under the app's package so the screen is built from the same kind of
        // intent the app would send.
        return Robolectric.buildActivity(screen, extras.setClassName("net.ib.asp.android.kamco.mb", screen.getName())).setup().get();
    }

    @Test
    public void passwordTabChangesThePasswordAfterAWrongOldOne() throws Exception {
        EnvironmentConfig.mMTransKeyEncryptionUsage = true;
        String subject = CertFixture.issue("Park Change", "pass1234!");
        CertManagerPassChange tab = Robolectric.buildActivity(CertManagerPassChange.class).setup().get();
        ((ListView) tab.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult started = shadowOf(tab).getNextStartedActivityForResult();
        XecureSmartChangePasswordWithTransKey change =
                Robolectric.buildActivity(XecureSmartChangePasswordWithTransKey.class, started.intent).setup().get();
        Keypad.type(change, R.id.current_password_edittext, "wrong999!");
        Keypad.type(change, R.id.sign_cert_password_edittext, "Qw7!mZ9#pK2x");
        Keypad.type(change, R.id.sign_cert_password_check_edittext, "Qw7!mZ9#pK2x");
        // With a wrong current password the screen must not finish, even with both new fields
        // filled.
        assertFalse(change.isFinishing());
        // Only the current password is retyped; the new password fields keep their earlier
        // entries.
        Keypad.type(change, R.id.current_password_edittext, "pass1234!");
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
        // The result extra must be exactly 1; -1 would only mean the extra is missing.
        assertEquals(1, shadowOf(change).getResultIntent().getIntExtra("xecure_smart_cert_mgr_result_key", -1));
        // The new password now verifies for the issued subject, so the change was saved.
        assertEquals(0, cm.verifyPassword(1401, 14, subject, "Qw7!mZ9#pK2x"));
    }

    @Test
    public void signPasswordWindowRetriesInEncryptionMode() throws Exception {
        EnvironmentConfig.mMTransKeyEncryptionUsage = true;
        String subject = CertFixture.issue("Choi Sign", "pass1234!");
        SignCertPasswordWindowWithTransKey s = open(SignCertPasswordWindowWithTransKey.class, new Intent()
                .putExtra("sign_cert_password_media_id_key", 1401)
                .putExtra("sign_cert_password_selected_cert_data_key", detail(3)));
        Keypad.type(s, R.id.digital_id_password_input, "wrong999!");
        // A wrong password must put a message in the top view and keep the window open for another
        // try.
        assertNotEquals("", BlockerScreensTest.top(s));
        assertFalse(s.isFinishing());
        Keypad.type(s, R.id.digital_id_password_input, "pass1234!");
        Intent r = shadowOf(s).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
        // The result carries the password encrypted with a random value, and CertMgr must accept
        // it as the issued certificate's password.
        assertEquals(0, cm.verifyPassword(1401, subject, r.getByteArrayExtra("sign_cert_password_random_value_key"),
                r.getStringExtra("sign_cert_password_encrypted_data_key")));
    }

    @Test
    public void verifyVidChecksOwnerWithPasswordAndVid() throws Exception {
        CertFixture.issue("Jung Owner", "pass1234!");
        Intent in = new Intent().putExtra("xecure_smart_verify_vid_media_id_key", 1401)
                .putExtra("xecure_smart_verify_vid_data_key", detail(0));
        // ok and bad are built from the same intent; only the typed VID differs, in its last
        // digit.
        XecureSmartVerifyVidWithTransKey ok = open(XecureSmartVerifyVidWithTransKey.class, in);
        Keypad.type(ok, R.id.password, "pass1234!");
        Keypad.type(ok, R.id.vid, "8001011234567");
        assertEquals(Activity.RESULT_OK, shadowOf(ok).getResultCode());
        assertEquals(0, shadowOf(ok).getResultIntent().getIntExtra("xecure_smart_cert_mgr_result_key", -1));
        XecureSmartVerifyVidWithTransKey bad = open(XecureSmartVerifyVidWithTransKey.class, in);
        Keypad.type(bad, R.id.password, "pass1234!");
        Keypad.type(bad, R.id.vid, "8001011234568");
        // A VID that does not match finishes with result code 2 rather than RESULT_OK.
        assertEquals(2, shadowOf(bad).getResultCode());
    }

    @Test
    public void moveSavesToTheOtherMediaAfterConfirm() throws Exception {
        String subject = CertFixture.issue("Han Move", "pass1234!");
        XecureSmartMoveCertificateToAppDataWithTransKey m = open(XecureSmartMoveCertificateToAppDataWithTransKey.class, new Intent()
                .putExtra("mSrcMediaID", 1401).putExtra("mDstMediaID", 101)
                .putExtra("sign_cert_password_selected_cert_data_key", detail(0)));
        Keypad.type(m, R.id.password, "wrong999!");
        assertFalse(m.isFinishing());
        Keypad.type(m, R.id.password, "pass1234!");
        // A correct password raises a confirmation alert, and the move runs only after its
        // positive button is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the work posted by the confirmation run before the result is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(m).getResultCode());
        assertEquals(3, shadowOf(m).getResultIntent().getIntExtra("xecure_smart_cert_mgr_result_key", -1));
        // The certificate now verifies on media 101 with the same password.
        assertEquals(0, cm.verifyPassword(101, 14, subject, "pass1234!"));
        // An empty tree from media 1401 shows that the move removed the source copy.
        assertEquals("", cm.getCertTree(1401, 2, 30, 5, "", null));
    }

    @Test
    public void copyToUsimChecksTheSourcePasswordThenTellsThereIsNoUsim() throws Exception {
        CertFixture.issue("Yoon Copy", "pass1234!");
        CopyCertToUsimWithTranskey c = open(CopyCertToUsimWithTranskey.class, new Intent()
                .putExtra("mSrcMediaID", 1401).putExtra("sign_cert_password_selected_cert_data_key", detail(0)));
        Keypad.type(c, R.id.smart_password_edittext, "usim5678!");
        Keypad.type(c, R.id.password_edit_text, "wrong999!");
        assertFalse(c.isFinishing());
        Keypad.type(c, R.id.smart_password_edittext, "usim5678!");
        Keypad.type(c, R.id.password_edit_text, "pass1234!");
        // With both passwords right the copy reaches the USIM step; with no USIM the screen
        // reports it and stays open.
        assertEquals("USIM이 없어 인증서를 복사하지 못했습니다.", BlockerScreensTest.top(c));
        assertFalse(c.isFinishing());
    }

    @Test
    public void usimScreensTakeThePasswordAndAskForMissingInput() {
        // The handle inside the parcelable is null, and the seven-value record fills the parsed
        // certificate extra all three screens read.
        Intent in = new Intent().putExtra("SmartUsim", new SmartUsimParcelable(null)).putExtra("Position", 0)
                .putExtra("parsed_xdetail_data_key", new String[] {"0", "", "CN=usim", "", "", "2030-01-01", "CA"});
        UsimCertDeleteWithTranskey del = open(UsimCertDeleteWithTranskey.class, in);
        del.findViewById(R.id.button_1).performClick();
        // Pressing delete with nothing typed must show the empty-password message.
        assertEquals(del.getString(R.string.password_not_empty), BlockerScreensTest.top(del));
        UsimCertVerifyOwnerWithTranskey owner = open(UsimCertVerifyOwnerWithTranskey.class, in);
        Keypad.type(owner, R.id.smart_password_edittext, "usim5678!");
        owner.findViewById(R.id.confirm_button).performClick();
        // Entering only the USIM password and confirming must report the missing password.
        assertEquals(owner.getString(R.string.smart_verify_password_empty_error_message), BlockerScreensTest.top(owner));
        UsimSignCertPasswordWindowWithTranskey sign = open(UsimSignCertPasswordWindowWithTranskey.class, in);
        Keypad.type(sign, R.id.smart_password_edittext, "usim5678!");
        // An empty top view means the sign window accepted the USIM password without an error,
        // while staying open.
        assertEquals("", BlockerScreensTest.top(sign));
        assertTrue(!sign.isFinishing());
    }
}
