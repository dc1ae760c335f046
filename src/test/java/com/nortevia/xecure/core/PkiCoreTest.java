/*
 * Drives the certificate core through its managers on a certificate that CertFixture issues before
 * each test. Passwords go in either as plain bytes or in keypad form through enc, which is always
 * paired with the same RANDOM bytes. The tests cover CMS signing and verifying, envelopes
 * addressed by certificate, PEM or password, renewal and revocation checked against
 * PkiEndpoints.REVOKED, block encryption echoed by the gateway, and the file classes writing into
 * the app cache directory. Each test re-issues its subject, so state left by renewal or revocation
 * does not reach the next test.
 */
package com.nortevia.xecure.core;

import static org.junit.Assert.*;

import com.nortevia.xecure.crypto.BlockMgr;
import com.nortevia.xecure.crypto.CMPMgr;
import com.nortevia.xecure.crypto.CertMgr;
import com.nortevia.xecure.crypto.SignEnvelopMgr;
import com.nortevia.xecure.crypto.XSFileDeEnvelope;
import com.nortevia.xecure.crypto.XSFileDownload;
import com.nortevia.xecure.crypto.XSFileEnvelope;
import com.nortevia.xecure.crypto.XSFileSign;
import com.nortevia.xecure.crypto.XSFileUpload;
import com.nortevia.xecure.util.XCoreUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import loopback.PkiEndpoints;
import net.ib.asp.android.kamco.mb.c_cert.CertFixture;
import pkistub.Gateway;
import securekey.SecureInput;

/** The certificate core through its managers: signing, envelopes, renewal and revocation, gateway, files. */
@RunWith(RobolectricTestRunner.class)
public class PkiCoreTest {
    /**
     * CA is the host that renewal, revocation and file transfer contact on port 443. XADDR is the
     * gateway URL under that host.
     */
    public static final String CA = "m.client.example", XADDR = "https://m.client.example/xgate";
    public static final byte[] RANDOM = "0123456789abcdefghij".getBytes(StandardCharsets.UTF_8);
    final CertMgr cm = CertMgr.getInstance();
    final SignEnvelopMgr sem = new SignEnvelopMgr();
    String subject;

    /**
     * Produces a password in the form the keypad hands over: SecureInput encryption keyed by
     * RANDOM. The calls that take it also take RANDOM alongside it.
     */
    public static String enc(String s) {
        return SecureInput.encrypt(RANDOM, s.getBytes(StandardCharsets.UTF_8));
    }

    @Before
    public void setUp() throws Exception {
        // Issues a fresh certificate with password pass1234! and keeps its subject DN, which every
        // test uses to pick that certificate.
        subject = CertFixture.issue("Hong Gildong", "pass1234!");
    }

    @Test
    public void issuedCertificateSignsWithKeypadPasswordAndRefusesWrongOne() {
        // The tree must be non-empty before signing, so the issued certificate is visible to the
        // core.
        assertFalse(cm.getCertTree(1401, 2, 30, 5, "", null).isEmpty());
        String signed = sem.signDataCMS(1, XADDR, 1401, subject, RANDOM, enc("pass1234!"), "amount=1000", 0x200);
        // Verifying returns the signed content itself, so equality proves the round trip.
        assertEquals("amount=1000", sem.verifySignedData(signed, 0, ""));
        assertEquals(0, cm.verifyCert(1401, 3, subject, 0));

        // A wrong keypad password makes signing return null rather than throw. The reason has to
        // be read afterwards from XCoreUtil's last error code.
        assertNull(sem.signDataCMS(1, XADDR, 1401, subject, RANDOM, enc("wrong"), "amount=1000", 0x200));
        assertEquals(CoreWrapper.ERR_PASSWORD, new XCoreUtil().lastErrCode());
    }

    @Test
    public void envelopesWithCertificatePemAndPassword() throws Exception {
        String env = sem.envelopeDataWithCert("secret", 0, "1401", subject);
        int[] type = new int[1];
        String[] serial = new String[1];
        // The type and serial come back through one-element arrays used as out-parameters. Type 1
        // is what a certificate envelope reports.
        sem.getEnvelopeTypeAndCertSerial(env, type, serial);
        assertEquals(1, type[0]);
        assertEquals("secret", sem.deEnvelopeDataWithCert(env, 1401, subject, "pass1234!".getBytes()));

        cm.exportRawCert(1401, subject);
        // The raw signing certificate is wrapped by hand as a single-line PEM. Enveloping to that
        // PEM must still open with the stored certificate's key and password.
        String pem = "-----BEGIN CERTIFICATE-----\n" + java.util.Base64.getEncoder().encodeToString(cm.getExportRawSignCert()) + "\n-----END CERTIFICATE-----";
        assertEquals("hw", sem.deEnvelopeDataWithCert(sem.envelopeDataWithPEM("hw", 1, pem), 1401, subject, "pass1234!".getBytes()));

        String penv = sem.envelopeDataWithPasswd("memo", 0, "pw".getBytes());
        assertEquals("memo", sem.deEnvelopeDataWithPasswd(penv, "pw".getBytes()));
        // A wrong password gives an empty string rather than null or an exception.
        assertEquals("", sem.deEnvelopeDataWithPasswd(penv, "nope".getBytes()));
    }

    @Test
    public void renewsAndRevokesAtTheCa() {
        // Field 6 of the tab-separated tree line is taken as the certificate serial in hex, the
        // same form the revocation lookup below parses with radix 16.
        String oldSerial = cm.getCertTree(1401, 2, 30, 5, "", null).split("\t")[6];
        // Renewal takes the old and new passwords in keypad form and returns 0 on success.
        // Afterwards only the new password verifies, and the tree shows a different serial.
        assertEquals(0, new CMPMgr().renewCertificateEx(443, CA, subject, 1401, 0, RANDOM, enc("pass1234!"), enc("newpass99!"), 0));
        assertEquals(0, cm.verifyPassword(1401, 14, subject, "newpass99!".getBytes()));
        assertNotEquals(oldSerial, cm.getCertTree(1401, 2, 30, 5, "", null).split("\t")[6]);
        // Renewal is expected to revoke the old certificate at the CA, keyed by its serial as a
        // BigInteger.
        assertTrue(PkiEndpoints.REVOKED.containsKey(new java.math.BigInteger(oldSerial, 16)));

        assertEquals(0, new CMPMgr().RevokeCertificate(443, CA, subject, 1401, 1, 2, 0, RANDOM, enc("newpass99!")));
        // Once revoked, the certificate drops out of the tree, which comes back empty.
        assertEquals("", cm.getCertTree(1401, 2, 30, 5, "", null));
    }

    @Test
    public void blockEncryptionThroughTheGateway() throws Exception {
        BlockMgr bm = BlockMgr.getInstance();
        String token = bm.blockEncEx(1, XADDR, "/", "a=1&b=2", "", "");
        // The token is posted to the gateway's echo operation. The reply must decrypt to the
        // original query prefixed with "echo:", so both the outgoing encryption and the return
        // decryption are checked.
        String answer = Gateway.postForm(XADDR, "op", "echo", "data", token);
        assertEquals("echo:a=1&b=2", bm.blockDecEx(answer, XADDR, ""));
        // Only the length is checked; the digest value itself is not pinned.
        assertEquals(44, bm.hashData("x", 2).length());
    }

    @Test
    public void fileEnvelopeSignUploadAndDownload() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File in = new File(dir, "doc.txt"), env = new File(dir, "doc.env"), out = new File(dir, "doc.out");
        Files.write(in.toPath(), "contract".getBytes());
        // File envelope and de-envelope both return 0 on success. The output must match the input
        // text byte for byte.
        assertEquals(0, new XSFileEnvelope(7).envelopeFileWithCert(in.getPath(), env.getPath(), "1401", subject));
        assertEquals(0, new XSFileDeEnvelope(7).deenvelopeFileWithCert(env.getPath(), out.getPath(), 1401, subject, "pass1234!".getBytes()));
        assertEquals("contract", new String(Files.readAllBytes(out.toPath())));
        // fileSign returns the path of the signature it wrote into dir. Its contents verify like
        // any CMS string, yielding the file text.
        String sig = new XSFileSign(7).fileSign(0, XADDR, in.getPath(), dir.getPath(), 1401, subject, "pass1234!".getBytes());
        assertEquals("contract", sem.verifySignedData(new String(Files.readAllBytes(new File(sig).toPath())), 0, ""));

        // One encrypted query, built for the file path with GET, serves both transfers. Its
        // filename up.txt is the name the download then asks for.
        String q = BlockMgr.getInstance().blockEncEx(7, XADDR, "/xgate/file", "id=1&filename=up.txt", "GET", "");
        assertEquals("OK", new XSFileUpload(7).uploadFile(XADDR, "/xgate/file", "", CA, 443, in.getPath(), q, 0));
        File got = new File(dir, "got.txt");
        // Download reports success as the string "0", while upload answers "OK".
        assertEquals("0", new XSFileDownload(7).downloadFile(XADDR, "/xgate/file", "", CA, 443, "up.txt", got.getPath(), q, 0));
        assertEquals("contract", new String(Files.readAllBytes(got.toPath())));
    }
}
