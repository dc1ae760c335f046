/*
 * Drives the open-auth manager's registration and authentication against the loopback server and
 * checks the codes its listener gets. Each test starts the server, takes the manager singleton and
 * gives the installed package a fresh signing certificate, because Robolectric installs it
 * unsigned. Requests are bundles shaped like the page bridge's. call pumps the main looper until
 * the listener has answered, and ok also demands code 0000. One test swaps stored keys so that the
 * server refuses a signature, and the other checks how fingerprint start-up failures are answered.
 */
package kr.or.alvivik.openauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Date;
import java.util.function.BiConsumer;

import fingerprint.FingerprintAuthenticator;
import loopback.LoopbackServer;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The manager with a PIN (116) against the auth server stand-in: the server's checks behind the bridge's calls (the calls themselves: BioOpenFromMainTest). */
@RunWith(RobolectricTestRunner.class)
public class KFTCBioOpenManagerTest {
    private Context context;
    private KFTCBioOpenManager manager;

    @Before
    public void setUp() throws Exception {
        LoopbackServer.start();
        context = RuntimeEnvironment.getApplication();
        manager = KFTCBioOpenManager.getInstance(context);
        signApp();
    }

    /** The app's signing certificate (appSignData) as an installed app has it: Robolectric installs the package unsigned. */
    public static void signApp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        KeyPair kp = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        X500Name dn = new X500Name("CN=app");
        // Self-signed: the issuer and subject are the same name, the serial is 1, and the
        // certificate is valid for 86400000 ms (one day) from now.
        byte[] cert = new JcaX509v3CertificateBuilder(dn, BigInteger.ONE, new Date(), new Date(System.currentTimeMillis() + 86400000L), dn, kp.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate())).getEncoded();
        // Overwrites the signatures on the package record that the shadow package manager holds,
        // so later package-info reads return this certificate.
        PackageInfo pi = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
        pi.signatures = new Signature[] {new Signature(cert)};
    }

    /** The request bundle that JsBridge builds. */
    static Bundle request(String pin) {
        Bundle b = new Bundle();
        b.putString("DATA_KEY_SITE_CODE", "S001");
        b.putString("DATA_KEY_SVC_CODE", "V01");
        b.putString("DATA_KEY_AUTH_TECH_CODE", "116");
        // The transaction id is the site code S001 followed by sixteen digits, 20 characters in
        // all.
        b.putString("DATA_KEY_TRID", "S00120240101" + "12345678");
        b.putString("DATA_KEY_REG_WAY_CODE", "01");
        b.putString("DATA_KEY_AUTH_TYPE", "2");
        b.putString("DATA_KEY_TRAN_EXIST", "N");
        b.putString("DATA_KEY_FORCE", "N");
        // A null pin leaves DATA_KEY_PIN out entirely, which is how the fingerprint request below
        // is built.
        if (pin != null) b.putByteArray("DATA_KEY_PIN", pin.getBytes());
        return b;
    }

    /** Runs one request and waits for its answer: {resCode, resData}. */
    private static Object[] call(BiConsumer<Bundle, OnCompleteListener> job, Bundle req) throws InterruptedException {
        // answer[0] stays null until the listener runs, and the loop below tests exactly that; the
        // array lets the lambda write the result.
        Object[] answer = new Object[2];
        job.accept(req, (code, data) -> {
            answer[0] = code;
            answer[1] = data;
        });
        // Idles the main looper every 10 ms for up to 30 seconds so answers posted there are
        // delivered; on timeout answer[0] is still null and the assertion fails.
        for (long end = System.currentTimeMillis() + 30000; answer[0] == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no answer", answer[0]);
        return answer;
    }

    private Bundle ok(BiConsumer<Bundle, OnCompleteListener> job, Bundle req) throws InterruptedException {
        Object[] a = call(job, req);
        // The response data is the assertion message, so a code other than 0000 shows what came
        // back.
        assertEquals(String.valueOf(a[1]), "0000", a[0]);
        return (Bundle) a[1];
    }

    @Test
    public void serverRejectsAKeyItDoesNotKnow() throws Exception {
        ok(manager::reqBioOpenReg, request("1234"));
        // another key pair under the same PIN, unknown to the server: its signature fails there
        Bundle other = request("1234");
        // Domains are site, service and tech code joined by underscores, so service V02 registers
        // a second key pair and random value under S001_V02_116.
        other.putString("DATA_KEY_SVC_CODE", "V02");
        ok(manager::reqBioOpenReg, other);
        String dom = "S001_V01_116", dom2 = "S001_V02_116";
        // Keeps V01's public key but stores V02's private key, and then V02's random value, under
        // V01, so authenticating V01 signs with a key the server never saw for it.
        KFTCBioOpenDBManager.writeRsaKeyPair(context, dom, KFTCBioOpenDBManager.readRsaPublicKey(context, dom),
                KFTCBioOpenDBManager.readRsaPrivateKey(context, dom2));
        KFTCBioOpenDBManager.writeRandoemValue(context, dom, KFTCBioOpenDBManager.readRandomValue(context, dom2));

        // The manager reports the server's refusal of that signature as -4422.
        assertEquals("-4422", call(manager::reqBioOpenAuth, request("1234"))[0]);
    }

    @Test
    public void aFingerprintRequestThatCannotStartAnswersItsFailure() throws Exception {
        // a device with a sensor: the authenticator fails while it starts (its hidden service names are blank here)
        ((ShadowFingerprintManager) Shadow.extract(context.getSystemService(FingerprintManager.class))).setIsHardwareDetected(true);
        // Tech code 100 takes the fingerprint path instead of PIN code 116, and the request
        // carries no pin.
        Bundle req = request(null);
        req.putString("DATA_KEY_AUTH_TECH_CODE", "100");
        String[] answer = new String[1];
        manager.reqBioOpenReg(req, (code, data) -> answer[0] = code);
        // The manager starts the fingerprint screen from the application context; building it with
        // that intent runs its start-up, where the authenticator fails.
        Intent finger = shadowOf((Application) context).getNextStartedActivity();
        Robolectric.buildActivity(KFTCBioOpenFingerActivity.class, finger).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The listener gets -4301 once the looper has run the failure through.
        assertEquals("-4301", answer[0]);

        // a device without the fingerprint service: the authenticator answers that, and has no key to give
        ShadowContextImpl base = Shadow.extract(((Application) context).getBaseContext());
        // With the service removed from the base context, the authenticator built next finds no
        // fingerprint manager.
        base.removeSystemService(Context.FINGERPRINT_SERVICE);
        Message[] got = new Message[1];
        FingerprintAuthenticator authenticator = new FingerprintAuthenticator("Open_", context, new Handler(Looper.getMainLooper(), msg -> {
            // Copied with Message.obtain because Android recycles the handled message after the
            // callback returns.
            got[0] = Message.obtain(msg);
            return true;
        }));
        // Idling delivers the message the authenticator posted while it was being constructed.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(got[0]);
        // Without the service no key pair is made, so there is no public key to hand out.
        assertNull(authenticator.getPublicKey());
    }
}
