/*
 * Asks the release server for its latest version, sending this app's version and "android" as
 * query parameters. It reads a JSON answer and stores the server's apVerify flag in a static field
 * for later steps. It reduces the version comparison to "Y" or "N". Any failure in the request or
 * the parsing is logged and gives null.
 */
package net.ib.asp.android.kamco.mb.a_intro;

import android.content.Context;
import android.net.Uri;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.common.Logger;
import config.AppConfig;

/**
 * The intro's version check against the app server: it tells whether a newer release is out and whether
 * the app-integrity check (AppVerifyTask) is switched on.
 */
public class IntroConfig {
    private static final String TAG = "IntroConfig";
    /** "Y" when the server asks for the app-integrity check. */
    public static String verifyFlag = "N";
    private final Context context;

    public IntroConfig(Context context) {
        this.context = context;
    }

    /**
     * Runs on the intro's worker thread and always returns: "Y" when the server's latest version is newer
     * than this app's, "N" when not, null when the check failed.
     */
    public String checkAppVersion() {
        try {
            String current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            String url = Uri.parse(AppConfig.getReleaseVersionCheckUrl()).buildUpon()
                    .appendQueryParameter("appVer", current).appendQueryParameter("os", "android").build().toString();
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // The five-second limits stop the worker thread from waiting indefinitely on a silent
            // server.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                JSONObject answer = new JSONObject(out.toString("UTF-8"));
                // The flag is set before latestVersion is read, so an answer lacking latestVersion
                // still updates it, though the method then returns null.
                verifyFlag = answer.optString("apVerify", "N");
                return compareVersions(answer.getString("latestVersion"), current) > 0 ? "Y" : "N";
            } finally {
                // The stream is closed by try-with-resources before the connection is released
                // here.
                conn.disconnect();
            }
        } catch (Exception e) {
            Logger.error(TAG, "checkAppVersion Exception : " + e);
            return null;
        }
    }

    /** Compares dotted versions part by part as numbers ("1.10.0" is newer than "1.9.3"). */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            // Missing parts count as 0, so "1.2" equals "1.2.0". A non-numeric part throws
            // NumberFormatException, which checkAppVersion turns into null.
            int p = i < x.length ? Integer.parseInt(x[i].trim()) : 0;
            int q = i < y.length ? Integer.parseInt(y[i].trim()) : 0;
            // The first differing part decides. For example, "2.0" against "1.9.9" stops at 2
            // versus 1 and returns positive.
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }
}
