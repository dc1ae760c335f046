/*
 * Stand-in for the bio-auth server (https://auth-server.example/<msgType>) that the
 * kr.or.alvivik.openauth messages go to. It keeps the handshake sessions (FIA_SID cookie, nonces),
 * derives the same AES session key as the client (sha256(nonceC + nonceS + sid[4..12]): IV = bytes
 * 0-15, key = bytes 16-31), decrypts the request fields, keeps registrations (site, service,
 * technique, device -> user public key), checks the user's signature (SHA256withRSA/PSS over the hex
 * sha256 of the auth token) with the stored key, counts failures and revokes. Every answer is HTTP 200
 * with {msgType, rspCode} and the fields computed from the request.
 */
package loopback;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.json.JSONObject;

final class AuthServerEndpoints {
    static final int MAX_FAIL = 5;
    private static final HexFormat HEX = HexFormat.of().withUpperCase();
    private static final SecureRandom RANDOM = new SecureRandom();
    /** sid -> {nonceC, nonceS} */
    private static final Map<String, String[]> SESSIONS = new HashMap<>();
    /** site|svc|tech|device -> registration */
    private static final Map<String, Registration> REGISTRATIONS = new HashMap<>();

    private static final class Registration {
        final PublicKey key;
        int failCount;

        Registration(PublicKey key) {
            this.key = key;
        }
    }

    /** A request that the server refuses with a WAS code. */
    private static final class Refused extends Exception {
        final String code;

        Refused(String code) {
            super(code);
            this.code = code;
        }
    }

    private interface Handler {
        JSONObject handle(JSONObject req, String[] session, HttpExchange ex) throws Exception;
    }

    private AuthServerEndpoints() {
    }

    static void register(HttpsServer s) {
        endpoint(s, "reqSSConnect", "rspSSConnect", false, AuthServerEndpoints::connect);
        endpoint(s, "reqFIAReg", "rspFIAReg", true, AuthServerEndpoints::reg);
        endpoint(s, "reqFIAAuth", "rspFIAAuth", true, AuthServerEndpoints::auth);
        endpoint(s, "reqFIARevoke", "rspFIARevoke", true, AuthServerEndpoints::revoke);
    }

    private static void endpoint(HttpsServer s, String reqType, String rspType, boolean needSession, Handler h) {
        s.createContext("/" + reqType, ex -> {
            byte[] out;
            try {
                JSONObject rsp;
                try {
                    rsp = answer(reqType, needSession, h, ex).put("rspCode", "0000");
                } catch (Refused e) {
                    rsp = new JSONObject().put("rspCode", e.code);
                } catch (Exception e) {
                    rsp = new JSONObject().put("rspCode", "1050");
                }
                out = rsp.put("msgType", rspType).toString().getBytes(StandardCharsets.UTF_8);
            } catch (Exception e) {
                throw new java.io.IOException(e);
            }
            LoopbackServer.reply(ex, 200, "application/json", out);
        });
    }

    private static JSONObject answer(String reqType, boolean needSession, Handler h, HttpExchange ex) throws Exception {
        JSONObject req;
        try {
            req = new JSONObject(LoopbackServer.body(ex));
        } catch (Exception e) {
            throw new Refused("1040");
        }
        if (!reqType.equals(req.optString("msgType"))) throw new Refused("1040");
        String[] session = null;
        if (needSession) {
            synchronized (SESSIONS) {
                session = SESSIONS.get(sid(ex.getRequestHeaders().getFirst("Cookie")));
            }
            if (session == null) throw new Refused("3000");
        }
        synchronized (REGISTRATIONS) {
            return h.handle(req, session, ex);
        }
    }

    private static String sid(String cookie) {
        if (cookie == null) return null;
        for (String part : cookie.split(";")) {
            part = part.trim();
            if (part.startsWith("FIA_SID=")) return part.substring(8);
        }
        return null;
    }

    private static JSONObject connect(JSONObject req, String[] unused, HttpExchange ex) throws Exception {
        String org = required(req, "reqOrgCode"), nonceC = required(req, "nonceC");
        String sid = HEX.formatHex(random(8)), nonceS = HEX.formatHex(random(4));
        synchronized (SESSIONS) {
            SESSIONS.put(sid, new String[] {nonceC, nonceS, org, sid});
        }
        ex.getResponseHeaders().add("Set-Cookie", "FIA_SID=" + sid + "; Path=/");
        return new JSONObject().put("nonceS", nonceS);
    }

    private static JSONObject reg(JSONObject req, String[] session, HttpExchange ex) throws Exception {
        String device = decrypt(session, required(req, "deviceId"));
        decrypt(session, required(req, "svcTrId"));
        decrypt(session, required(req, "appSignData"));
        required(req, "regConfToken");
        String pub = decrypt(session, required(req, "userKData"));
        PublicKey key;
        try {
            key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(HexFormat.of().parseHex(pub)));
        } catch (Exception e) {
            throw new Refused("3020");
        }
        String id = id(req, device);
        REGISTRATIONS.put(id, new Registration(key));
        return new JSONObject().put("eNIDCN", HEX.formatHex(sha256(id + "|" + req.getString("regConfToken"))));
    }

    private static JSONObject auth(JSONObject req, String[] session, HttpExchange ex) throws Exception {
        Registration r = verified(req, session);
        return new JSONObject().put("authflurCnt", Integer.toString(r.failCount)).put("centerPubVer", "1");
    }

    private static JSONObject revoke(JSONObject req, String[] session, HttpExchange ex) throws Exception {
        verified(req, session);
        REGISTRATIONS.remove(id(req, decrypt(session, req.getString("deviceId"))));
        return new JSONObject();
    }

    /** The registration whose key signed the request's auth token; failures are counted. */
    private static Registration verified(JSONObject req, String[] session) throws Exception {
        String device = decrypt(session, required(req, "deviceId"));
        decrypt(session, required(req, "appSignData"));
        Registration r = REGISTRATIONS.get(id(req, device));
        if (r == null) throw new Refused("3040");
        if (r.failCount >= MAX_FAIL) throw new Refused("1180");
        boolean ok;
        try {
            Signature v = Signature.getInstance("SHA256withRSA/PSS", new BouncyCastleProvider());
            v.initVerify(r.key);
            v.update(HEX.formatHex(sha256(required(req, "authToken"))).getBytes(StandardCharsets.UTF_8));
            ok = v.verify(HexFormat.of().parseHex(required(req, "userSignData")));
        } catch (Refused e) {
            throw e;
        } catch (Exception e) {
            ok = false;
        }
        if (!ok) {
            r.failCount++;
            throw new Refused("3060");
        }
        r.failCount = 0;
        return r;
    }

    private static String id(JSONObject req, String device) throws Refused {
        return required(req, "reqOrgCode") + "|" + required(req, "svcCode") + "|" + required(req, "authTechCode") + "|" + device;
    }

    private static String required(JSONObject req, String name) throws Refused {
        String v = req.optString(name, "");
        if (v.isEmpty()) throw new Refused("1040");
        return v;
    }

    private static String decrypt(String[] session, String hex) throws Refused {
        try {
            byte[] k = sha256(session[0] + session[1] + session[3].substring(4, 12));
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k, 16, 16, "AES"), new IvParameterSpec(k, 0, 16));
            return new String(c.doFinal(HexFormat.of().parseHex(hex)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new Refused("3030");
        }
    }

    private static byte[] sha256(String s) throws Exception {
        return MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] random(int n) {
        byte[] b = new byte[n];
        RANDOM.nextBytes(b);
        return b;
    }
}
