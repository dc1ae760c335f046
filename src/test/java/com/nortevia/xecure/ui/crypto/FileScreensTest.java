/*
 * Performs real file round trips through the envelope, de-envelope, upload and download screens,
 * using files it writes under the cache directory. The XecureSmart entry points run in a worker
 * thread through inWorker, because they wait on the screens they start. Meanwhile the test thread
 * fills in those screens, through typePassword and runs, and then collects the worker's result
 * with a ten-second limit. The certificate and PEM test instead starts the screens directly with
 * their extras and reads their blocker result through run.
 */
package com.nortevia.xecure.ui.crypto;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.nortevia.xecure.XecureSmart;
import com.nortevia.xecure.util.BlockerActivityResult;
import com.tnkfactory.ad.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import net.ib.asp.android.kamco.mb.c_cert.CertFixture;
import loopback.LoopbackServer;
import pkistub.Store;

/** The file envelope / de-envelope progress screens, each doing a real round trip on a file made here. */
@RunWith(RobolectricTestRunner.class)
public class FileScreensTest {
    final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Creates the subdirectory if needed. A null text only names the file without creating it, so
     * a screen can write it.
     */
    File file(String dir, String name, String text) throws Exception {
        File d = new File(ctx.getCacheDir(), dir);
        d.mkdirs();
        File f = new File(d, name);
        if (text != null) Files.write(f.toPath(), text.getBytes());
        return f;
    }

    /**
     * Each call gets its own thread, and a FutureTask exposes its return value or exception
     * through get.
     */
    static <T> FutureTask<T> inWorker(Callable<T> call) {
        FutureTask<T> t = new FutureTask<>(call);
        new Thread(t).start();
        return t;
    }

    /**
     * Enters "short" first and expects the screen to stay open. It then enters the real password,
     * which lets the waiting worker continue.
     */
    static void typePassword(String password) throws Exception {
        EnvelopInputPassword p = CertFixture.startedFromApp(EnvelopInputPassword.class);
        ((TextView) p.findViewById(R.id.envelop_img_password)).setText("short");
        p.findViewById(R.id.password_btn_ok).performClick();
        assertFalse(p.isFinishing());
        ((TextView) p.findViewById(R.id.envelop_img_password)).setText(password);
        p.findViewById(R.id.password_btn_ok).performClick();
    }

    /**
     * Waits until the progress screen the worker started has finished by itself.
     */
    static <T extends Activity> void runs(Class<T> screen) throws Exception {
        T a = CertFixture.startedFromApp(screen);
        CertFixture.waitFor(a::isFinishing);
    }

    @Test
    public void passwordEnvelopeAndDeEnvelopeThroughXecureSmart() throws Exception {
        // CertFixture.freshSdk is called first so this run does not depend on SDK state left by
        // earlier tests.
        CertFixture.freshSdk();
        File in = file("plain", "memo.txt", "account 1234"), out = file("sealed", "memo.env", null);
        FutureTask<Integer> env = inWorker(() -> XecureSmart.getInstance().FileEnvelopWithPasswd(in.getPath(), out.getPath()));
        typePassword("secret1234");
        runs(XecureSmartFileEnvelopWithPasswd.class);
        assertEquals(0, (int) env.get(10, TimeUnit.SECONDS));
        // The sealed file must no longer contain the plaintext.
        assertFalse(new String(Files.readAllBytes(out.toPath())).contains("account 1234"));

        // Only the sealed file's path is given. The password comes through the same input screen
        // as for enveloping.
        FutureTask<Integer> dec = inWorker(() -> XecureSmart.getInstance().FileDeEnvelop("", "", out.getPath(), 0, "", 0));
        typePassword("secret1234");
        runs(XecureSmartFileDeenvelopWithPasswd.class);
        assertEquals(0, (int) dec.get(10, TimeUnit.SECONDS));
        // De-enveloping writes memo.txt next to the sealed file, in the sealed directory, not back
        // in plain.
        assertEquals("account 1234", new String(Files.readAllBytes(new File(out.getParentFile(), "memo.txt").toPath())));
    }

    /** Ends the screen started with the extras XecureSmart gives it; its blocker result. */
    BlockerActivityResult run(Class<? extends Activity> screen, Intent i) throws Exception {
        BlockerActivityResult r = CryptoScreensTest.blocker(i);
        Activity a = Robolectric.buildActivity(screen, i).setup().get();
        CertFixture.waitFor(a::isFinishing);
        return r;
    }

    @Test
    public void certificateAndPemEnvelopesOpenWithTheCertificatesKey() throws Exception {
        String subject = CertFixture.issue("Han Envelope", "pass1234!");
        // The MIME encoder breaks the certificate into lines, so the PEM here is multi-line.
        String pem = "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder().encodeToString(Store.cert(1401, subject).getEncoded())
                + "\n-----END CERTIFICATE-----\n";
        File in = file("plain", "pay.txt", "salary 900");
        File[] sealed = {file("sealed", "cert.env", null), file("sealed", "pem.env", null)};
        // One envelope is made to the certificate by media id and subject, and one to the same
        // certificate as PEM. Both must open with the same key.
        assertEquals(Activity.RESULT_OK, run(XecureSmartFileEnvelopWithCert.class, new Intent(ctx, XecureSmartFileEnvelopWithCert.class)
                .putExtra("infile_path_key", in.getPath()).putExtra("outfile_path_key", sealed[0].getPath())
                .putExtra("media_id_list_key", "1401").putExtra("subject_dn_list_key", subject)).getResultCode());
        assertEquals(Activity.RESULT_OK, run(XecureSmartFileEnvelopWithPEM.class, new Intent(ctx, XecureSmartFileEnvelopWithPEM.class)
                .putExtra("infile_path_key", in.getPath()).putExtra("outfile_path_key", sealed[1].getPath())
                .putExtra("pem_data_key", pem).putExtra("pem_file_key", "")).getResultCode());
        for (File s : sealed) {
            File opened = file("opened", s.getName() + ".txt", null);
            Intent open = new Intent(ctx, XecureSmartFileDeenvelopWithCert.class).putExtra("infile_path_key", s.getPath())
                    .putExtra("outfile_path_key", opened.getPath()).putExtra("media_id_key", 1401)
                    .putExtra("subject_dn_key", subject).putExtra("password_key", "wrong-pass1".getBytes());
            // The same intent is reused. A wrong password must end in RESULT_CANCELED; putExtra
            // then replaces only the password, and the retry must succeed and write the plaintext.
            assertEquals(Activity.RESULT_CANCELED, run(XecureSmartFileDeenvelopWithCert.class, open).getResultCode());
            assertEquals(Activity.RESULT_OK, run(XecureSmartFileDeenvelopWithCert.class, open.putExtra("password_key", "pass1234!".getBytes())).getResultCode());
            assertEquals("salary 900", new String(Files.readAllBytes(opened.toPath())));
        }
    }

    @Test
    public void uploadsAFileThenDownloadsItThroughTheGateway() throws Exception {
        CertFixture.freshSdk();
        // Upload and download go through the loopback server that answers for CertFixture.CA.
        LoopbackServer.start();
        String xaddr = "https://" + CertFixture.CA + "/xgate";
        File in = file("plain", "up.txt", "contract"), got = file("got", "down.txt", null);
        FutureTask<String> up = inWorker(() -> XecureSmart.getInstance()
                .FileUpload(xaddr, "/xgate/file", "id=1&filename=up.txt", CertFixture.CA, 443, in.getPath(), ""));
        runs(XecureSmartFileUpload.class);
        // Upload returns the server's "OK", while download returns 0 as an int.
        assertEquals("OK", up.get(10, TimeUnit.SECONDS));
        FutureTask<Integer> down = inWorker(() -> XecureSmart.getInstance()
                .FileDownload(xaddr, "/xgate/file", "id=1", CertFixture.CA, 443, "up.txt", got.getPath()));
        runs(XecureSmartFileDownload.class);
        assertEquals(0, (int) down.get(10, TimeUnit.SECONDS));
        assertEquals("contract", new String(Files.readAllBytes(got.toPath())));
    }
}
