package com.nortevia.xecure.keypad;

import static com.nortevia.xecurekeypad.KeypadTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.nortevia.xecure.core.CoreWrapper;
import com.nortevia.xecure.core.PkiCoreTest;
import com.nortevia.xecure.crypto.CertMgr;
import com.nortevia.xecure.util.XDetailDataParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;

import kr.or.alvivik.openauth.R;
import loopback.LoopbackServer;
import securekey.SecureInput;

/** The certificate password typed on the secure keypad is checked by the PKI core (certificate login path). */
@RunWith(RobolectricTestRunner.class)
public class SignCertPasswordWindowWithXKTest {
    private Activity window;

    @Before
    public void setUp() throws Exception {
        runTasksInPlace();
        LoopbackServer.start();
        CoreWrapper.load();
        PkiCoreTest.issue("Hong Gildong", "8001011234567", "pass1234!");
        String[] cert = XDetailDataParser.parse(CertMgr.getInstance().getCertTree(1401, 2, 30, 5, "", null), 3, 1401).get(0).getValueArray();
        Intent intent = new Intent()
                .putExtra(SignCertPasswordWindowWithXK.mMediaIDKey, 1401)
                .putExtra(SignCertPasswordWindowWithXK.mSelectedCertDataKey, cert)
                .putExtra(SignCertPasswordWindowWithXK.mCallModeKey, "rollBackData");
        window = Robolectric.buildActivity(SignCertPasswordWindowWithXK.class, intent).setup().get();
    }

    private void typePassword(String letters, boolean withBang) {
        window.findViewById(R.id.passwd_textview).performClick();
        Activity keypad = openStarted(window);
        typeText(keypad, letters);
        if (withBang) {
            type(keypad, "특수문자변경", "!");
        }
        type(keypad, "입력완료");
        window.findViewById(R.id.ok_button).performClick();
        idle();
    }

    @Test
    public void rightPasswordReturnsItEncrypted() {
        typePassword("pass1234", true);
        assertEquals(Activity.RESULT_OK, shadowOf(window).getResultCode());
        Intent result = shadowOf(window).getResultIntent();
        byte[] random = result.getByteArrayExtra(SignCertPasswordWindowWithXK.mRandomValueKey);
        String encrypted = result.getStringExtra(SignCertPasswordWindowWithXK.mEncryptedDataKey);
        assertArrayEquals("pass1234!".getBytes(StandardCharsets.UTF_8), SecureInput.decrypt(random, encrypted));
    }

    @Test
    public void wrongPasswordKeepsTheWindowOpen() {
        typePassword("pass1234", false);
        assertFalse(window.isFinishing());
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
