/*
 * Stand-in for the app-integrity SDK: it answers the integrity server's challenge with this app's digest
 * (package name and signing certificates, in the algorithm asked for) and a proof bound to the challenge
 * (SHA-256 of challenge and digest), as "challenge;appId;digest;proof".
 */
package net.nshc.ap;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HexFormat;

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
        String digest = appDigest(context, algorithm);
        return initResponse + ";" + appId + ";" + digest + ";" + proof(initResponse, digest);
    }

    /** The app's digest: its package name and signing certificates (what a release registers with the server). */
    public static String appDigest(Context c, HashAlgorithm algorithm) throws Exception {
        MessageDigest md = MessageDigest.getInstance(algorithm.jca);
        md.update(c.getPackageName().getBytes(StandardCharsets.UTF_8));
        Signature[] signatures = c.getPackageManager().getPackageInfo(c.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
        if (signatures != null) {
            for (Signature s : signatures) md.update(s.toByteArray());
        }
        return HexFormat.of().formatHex(md.digest());
    }

    /** The proof bound to the challenge, one definition shared with the integrity server's stand-in. */
    public static String proof(String challenge, String digest) throws Exception {
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest((challenge + digest).getBytes(StandardCharsets.UTF_8)));
    }
}
