/*
 * Stand-in for the native certificate-share client library behind XCSMobileUpload /
 * XCSMobileDownload: one object per handle that talks to the share relay (HTTPS form requests,
 * see loopback.PkiEndpoints /certshare). The relay URL is the app's AppConfig.getCertShareUrl(),
 * or the URL given with setURLExtension.
 */
package xcsnative;

import com.nortevia.xecurecertshare.client.XCSCertificate;

import org.json.JSONObject;

import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import pkistub.Gateway;

public final class XcsNative {
    private static final class Obj {
        String sso, url, code, vendor = "";
    }

    private static final Map<Long, Obj> OBJECTS = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT = new AtomicLong(1);

    private XcsNative() {
    }

    public static long create(String sso) {
        Obj o = new Obj();
        o.sso = sso == null ? "" : sso;
        long h = NEXT.getAndIncrement();
        OBJECTS.put(h, o);
        return h;
    }

    private static Obj obj(long h) {
        Obj o = OBJECTS.get(h);
        if (o == null) throw new IllegalStateException("released");
        return o;
    }

    private static String url(Obj o) {
        return o.url != null ? o.url : config.AppConfig.getCertShareUrl();
    }

    private static String b64(byte[] b) {
        return b == null ? "" : Base64.getEncoder().encodeToString(b);
    }

    private static byte[] unb64(String s) {
        return s == null || s.isEmpty() ? null : Base64.getDecoder().decode(s);
    }

    /** Sends the set to the relay; 0 and an auth code on success, -1 otherwise. */
    public static int upload(long h, XCSCertificate cert, String packageName) {
        Obj o = obj(h);
        try {
            JSONObject j = new JSONObject();
            j.put("signCert", b64(cert.getSignCert())).put("signKey", b64(cert.getSignKey()))
                    .put("kmCert", b64(cert.getKmCert())).put("kmKey", b64(cert.getKmKey()));
            o.code = Gateway.postForm(url(o), "op", "upload", "pkg", packageName, "sso", o.sso, "vendor", o.vendor, "data", j.toString());
            return o.code.matches("\\d{8}") ? 0 : -1;
        } catch (Exception e) {
            o.code = null;
            return -1;
        }
    }

    /** The set stored under the auth code, or null when the relay has none. */
    public static XCSCertificate download(long h) {
        Obj o = obj(h);
        try {
            JSONObject j = new JSONObject(Gateway.postForm(url(o), "op", "download", "code", o.code, "sso", o.sso));
            XCSCertificate c = new XCSCertificate();
            c.initialize(unb64(j.optString("signCert")), unb64(j.optString("signKey")), unb64(j.optString("kmCert")), unb64(j.optString("kmKey")));
            return c;
        } catch (Exception e) {
            return null;
        }
    }

    public static void setCode(long h, String code) { obj(h).code = code; }

    public static String getCode(long h) { return obj(h).code; }

    public static void setVendor(long h, String v) { obj(h).vendor = v == null ? "" : v; }

    public static void setUrl(long h, String url) { obj(h).url = url; }

    public static void release(long h) { OBJECTS.remove(h); }
}
