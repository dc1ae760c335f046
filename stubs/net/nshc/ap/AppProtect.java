/*
 * Stand-in for the app-integrity SDK: it answers the integrity server's challenge with a digest of this
 * app's package file and signing certificates, bound to the challenge, as "challenge;appId;digest".
 */
package net.nshc.ap;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public final class AppProtect {
    public enum HashAlgorithm {
        HASH_MD5("MD5"), HASH_SHA256("SHA-256");

        final String jca;

        HashAlgorithm(String jca) {
            this.jca = jca;
        }
    }

    private static Context context;
    private static final AppProtect INSTANCE = new AppProtect();

    public static void setContext(Context c) {
        context = c.getApplicationContext();
    }

    public static AppProtect getInstance() {
        return INSTANCE;
    }

    /** The answer to the server's init response (its challenge) for this app. */
    public String getApVerifyData(String initResponse, String profile, String appId, String reserved, String mac,
            HashAlgorithm algorithm) throws Exception {
        MessageDigest md = MessageDigest.getInstance(algorithm.jca);
        File apk = new File(context.getPackageCodePath());
        if (apk.isFile()) {
            try (InputStream in = new FileInputStream(apk)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) md.update(buf, 0, n);
            }
        }
        Signature[] signatures = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
        if (signatures != null) {
            for (Signature s : signatures) md.update(s.toByteArray());
        }
        md.update((profile + mac + initResponse).getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : md.digest()) hex.append(String.format("%02x", b));
        return initResponse + ";" + appId + ";" + hex;
    }
}
