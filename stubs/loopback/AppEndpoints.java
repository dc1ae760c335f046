/*
 * Stand-in endpoints of the app's own server (see LoopbackServer): the release-version check. The server's
 * published release is the system property loopback.latestVersion (default 1.0.0); the app-integrity switch
 * is loopback.apVerify (default N).
 */
package loopback;

import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.util.Map;

final class AppEndpoints {
    private AppEndpoints() {
    }

    static void register(HttpsServer s) {
        s.createContext("/mobile/version", ex -> {
            Map<String, String> q = LoopbackServer.form(ex.getRequestURI().getRawQuery());
            if (!q.containsKey("appVer")) {
                LoopbackServer.reply(ex, 400, "appVer missing");
                return;
            }
            try {
                JSONObject answer = new JSONObject()
                        .put("latestVersion", System.getProperty("loopback.latestVersion", "1.0.0"))
                        .put("apVerify", System.getProperty("loopback.apVerify", "N"))
                        .put("os", q.get("os"));
                LoopbackServer.reply(ex, 200, "application/json", answer.toString().getBytes("UTF-8"));
            } catch (Exception e) {
                LoopbackServer.reply(ex, 500, e.toString());
            }
        });
    }
}
