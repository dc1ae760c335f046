/* Stand-in endpoints of the app's own server (see LoopbackServer). */
package loopback;

import com.sun.net.httpserver.HttpsServer;

final class AppEndpoints {
    private AppEndpoints() {
    }

    static void register(HttpsServer s) {
    }
}
