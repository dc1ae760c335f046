/*
 * Part of the stand-in for the native PKI core: the client side of the security gateway
 * (session key agreed with the gateway's certificate, block encryption, file transfer) and the
 * HTTPS calls to the CA stand-in. The server side is stubs/loopback/PkiEndpoints.
 */
package pkistub;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class Gateway {
    public static final class Session {
        public String xaddr, serverSid, clientRDN = "";
        public int clientMedia = 1401;
        public byte[] key;
        public X509Certificate serverCert;
    }

    public static final Map<String, Session> SESSIONS = new LinkedHashMap<>();
    private static final SecureRandom RNG = new SecureRandom();

    private Gateway() {
    }

    public static String url(String addr) {
        return addr.startsWith("http://") || addr.startsWith("https://") ? addr : "https://" + addr;
    }

    public static String form(String... kv) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            if (sb.length() > 0) sb.append('&');
            sb.append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1] == null ? "" : kv[i + 1], StandardCharsets.UTF_8));
        }
        return sb.toString();
    }

    /** POSTs a body and returns the answer; throws on an HTTP error. */
    public static byte[] post(String url, String contentType, byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(5000);
        c.setReadTimeout(15000);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", contentType);
            try (OutputStream o = c.getOutputStream()) {
                o.write(body);
            }
        }
        int code = c.getResponseCode();
        InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) in.transferTo(out);
        if (code >= 400) throw new IllegalStateException("HTTP " + code + ": " + out.toString(StandardCharsets.UTF_8));
        return out.toByteArray();
    }

    public static String postForm(String url, String... kv) throws Exception {
        return new String(post(url, "application/x-www-form-urlencoded", form(kv).getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8).trim();
    }

    /** The session with the gateway at xaddr; the first call fetches its certificate and sends it a fresh key. */
    public static synchronized Session session(String xaddr) throws Exception {
        Session s = SESSIONS.get(xaddr);
        if (s != null) return s;
        String url = url(xaddr);
        X509Certificate cert = Store.parseCert(Base64.getDecoder().decode(postForm(url, "op", "hello")));
        cert.checkValidity();
        byte[] key = new byte[32];
        RNG.nextBytes(key);
        Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, cert.getPublicKey());
        s = new Session();
        s.xaddr = xaddr;
        s.key = key;
        s.serverCert = cert;
        s.serverSid = postForm(url, "op", "key", "key", Base64.getEncoder().encodeToString(rsa.doFinal(key)));
        SESSIONS.put(xaddr, s);
        return s;
    }

    public static byte[] seal(byte[] key, byte[] plain) throws Exception {
        byte[] iv = new byte[12];
        RNG.nextBytes(iv);
        Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
        byte[] ct = c.doFinal(plain);
        byte[] out = Arrays.copyOf(iv, 12 + ct.length);
        System.arraycopy(ct, 0, out, 12, ct.length);
        return out;
    }

    public static byte[] open(byte[] key, byte[] sealed) throws Exception {
        Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, sealed, 0, 12));
        return c.doFinal(sealed, 12, sealed.length - 12);
    }

    /** Token form of block-encrypted data: "serverSid$base64(iv || AES-GCM ciphertext)". */
    public static String token(Session s, byte[] plain) throws Exception {
        return s.serverSid + "$" + Base64.getEncoder().encodeToString(seal(s.key, plain));
    }

    public static byte[] untoken(Session s, String token) throws Exception {
        String t = token.trim();
        int i = t.indexOf('$');
        return open(s.key, Base64.getDecoder().decode(i < 0 ? t : t.substring(i + 1)));
    }
}
