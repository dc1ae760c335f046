/*
 * Stand-ins for the certificate servers (area pki-core), every answer computed from the request:
 * - /pki/ca: a small CA/RA. "register" enrolls a user (name, id number) and hands out a reference
 *   number and auth code; "issue"/"reissue" certify a PKCS#10 key with them; "renew" needs a proof
 *   signed by the current key; "revoke" a signed request; "cacert" gives the CA certificate.
 *   Certificates carry the VID extension SHA-256(SHA-256(idn || R)) with R sent by the client.
 * - /xgate: the security gateway (hello -> its certificate, key -> session for an RSA-OAEP
 *   wrapped AES key, echo -> decrypts a block and answers encrypted); /xgate/file: encrypted
 *   upload (stored) and download (of an uploaded file) named in the encrypted query.
 * - /certshare: the certificate-share relay: upload a certificate set for an 8-digit code,
 *   download it once by that code.
 * - /yessign-cert-client*.txt: the trusted-app list and its signature, signed with this server's
 *   own key (so the app's embedded keys refuse it).
 */
package loopback;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.security.KeyFactory;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;

public final class PkiEndpoints {
    public static final String CA_DN = "C=KR,O=Stand-in,CN=CA131000001";
    public static final String POLICY = "1.3.6.1.4.1.55555.2.1";
    private static final SecureRandom RNG = new SecureRandom();
    private static KeyPair caKey, gwKey;
    private static X509Certificate caCert, gwCert;
    /** ref -> {name, idn, code}. */
    private static final Map<String, String[]> REG = new ConcurrentHashMap<>();
    private static final Map<BigInteger, X509Certificate> ISSUED = new ConcurrentHashMap<>();
    public static final Map<BigInteger, Integer> REVOKED = new ConcurrentHashMap<>();
    private static final Map<String, byte[]> SESSIONS = new ConcurrentHashMap<>();
    public static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();
    private static final Map<String, String> SHARE = new ConcurrentHashMap<>();
    private static KeyPair listKey;

    private PkiEndpoints() {
    }

    static synchronized void register(HttpsServer s) {
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(2048);
            caKey = g.generateKeyPair();
            gwKey = g.generateKeyPair();
            listKey = g.generateKeyPair();
            caCert = build(new X500Name(CA_DN), caKey.getPublic(), BigInteger.ONE, 3650, true, null);
            gwCert = build(new X500Name("C=KR,O=Stand-in,CN=gateway.client.example"), gwKey.getPublic(), BigInteger.TWO, 365, false, null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        for (String e : System.getProperty("loopback.enrolled", "").split(",")) {  // "ref:code:name[:idn]", users enrolled at the counter
            String[] u = e.trim().split(":");
            if (u.length >= 3) REG.put(u[0], new String[]{u[2], u.length > 3 ? u[3] : "8001011234567", u[1]});
        }
        s.createContext("/pki/ca", PkiEndpoints::ca);
        s.createContext("/xgate", PkiEndpoints::gateway);
        s.createContext("/certshare", PkiEndpoints::share);
        s.createContext("/yessign-cert-client.txt", ex -> LoopbackServer.reply(ex, 200, "text/plain", trustList()));
        s.createContext("/yessign-cert-client-sig.txt", ex -> {
            try {
                Signature sig = Signature.getInstance("SHA256withRSA");
                sig.initSign(listKey.getPrivate());
                sig.update(trustList());
                LoopbackServer.reply(ex, 200, Base64.getEncoder().encodeToString(sig.sign()));
            } catch (Exception e) {
                LoopbackServer.reply(ex, 500, e.toString());
            }
        });
    }

    /** The list the servers publish: "GW-APP;package;base64(SHA-256(signing certificate))" lines. */
    private static byte[] trustList() {
        return "GW-APP;kr.example.certapp;AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA=\n".getBytes(StandardCharsets.UTF_8);
    }

    private static X509Certificate build(X500Name subject, PublicKey key, BigInteger serial, int days, boolean ca, byte[] vid) throws Exception {
        Date now = new Date(System.currentTimeMillis() - 60000);
        X509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(new X500Name(CA_DN), serial, now,
                new Date(now.getTime() + days * 86400000L), subject, key);
        b.addExtension(Extension.basicConstraints, true, new BasicConstraints(ca));
        b.addExtension(Extension.keyUsage, true, new KeyUsage(ca ? KeyUsage.keyCertSign | KeyUsage.cRLSign
                : KeyUsage.digitalSignature | KeyUsage.nonRepudiation | KeyUsage.keyEncipherment));
        if (!ca) b.addExtension(Extension.certificatePolicies, false, new CertificatePolicies(new PolicyInformation(new ASN1ObjectIdentifier(POLICY))));
        if (vid != null) b.addExtension(new ASN1ObjectIdentifier("1.3.6.1.4.1.55555.1.1"), false, new DEROctetString(vid));
        return new JcaX509CertificateConverter().getCertificate(b.build(new JcaContentSignerBuilder("SHA256withRSA").build(caKey.getPrivate())));
    }

    private static byte[] sha256(byte[]... parts) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        for (byte[] p : parts) md.update(p);
        return md.digest();
    }

    private static byte[] unhex(String h) {
        byte[] b = new byte[h.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(h.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    private static String b64(byte[] b) {
        return Base64.getEncoder().encodeToString(b);
    }

    private static boolean verify(PublicKey key, byte[] data, String sigB64) throws Exception {
        Signature s = Signature.getInstance("SHA256withRSA");
        s.initVerify(key);
        s.update(data);
        return s.verify(Base64.getDecoder().decode(sigB64));
    }

    private static X509Certificate certify(String name, String idn, String csrB64, String vidr) throws Exception {
        return certify(name, csrB64, vidr == null || vidr.isEmpty() ? null : sha256(sha256(idn.getBytes(StandardCharsets.UTF_8), unhex(vidr))));
    }

    private static X509Certificate certify(String name, String csrB64, byte[] vid) throws Exception {
        PKCS10CertificationRequest csr = new PKCS10CertificationRequest(Base64.getDecoder().decode(csrB64));
        RSAPublicKey pub = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(
                new java.security.spec.X509EncodedKeySpec(csr.getSubjectPublicKeyInfo().getEncoded()));
        if (!csr.isSignatureValid(new JcaContentVerifierProviderBuilder().build(csr.getSubjectPublicKeyInfo())))
            throw new IllegalArgumentException("request signature");
        BigInteger serial = new BigInteger(63, RNG);
        X509Certificate c = build(new X500Name("C=KR,O=Stand-in,OU=personal,CN=" + name), pub, serial, 365, false, vid);
        ISSUED.put(serial, c);
        return c;
    }

    private static void revokeAll(String dn) {
        for (X509Certificate c : ISSUED.values())
            if (X500Name.getInstance(c.getSubjectX500Principal().getEncoded()).equals(new X500Name(dn))) REVOKED.putIfAbsent(c.getSerialNumber(), 4);
    }

    private static void ca(HttpExchange ex) throws java.io.IOException {
        Map<String, String> f = LoopbackServer.form(LoopbackServer.body(ex));
        try {
            String op = f.getOrDefault("op", "");
            switch (op) {
                case "cacert":
                    LoopbackServer.reply(ex, 200, b64(caCert.getEncoded()));
                    return;
                case "register": {
                    String ref = String.valueOf(10000000 + RNG.nextInt(90000000)), code = Long.toString(Math.abs(RNG.nextLong()) % 1000000000000L);
                    REG.put(ref, new String[]{f.get("name"), f.get("idn"), code});
                    LoopbackServer.reply(ex, 200, ref + "\t" + code);
                    return;
                }
                case "issue":
                case "reissue": {
                    String[] r = REG.get(f.getOrDefault("ref", ""));
                    if (r == null || !r[2].equals(f.get("code"))) {
                        LoopbackServer.reply(ex, 403, "unknown reference number or auth code");
                        return;
                    }
                    REG.remove(f.get("ref"));
                    if (op.equals("reissue")) revokeAll("C=KR,O=Stand-in,OU=personal,CN=" + r[0]);
                    LoopbackServer.reply(ex, 200, b64(certify(r[0], r[1], f.get("csr"), f.get("vidr")).getEncoded()));
                    return;
                }
                case "renew": {
                    X509Certificate old = (X509Certificate) java.security.cert.CertificateFactory.getInstance("X.509")
                            .generateCertificate(new java.io.ByteArrayInputStream(Base64.getDecoder().decode(f.get("cert"))));
                    X509Certificate known = ISSUED.get(old.getSerialNumber());
                    if (known == null || !known.equals(old) || REVOKED.containsKey(old.getSerialNumber())
                            || !verify(old.getPublicKey(), Base64.getDecoder().decode(f.get("csr")), f.get("sig"))) {
                        LoopbackServer.reply(ex, 403, "certificate unknown, revoked or proof invalid");
                        return;
                    }
                    String name = X500Name.getInstance(old.getSubjectX500Principal().getEncoded()).getRDNs(org.bouncycastle.asn1.x500.style.BCStyle.CN)[0].getFirst().getValue().toString();
                    byte[] oldVid = old.getExtensionValue("1.3.6.1.4.1.55555.1.1");  // the VID stays: same person, same R
                    X509Certificate c = certify(name, f.get("csr"), oldVid == null ? null
                            : org.bouncycastle.asn1.ASN1OctetString.getInstance(org.bouncycastle.asn1.ASN1OctetString.getInstance(oldVid).getOctets()).getOctets());
                    REVOKED.put(old.getSerialNumber(), 4);
                    LoopbackServer.reply(ex, 200, b64(c.getEncoded()));
                    return;
                }
                case "revoke": {
                    BigInteger serial = new BigInteger(f.get("serial"), 16);
                    X509Certificate c = ISSUED.get(serial);
                    String msg = "revoke:" + f.get("serial") + ":" + f.get("reason");
                    if (c == null || !verify(c.getPublicKey(), msg.getBytes(StandardCharsets.UTF_8), f.get("sig"))) {
                        LoopbackServer.reply(ex, 403, "unknown certificate or bad signature");
                        return;
                    }
                    REVOKED.put(serial, Integer.parseInt(f.get("reason")));
                    LoopbackServer.reply(ex, 200, "0");
                    return;
                }
                case "status": {
                    BigInteger serial = new BigInteger(f.get("serial"), 16);
                    LoopbackServer.reply(ex, 200, !ISSUED.containsKey(serial) ? "unknown" : REVOKED.containsKey(serial) ? "revoked" : "good");
                    return;
                }
                default:
                    LoopbackServer.reply(ex, 400, "unknown op");
            }
        } catch (Exception e) {
            LoopbackServer.reply(ex, 400, "bad request: " + e.getMessage());
        }
    }

    /** The gateway's framing (iv || AES-GCM), one definition shared with the client side. */
    private static byte[] seal(byte[] key, byte[] plain) throws Exception {
        return pkistub.Gateway.seal(key, plain);
    }

    private static byte[] open(byte[] key, byte[] sealed) throws Exception {
        return pkistub.Gateway.open(key, sealed);
    }

    /** Decrypts a block token "sid$base64"; the session key is returned in key[0]. */
    public static byte[] openToken(String token, byte[][] key) throws Exception {
        int i = token.indexOf('$');
        byte[] k = SESSIONS.get(token.substring(0, i));
        if (k == null) throw new IllegalArgumentException("no session");
        if (key != null) key[0] = k;
        return open(k, Base64.getDecoder().decode(token.substring(i + 1)));
    }

    private static void gateway(HttpExchange ex) throws java.io.IOException {
        try {
            if (ex.getRequestURI().getPath().startsWith("/xgate/file")) {
                file(ex);
                return;
            }
            Map<String, String> f = LoopbackServer.form(LoopbackServer.body(ex));
            switch (f.getOrDefault("op", "")) {
                case "hello":
                    LoopbackServer.reply(ex, 200, b64(gwCert.getEncoded()));
                    return;
                case "key": {
                    Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
                    rsa.init(Cipher.DECRYPT_MODE, gwKey.getPrivate());
                    String sid = Long.toHexString(RNG.nextLong() & Long.MAX_VALUE);
                    SESSIONS.put(sid, rsa.doFinal(Base64.getDecoder().decode(f.get("key"))));
                    LoopbackServer.reply(ex, 200, sid);
                    return;
                }
                case "echo": {
                    String token = f.get("data");
                    byte[][] k = new byte[1][];
                    byte[] plain = openToken(token, k);
                    String sid = token.substring(0, token.indexOf('$'));
                    LoopbackServer.reply(ex, 200, sid + "$" + b64(seal(k[0], ("echo:" + new String(plain, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8))));
                    return;
                }
                default:
                    LoopbackServer.reply(ex, 400, "unknown op");
            }
        } catch (Exception e) {
            LoopbackServer.reply(ex, 400, "bad request: " + e.getMessage());
        }
    }

    /** Upload (POST, sealed body) stores the file under its name; download (GET) returns it sealed. */
    private static void file(HttpExchange ex) throws Exception {
        String token = LoopbackServer.form(ex.getRequestURI().getRawQuery()).get("q");
        byte[][] k = new byte[1][];
        Map<String, String> q = LoopbackServer.form(new String(openToken(token, k), StandardCharsets.UTF_8));
        String sid = token.substring(0, token.indexOf('$'));
        if ("POST".equals(ex.getRequestMethod())) {
            byte[] data = open(k[0], ex.getRequestBody().readAllBytes());
            String name = q.getOrDefault("filename", java.net.URLDecoder.decode(ex.getRequestHeaders().getFirst("X-File-Name"), "UTF-8"));
            FILES.put(name, data);
            // the gateway's answer to a stored upload, as the SDK's upload screen reads it
            LoopbackServer.reply(ex, 200, sid + "$" + b64(seal(k[0], "OK".getBytes(StandardCharsets.UTF_8))));
        } else {
            byte[] data = FILES.get(q.getOrDefault("filename", ""));
            if (data == null) LoopbackServer.reply(ex, 404, "no such file");
            else LoopbackServer.reply(ex, 200, "application/octet-stream", seal(k[0], data));
        }
    }

    private static void share(HttpExchange ex) throws java.io.IOException {
        Map<String, String> f = LoopbackServer.form(LoopbackServer.body(ex));
        switch (f.getOrDefault("op", "")) {
            case "upload": {
                if (f.getOrDefault("data", "").isEmpty() || f.getOrDefault("pkg", "").isEmpty()) {
                    LoopbackServer.reply(ex, 400, "missing data");
                    return;
                }
                String code = String.format("%08d", RNG.nextInt(100000000));
                SHARE.put(code, f.get("data"));
                LoopbackServer.reply(ex, 200, code);
                return;
            }
            case "download": {
                String data = SHARE.remove(f.getOrDefault("code", ""));
                if (data == null) LoopbackServer.reply(ex, 404, "unknown code");
                else LoopbackServer.reply(ex, 200, data);
                return;
            }
            default:
                LoopbackServer.reply(ex, 400, "unknown op");
        }
    }
}
