/*
 * Runs the page's certificate flows end to end. It covers issuing and reissuing with a password
 * typed on the secure keypad, the login through the page bridge, signing and adding a signer,
 * opening an enveloped file and signing a file. Each SDK call blocks on its own thread, as on the
 * WebView's bridge thread, while the test drives the screens it opens and then waits for the task.
 * withCertificatePassword holds the shared path: pick the first certificate, type its password,
 * hand the window's result back to the list, then wait for any follow-up screens. Most tests call
 * runTasksInPlace first.
 */
package net.ib.asp.android.kamco.mb.c_cert;

import static com.nortevia.xecurekeypad.KeypadTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.nortevia.xecure.XecureSmart;
import com.nortevia.xecure.crypto.CertMgr;
import com.nortevia.xecure.crypto.XSFileEnvelope;
import com.nortevia.xecure.keypad.RequestCertificateWithXK;
import com.nortevia.xecure.keypad.SignCertPasswordWindowWithXK;
import com.nortevia.xecure.ui.crypto.CMPProgressDialog;
import com.nortevia.xecure.ui.crypto.XecureSmartFileDeenvelopWithCert;
import com.nortevia.xecure.ui.crypto.XecureSmartFileSign;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import kr.or.alvivik.openauth.R;
import net.ib.asp.android.kamco.mb.b_main.JsBridge;
import pkistub.Gateway;

/**
 * The page's certificates: issued through XecureSmart.RequestCertificate, and the login JsBridge.certLogin -> XecureSmart.JsonSignDataCMS on a worker thread ->
 * CertLoginActivity -> password window (secure keypad) -> the signed JSON to the page.
 */
@RunWith(RobolectricTestRunner.class)
public class CertLoginTest {
    /**
     * The start of the URL the bridge loads to answer callback id cb1; the JSON follows as a
     * single-quoted literal.
     */
    static final String CALLBACK = "javascript:nos.native.callback('cb1','";

    @Test
    public void pageRequestsACertificateWithTheNewPasswordTypedOnTheKeypad() throws Exception {
        runTasksInPlace();
        WebView page = CertFixture.mainPage();
        // what the page has from the bank's registration at the CA
        String[] reg = Gateway.postForm("https://" + CertFixture.CA + "/pki/ca", "op", "register", "name", "Kim Issue", "idn", "8001011234567").split("\t");
        XecureSmart sdk = (XecureSmart) shadowOf(page).getJavascriptInterface("XecureSmart");
        FutureTask<Integer> request = new FutureTask<>(() -> sdk.RequestCertificate(443, CertFixture.CA, reg[0], reg[1], 0));
        // The call waits on the password window and the progress screen, so it cannot run on the
        // test thread that drives them.
        new Thread(request).start();   // the WebView's JavaBridge thread
        RequestCertificateWithXK window = CertFixture.startedFromApp(RequestCertificateWithXK.class);
        enter(window, R.id.passwd_textview, "qwer1234!@");
        enter(window, R.id.request_cert_passwd_confirm_textview, "qwer1234!@");
        window.findViewById(R.id.request_cert_ok).performClick();
        CertFixture.startedFromApp(CMPProgressDialog.class);
        // Polls until the request returns, which happens only after the progress screen has
        // finished.
        CertFixture.waitFor(request::isDone);   // the progress screen finishes on the main thread

        assertEquals(0, (int) request.get());
        assertTrue(CertMgr.getInstance().getCertTree(1401, 2, 30, 5, "", null).contains("Kim Issue"));
    }

    @Test
    public void pageGetsTheSignedLoginOnceTheRightPasswordIsTypedOnTheKeypad() throws Exception {
        runTasksInPlace();
        WebView page = CertFixture.mainPage();
        CertFixture.issue("Hong Gildong", "pass1234!");
        ((JsBridge) shadowOf(page).getJavascriptInterface("smartOnbid")).certLogin("cb1");
        CertLoginActivity login = CertFixture.startedFromApp(CertLoginActivity.class);
        // Row 0 is the one certificate issued in this test.
        login.getListView().performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult pw = shadowOf(login).getNextStartedActivityForResult();
        Activity window = Robolectric.buildActivity(SignCertPasswordWindowWithXK.class, pw.intent).setup().get();

        // The letters without the '!' the certificate was issued with, so verification fails and
        // an error dialog appears.
        typePassword(window, "pass1234");   // wrong: refused, the window stays
        assertFalse(window.isFinishing());
        ShadowDialog.getLatestDialog().dismiss();
        // The extra keys add the '!' and complete the issued password, so the window finishes with
        // a result.
        typePassword(window, "pass1234", "특수문자변경", "!");
        // The window was built apart from the list, so its result is passed to the list by hand.
        shadowOf(login).receiveResult(pw.intent, shadowOf(window).getResultCode(), shadowOf(window).getResultIntent());

        CertFixture.waitFor(() -> shadowOf(page).getLastLoadedUrl().startsWith(CALLBACK));
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith(CALLBACK) && url.endsWith("')"));
        // the page's JS engine reads the \\uXXXX escapes of the literal
        String literal = url.substring(CALLBACK.length(), url.length() - 2);
        // Wrapping the literal in double quotes lets JSONTokener undo the escapes, and the
        // unescaped string is then parsed as an object.
        JSONObject signed = new JSONObject((String) new JSONTokener('"' + literal + '"').nextValue());
        assertTrue(signed.getString("hashCd").length() > 1000);   // a CMS signature with the certificate
        assertTrue(signed.getString("subject").contains("Gildong"));
        assertFalse(signed.getString("serial").isEmpty());
    }

    /** Runs the page's call on its bridge thread, picks the first certificate, types its password "pass1234!" on the keypad, then runs the screens that the call opens next. */
    @SafeVarargs
    static <T> T withCertificatePassword(java.util.concurrent.Callable<T> call, Class<? extends Activity>... then) throws Exception {
        // Runs on its own thread because the call blocks until the screens driven below have run.
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        CertLoginActivity login = CertFixture.startedFromApp(CertLoginActivity.class);
        login.getListView().performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult pw = shadowOf(login).getNextStartedActivityForResult();
        Activity window = Robolectric.buildActivity(SignCertPasswordWindowWithXK.class, pw.intent).setup().get();
        typePassword(window, "pass1234", "특수문자변경", "!");
        shadowOf(login).receiveResult(pw.intent, shadowOf(window).getResultCode(), shadowOf(window).getResultIntent());
        // Each follow-up screen is awaited in the order given, until it finishes on its own.
        for (Class<? extends Activity> screen : then) {
            Activity next = CertFixture.startedFromApp(screen);
            CertFixture.waitFor(next::isFinishing);
        }
        CertFixture.waitFor(task::isDone);
        // After the task reports done, its result is read with a ten-second cap.
        return task.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void signWithVidSerialSignsWithThePasswordTypedOnTheKeypad() throws Exception {
        runTasksInPlace();
        CertFixture.freshSdk();
        CertFixture.issue("Kim Vid", "pass1234!");
        // option 8: the page gives no id number window
        String signed = withCertificatePassword(() -> XecureSmart.getInstance().SignDataWithVID_Serial(CertFixture.CA, "", "", 0, "transfer 100", "", 8, "", 0));

        // The result is Base64 CMS carrying the content; its first certificate must verify the
        // first signer.
        CMSSignedData cms = new CMSSignedData(java.util.Base64.getDecoder().decode(signed));
        assertEquals("transfer 100", new String((byte[]) cms.getSignedContent().getContent()));
        X509CertificateHolder cert = (X509CertificateHolder) cms.getCertificates().getMatches(null).iterator().next();
        assertTrue(cms.getSignerInfos().iterator().next().verify(new JcaSimpleSignerInfoVerifierBuilder().build(cert)));
    }

    @Test
    public void underKeypadEncryptionTheCertificatesPasswordAddsASignerAndOpensAndSignsFiles() throws Exception {
        runTasksInPlace();
        CertFixture.freshSdk();
        String subject = CertFixture.issue("Kim Add", "pass1234!");
        XecureSmart sdk = XecureSmart.getInstance();
        String signed = withCertificatePassword(() -> sdk.SignDataWithVID_Serial(CertFixture.CA, "", "", 0, "signed", "", 8, "", 0));
        // Adds a second signer to the first signature with the same certificate, giving two signer
        // infos.
        String added = withCertificatePassword(() -> sdk.SignDataAdd(CertFixture.CA, "", signed, 0, "", 0));
        assertEquals(2, new CMSSignedData(java.util.Base64.getDecoder().decode(added)).getSignerInfos().size());

        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "files");
        // The envelope goes into its own folder, and opening it writes memo.txt beside it.
        File in = new File(dir, "plain/memo.txt"), sealed = new File(dir, "sealed/memo.env");
        in.getParentFile().mkdirs();
        sealed.getParentFile().mkdirs();
        Files.write(in.toPath(), "account 1234".getBytes());
        // Enveloping uses only the certificate on media 1401, without a screen; only opening it
        // needs the password.
        assertEquals(0, new XSFileEnvelope(7).envelopeFileWithCert(in.getPath(), sealed.getPath(), "1401", subject));
        // Opening answers 0 once its deenvelop screen has finished.
        assertEquals(0, (int) withCertificatePassword(() -> sdk.FileDeEnvelop(CertFixture.CA, "", sealed.getPath(), 0, "", 0),
                XecureSmartFileDeenvelopWithCert.class));
        assertEquals("account 1234", new String(Files.readAllBytes(new File(sealed.getParentFile(), "memo.txt").toPath())));
        // Signs into dir and answers the path of the written signature file.
        String signature = withCertificatePassword(() -> sdk.FileSign(CertFixture.CA, "", in.getPath(), dir.getPath(), 0, "", "", 1401, "", 0),
                XecureSmartFileSign.class);
        assertTrue(signature, new File(signature).length() > 0);
    }

    /**
     * Types the new password asdf5678!@ twice on the request window and returns the SDK's answer.
     */
    static int reissue(XecureSmart sdk, String ref, String code) throws Exception {
        FutureTask<Integer> reissue = new FutureTask<>(() -> sdk.ReissueCertificate(443, CertFixture.CA, ref, code, 0));
        new Thread(reissue).start();
        RequestCertificateWithXK window = CertFixture.startedFromApp(RequestCertificateWithXK.class);
        enter(window, R.id.passwd_textview, "asdf5678!@");
        enter(window, R.id.request_cert_passwd_confirm_textview, "asdf5678!@");
        window.findViewById(R.id.request_cert_ok).performClick();
        CertFixture.startedFromApp(CMPProgressDialog.class);
        CertFixture.waitFor(reissue::isDone);
        return reissue.get();
    }

    @Test
    public void reissueTakesTheNewPasswordOnTheKeypadAfterAMistypedAuthCode() throws Exception {
        runTasksInPlace();
        CertFixture.freshSdk();
        String subject = CertFixture.issue("Kim Reissue", "pass1234!");
        XecureSmart sdk = XecureSmart.getInstance();
        // Item 6 is read before and after reissue and must change.
        String oldSerial = sdk.GetCertInfo(subject, 1401, 6);
        String[] reg = Gateway.postForm("https://" + CertFixture.CA + "/pki/ca", "op", "register", "name", "Kim Reissue", "idn", "8001011234567").split("\t");

        // A wrong twelve-digit code makes reissue answer -1.
        assertEquals(-1, reissue(sdk, reg[0], "000000000000"));
        assertEquals(0, reissue(sdk, reg[0], reg[1]));
        assertNotEquals(oldSerial, sdk.GetCertInfo(subject, 1401, 6));
        // The reissued certificate now accepts the new password through the plain-text check with
        // option 14.
        assertEquals(0, CertMgr.getInstance().verifyPassword(1401, 14, subject, "asdf5678!@"));
        // A subject that was never issued is reported as absent.
        assertFalse(sdk.HasCertificate("cn=Nobody,ou=personal,o=Stand-in,c=KR"));
    }

    static void typePassword(Activity window, String letters, String... more) {
        // Clicking the password field opens the keypad screen that openStarted builds.
        window.findViewById(R.id.passwd_textview).performClick();
        Activity keypad = openStarted(window);
        typeText(keypad, letters);
        type(keypad, more);
        // The finishing key hands the typed text back to the window before OK is pressed.
        type(keypad, "입력완료");
        window.findViewById(R.id.ok_button).performClick();
        // Idles so the window's password check and result are processed before the caller looks.
        idle();
    }

    @Test
    public void withoutCertificatesShowsTheHintAndCancelCallsNothingBack() throws Exception {
        CertFixture.freshSdk();
        // as JsBridge.certLogin runs it; the bridge calls the page back only for a non-null answer
        FutureTask<JSONObject> sign = new FutureTask<>(() -> XecureSmart.getInstance()
                .JsonSignDataCMS("https://" + CertFixture.CA + "/xgate", "", null, 0, "", 3, ""));
        new Thread(sign).start();
        CertLoginActivity login = CertFixture.startedFromApp(CertLoginActivity.class);
        // With no certificates the list area is hidden and the hint area is shown.
        assertEquals(View.GONE, login.findViewById(R.id.linearLayout2).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.linearLayout1).getVisibility());

        // Back cancels the login, and the SDK call then answers null, so the bridge calls nothing
        // back.
        login.onBackPressed();
        assertTrue(login.isFinishing());
        assertNull(sign.get(10, TimeUnit.SECONDS));
    }
}
