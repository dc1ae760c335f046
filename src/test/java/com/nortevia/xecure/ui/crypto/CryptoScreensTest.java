/*
 * Starts the SDK's certificate windows with the extras their callers send and checks what they
 * show or return. Screens that answer a blocked caller get a BlockerActivityResult registered
 * through blocker. That result is read directly, while the others are read through their
 * Robolectric shadow. Each test issues its own certificate. The PKCS#11 test restores the software
 * token in a finally block, because a lock would otherwise carry over.
 */
package com.nortevia.xecure.ui.crypto;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.nortevia.xecure.crypto.CertMgr;
import com.nortevia.xecure.util.BlockerActivityResult;
import com.nortevia.xecure.util.XCoreUtil;
import com.nortevia.xecure.util.XDetailDataParser;
import com.tnkfactory.ad.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import net.ib.asp.android.kamco.mb.c_cert.CertFixture;

/** The SDK's certificate windows, each started by the intent its caller sends. */
@RunWith(RobolectricTestRunner.class)
public class CryptoScreensTest {
    final Context ctx = RuntimeEnvironment.getApplication();

    /** A result slot as XecureSmart's blocked thread would wait on. */
    static BlockerActivityResult blocker(Intent i) {
        // Registers the slot in ActivityData.parameters and passes only its id in the intent. The
        // screen is expected to find the slot by that id and fill it.
        BlockerActivityResult r = new BlockerActivityResult();
        // nanoTime keeps the ids distinct. This matters because ActivityData.parameters is shared
        // at class level and would otherwise overwrite a slot from an earlier test.
        String id = "test-" + System.nanoTime();
        ActivityData.parameters.put(id, r);
        i.putExtra("activity_data_param_key", id);
        return r;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void certificateWindowsShowTheCertificateTheyAreGiven() throws Exception {
        CertFixture.issue("Choi Screens", "pass1234!");
        // One record parsed from media 1401's tree, with mode 3, feeds every screen in the table.
        String[] rec = XDetailDataParser.parse(CertMgr.getInstance().getCertTree(1401, 2, 30, 5, "", null), 3, 1401).get(0).getValueArray();
        // Each row gives the screen class, the extra key the screen reads its record from, and the
        // view id where the subject must appear.
        Object[][] screens = {
                {SignCertPasswordWindow.class, "sign_cert_password_selected_cert_data_key", R.id.cn},
                {XecureSmartMoveCertificateToAppData.class, "sign_cert_password_selected_cert_data_key", R.id.cn},
                {XecureLannoTixDetailInfo.class, "parsed_xdetail_data_key", R.id.cn},
                {XecureLannoTixExport.class, "xecure_smart_export_cert_data_key", R.id.list_left_main},
                {CopyCertificate.class, "copy_cert_selected_cert_data_key", R.id.cert_name},
                {XecureSmartVerifyVid.class, "xecure_smart_verify_vid_data_key", R.id.cert_list_item_subject_text_view},
        };
        for (Object[] s : screens) {
            @SuppressWarnings("unchecked") Class<? extends Activity> type = (Class<? extends Activity>) s[0];
            Activity a = Robolectric.buildActivity(type, new Intent(ctx, type).putExtra((String) s[1], rec)).setup().get();
            // The subject's surname must appear in that view. The failure message names the screen
            // that failed.
            assertTrue(type.getSimpleName(), text(a, (Integer) s[2]).contains("Choi"));
        }
    }

    @Test
    public void signPasswordWindowKeepsAWrongPasswordAndReturnsTheRightOne() throws Exception {
        CertFixture.issue("Jung Sign", "pass1234!");
        String[] rec = XDetailDataParser.parse(CertMgr.getInstance().getCertTree(1401, 2, 30, 5, "", null), 3, 1401).get(0).getValueArray();
        Intent i = new Intent(ctx, SignCertPasswordWindow.class).putExtra("sign_cert_password_media_id_key", 1401)
                .putExtra("call_mode_key", "call_mode_sign").putExtra("sign_cert_password_selected_cert_data_key", rec);
        SignCertPasswordWindow w = Robolectric.buildActivity(SignCertPasswordWindow.class, i).setup().get();
        ((TextView) w.findViewById(R.id.password)).setText("wrong-pass1");
        w.findViewById(R.id.ok).performClick();
        // A wrong password must keep the window open instead of returning it.
        assertFalse(w.isFinishing());
        ((TextView) w.findViewById(R.id.password)).setText("pass1234!");
        w.findViewById(R.id.ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(w).getResultCode());
        // The right password comes back to the caller as raw bytes under the password key.
        assertEquals("pass1234!", new String(shadowOf(w).getResultIntent().getByteArrayExtra("sign_cert_password_password_key")));
    }

    @Test
    public void inputVidHandsTheTypedVidToTheBlockedCaller() {
        Intent i = new Intent(ctx, XecureSmartInputVID.class);
        BlockerActivityResult r = blocker(i);
        XecureSmartInputVID a = Robolectric.buildActivity(XecureSmartInputVID.class, i).setup().get();
        // OK with an empty field must keep the screen open and leave the blocker unfilled.
        a.findViewById(R.id.ok).performClick();
        assertFalse(a.isFinishing());
        ((TextView) a.findViewById(R.id.vid)).setText("8001011234567");
        a.findViewById(R.id.ok).performClick();
        assertEquals(Activity.RESULT_OK, r.getResultCode());
        assertEquals("8001011234567", new String(r.getData().getByteArrayExtra("vid_key")));
    }

    @Test
    public void fileSignReportsASignedFileAsDone() throws Exception {
        String subject = CertFixture.issue("Kang File", "pass1234!");
        File in = new File(ctx.getCacheDir(), "doc.txt");
        Files.write(in.toPath(), "contract".getBytes());
        Intent i = new Intent(ctx, XecureSmartFileSign.class).putExtra("infile_path_key", in.getPath())
                .putExtra("out_dir_key", ctx.getCacheDir().getPath()).putExtra("media_id_key", 1401)
                .putExtra("subject_dn_key", subject).putExtra("password_key", "pass1234!".getBytes());
        BlockerActivityResult r = blocker(i);
        XecureSmartFileSign a = Robolectric.buildActivity(XecureSmartFileSign.class, i).setup().get();
        // The screen signs without user input and finishes on its own, so the test only waits for
        // that.
        CertFixture.waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, r.getResultCode());
        // The result carries the path of the signature file written into the cache directory.
        assertTrue(new File(r.getData().getStringExtra("result_key")).isFile());
    }

    @Test
    public void thirdWrongPinLocksTheTokenAndTellsTheBlockedCaller() {
        XCoreUtil core = XCoreUtil.getInstance();
        assertEquals(0, core.loginPKCS11("Nortevia PKCS#11", "token1234"));   // first use sets the PIN
        Intent i = new Intent(ctx, PKCS11Password.class);
        BlockerActivityResult r = blocker(i);
        PKCS11Password a = Robolectric.buildActivity(PKCS11Password.class, i).setup().get();
        try {
            // The PIN was set to token1234, so each of the three tries fails.
            for (int n = 0; n < 3; n++) {
                ((TextView) a.findViewById(R.id.envelop_img_password)).setText("wrong1234");
                a.findViewById(R.id.password_btn_ok).performClick();
            }
            // After the third failure a dialog appears. Confirming it and idling lets the screen
            // report RESULT_TOKEN_LOCKED to the blocked caller.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(PKCS11Password.RESULT_TOKEN_LOCKED, r.getResultCode());
            assertTrue(core.isSoftwareTokenPINLocked());
        } finally {
            // Resetting the software token in finally keeps the lock and PIN out of other tests,
            // even when an assertion fails.
            core.initSoftwareToken();
        }
    }
}
