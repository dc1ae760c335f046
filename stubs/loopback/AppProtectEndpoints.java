/*
 * Stand-in for the app-integrity server (see LoopbackServer): init hands out a fresh challenge; verify
 * takes "challenge;appId;digest;proof" (the SDK's) and answers "VSY:" when the challenge is one it issued
 * (once), the proof is SHA-256 of challenge and digest, and the digest is the one registered for the
 * release (loopback.appDigest); else "VSN:", also when none is registered.
 */
package loopback;

import com.sun.net.httpserver.HttpsServer;

import java.security.SecureRandom;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class AppProtectEndpoints {
    private static final Set<String> challenges = ConcurrentHashMap.newKeySet();

    private AppProtectEndpoints() {
    }

    static void register(HttpsServer s) {
        s.createContext("/appprotect/init", ex -> {
            Map<String, String> f = LoopbackServer.form(LoopbackServer.body(ex));
            if (!"A".equals(f.get("data"))) {
                LoopbackServer.reply(ex, 400, "bad init");
                return;
            }
            byte[] r = new byte[16];
            new SecureRandom().nextBytes(r);
            StringBuilder challenge = new StringBuilder("CH");
            for (byte b : r) challenge.append(String.format("%02x", b));
            challenges.add(challenge.toString());
            LoopbackServer.reply(ex, 200, challenge.toString());
        });
        s.createContext("/appprotect/verify", ex -> {
            String[] parts = LoopbackServer.form(LoopbackServer.body(ex)).getOrDefault("data", "").split(";");
            String registered = System.getProperty("loopback.appDigest", "");
            boolean ok = parts.length == 4 && challenges.remove(parts[0]) && parts[3].equals(proof(parts[0], parts[2]))
                    && !registered.isEmpty() && registered.equals(parts[2]);
            LoopbackServer.reply(ex, 200, ok ? "VSY:" + parts[1] : "VSN:");
        });
    }

    private static String proof(String challenge, String digest) {
        try {
            return net.nshc.ap.AppProtect.proof(challenge, digest);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
