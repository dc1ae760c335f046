/*
 * Tests the activity that trades certificates with an outside certificate app, and the helper that
 * decides which outside app is trusted. The first test runs the activity against a local loopback
 * server and expects a refusal: it finishes, sends no request and shows the failed-verification
 * message. The second issues a certificate, exports its raw bytes, deletes it, and hands those
 * bytes back as the outside app's answer. It then checks that the original password opens the
 * reimported copy. The third installs a fake package and builds list entries by hand to test
 * matching by package name and signature hash.
 */
package com.nortevia.xecure.yessign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;

import com.nortevia.xecure.core.CoreWrapper;
import com.nortevia.xecure.crypto.CertMgr;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import loopback.LoopbackServer;
import net.ib.asp.android.kamco.mb.c_cert.CertFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The exchange with the outside certificate app: its trusted-app list, fetched from the stand-in server, verifies with no embedded key. */
@RunWith(RobolectricTestRunner.class)
public class YessignTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void importIsRefusedWhenTheTrustedListDoesNotVerify() throws Exception {
        LoopbackServer.start();
        // AsyncTasks run on the calling thread, so the background work started by setup() runs at
        // once instead of waiting on an executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Choice action 1 starts the path that needs the trusted list, and that list fails to
        // verify here.
        ConnectToYessignApp c = Robolectric.buildActivity(ConnectToYessignApp.class,
                new Intent(app, ConnectToYessignApp.class).putExtra("ChoiceAction", 1)).setup().get();
        // The activity can finish after setup() returns, so the test polls for it before
        // asserting.
        CertFixture.waitFor(c::isFinishing);
        assertTrue(c.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
        // Result 3 is what a refused exchange returns, while a successful import in the next test
        // returns 2.
        assertEquals(3, shadowOf(c).getResultIntent().getIntExtra("xecure_smart_result_key", -1));
        // No activity was started for a result, so the outside app was never asked for anything.
        assertNull(shadowOf(c).getNextStartedActivityForResult());
        assertEquals(c.getString(R.string.tal_failed_verify), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void certificateFromTheTrustedAppIsImported() throws Exception {
        String subject = CertFixture.issue("Kang Import", "pass1234!");
        // The raw certificate and key are exported before deletion so they can come back as the
        // outside app's payload.
        byte[] cert = CoreWrapper.getExportRawSignCert(1401, subject);
        byte[] key = CoreWrapper.getExportRawSignKey(1401, subject);
        // Deleting must return 0, so the later password check can pass only if the import stored
        // the certificate again.
        assertEquals(0, CertMgr.getInstance().deleteCertificateWithSubjectDN(1401, 3, subject));
        ConnectToYessignApp c = Robolectric.buildActivity(ConnectToYessignApp.class, new Intent(app, ConnectToYessignApp.class)).setup().get();
        // the trusted app's answer to the "certget" request the verified path starts (request code 1)
        c.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("result", "00").putExtra("cert", cert).putExtra("key", key));
        CertFixture.waitFor(c::isFinishing);
        assertEquals(2, shadowOf(c).getResultIntent().getIntExtra("xecure_smart_result_key", -1));
        // The reimported key still opens with the password it was issued under, so the raw bytes
        // passed through unchanged.
        assertEquals(0, CertMgr.getInstance().verifyPassword(1401, 14, subject, "pass1234!"));
    }

    @Test
    public void onlyAListedPackageWithTheListedSignatureIsTrusted() throws Exception {
        Signature signature = new Signature(new byte[] {1, 2, 3, 4});
        PackageInfo pi = new PackageInfo();
        pi.packageName = "kr.example.certapp";
        pi.signatures = new Signature[] {signature};
        // The signature is four arbitrary bytes, and only its hash matters to the list check.
        shadowOf(app.getPackageManager()).installPackage(pi);
        Intent get = new Intent(Intent.ACTION_VIEW, Uri.parse("yessign-cert-gw://localhost/certget"));
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = pi.packageName;
        ri.activityInfo.name = "kr.example.certapp.Gateway";
        // The certget view intent resolves to this package's gateway activity, so
        // getExplicitIntent has a candidate to filter.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(get, ri);
        // A list entry's third field is the Base64 of the SHA-256 of the signing certificate
        // bytes, computed here the same way.
        String hash = java.util.Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(signature.toByteArray()));

        // A list line reads name;package;hash, and a leading '#' line does not stop the entry
        // below it from being read.
        byte[] listed = ("# trusted\nGW-APP;kr.example.certapp;" + hash + "\n").getBytes(StandardCharsets.UTF_8);
        // With null as the last argument, any listed package may match, and the result names the
        // resolved package.
        assertEquals("kr.example.certapp", YessignApplicationUtil.getExplicitIntent(app, listed, get, null).getPackage());
        assertTrue(YessignApplicationUtil.checkReceivedIntent(app, listed, pi.packageName, get));
        // Same package but a hash that differs from the installed signature's, so nothing is
        // trusted.
        byte[] otherKey = "GW-APP;kr.example.certapp;AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA=\n".getBytes(StandardCharsets.UTF_8);
        assertNull(YessignApplicationUtil.getExplicitIntent(app, otherKey, get, null));
        // Passing a package name that differs from the resolved one yields null even though the
        // list matches.
        assertNull(YessignApplicationUtil.getExplicitIntent(app, listed, get, "kr.example.other"));
    }
}
