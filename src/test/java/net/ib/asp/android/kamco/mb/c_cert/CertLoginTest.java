package net.ib.asp.android.kamco.mb.c_cert;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.nortevia.xecure.XecureSmart;
import com.nortevia.xecure.keypad.SignCertPasswordWindowWithXK;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.nio.charset.StandardCharsets;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import kr.or.alvivik.openauth.R;
import securekey.SecureInput;

/**
 * The page's certificate login as JsBridge.certLogin runs it: XecureSmart.JsonSignDataCMS on a worker thread ->
 * CertLoginActivity -> password window -> the signed JSON back to that thread.
 */
@RunWith(RobolectricTestRunner.class)
public class CertLoginTest {
    static final byte[] RANDOM = "0123456789abcdefghij".getBytes(StandardCharsets.UTF_8);

    /** Starts the sign on a worker thread the way JsBridge.signDocument(cb, null) does (sign server: the gateway stand-in). */
    static FutureTask<JSONObject> certLogin() throws Exception {
        CertFixture.freshSdk();
        FutureTask<JSONObject> sign = new FutureTask<>(() -> XecureSmart.getInstance()
                .JsonSignDataCMS("https://" + CertFixture.CA + "/xgate", "", null, 0, "", 3, ""));
        new Thread(sign).start();
        return sign;
    }

    /** Logs in, answers the password window with the password, gives what the caller gets back. */
    static JSONObject login(String password) throws Exception {
        FutureTask<JSONObject> sign = certLogin();
        CertLoginActivity login = CertFixture.startedFromApp(CertLoginActivity.class);
        assertEquals(View.VISIBLE, login.findViewById(R.id.linearLayout2).getVisibility());

        login.getListView().performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult pw = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(SignCertPasswordWindowWithXK.class.getName(), pw.intent.getComponent().getClassName());
        // what the keypad password window hands back (encrypted keypad mode)
        Intent typed = new Intent().putExtra("sign_cert_password_random_value_key", RANDOM)
                .putExtra("sign_cert_password_encrypted_data_key", SecureInput.encrypt(RANDOM, password.getBytes(StandardCharsets.UTF_8)));
        shadowOf(login).receiveResult(pw.intent, Activity.RESULT_OK, typed);
        assertTrue(login.isFinishing());
        return sign.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void signsWithTheRightPasswordAndNotWithAWrongOne() throws Exception {
        CertFixture.issue("Hong Gildong", "pass1234!");
        JSONObject signed = login("pass1234!");
        assertTrue(signed.getString("hashCd").length() > 1000);   // a CMS signature with the certificate
        assertTrue(signed.getString("subject").contains("Gildong"));

        assertEquals("", login("wrong-pass").optString("hashCd"));
    }

    @Test
    public void withoutCertificatesShowsTheHintAndCancelCallsNothingBack() throws Exception {
        FutureTask<JSONObject> sign = certLogin();
        CertLoginActivity login = CertFixture.startedFromApp(CertLoginActivity.class);
        assertEquals(View.GONE, login.findViewById(R.id.linearLayout2).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.linearLayout1).getVisibility());

        login.onBackPressed();
        assertTrue(login.isFinishing());
        assertNull(sign.get(10, TimeUnit.SECONDS));   // JsBridge then calls nothing back
    }
}
