/*
 * Stand-in endpoints of the app's own server (see LoopbackServer): the release-version check and file
 * downloads. The server's published release is the system property loopback.latestVersion (default 1.0.0);
 * the app-integrity switch is loopback.apVerify (default N).
 */
package loopback;

import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.util.Map;

final class AppEndpoints {
    private AppEndpoints() {
    }

    static void register(HttpsServer s) {
        // a download: the named file, its content made from the request (name and query)
        s.createContext("/download/", ex -> {
            String name = ex.getRequestURI().getPath().substring("/download/".length());
            if (name.isEmpty()) {
                LoopbackServer.reply(ex, 404, "no file named");
                return;
            }
            ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=" + name);
            String text = "file " + name + " for " + ex.getRequestHeaders().getFirst("Host")
                    + (ex.getRequestURI().getQuery() != null ? "?" + ex.getRequestURI().getQuery() : "") + "\n";
            LoopbackServer.reply(ex, 200, "application/octet-stream", text.getBytes("UTF-8"));
        });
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
