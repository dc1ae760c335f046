/*
 * Stand-in for the servers that the app talks to (version check, app integrity, downloads, the bio-auth
 * server, certificate share, the trusted-app list, the CA and the security gateway). One HTTPS server on
 * port 443 of the address that the stand-in host names resolve to (stubs/hosts, given with
 * -Djdk.net.hosts.file), with the self-signed key stubs/loopback.jks. Each area adds its endpoints in its
 * own class here and registers them in start(); every answer is computed from the request.
 */
package loopback;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class LoopbackServer {
    /** Host name whose address the server binds; every stand-in host resolves to the same one. */
    public static final String HOST = "m.client.example";
    private static HttpsServer server;

    private LoopbackServer() {
    }

    /** Starts the server once per JVM; later calls do nothing. */
    public static synchronized void start() {
        if (server != null) return;
        try {
            String store = System.getProperty("javax.net.ssl.trustStore", "stubs/loopback.jks");
            char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "loopback").toCharArray();
            KeyStore ks = KeyStore.getInstance("JKS");
            try (InputStream in = new FileInputStream(store)) {
                ks.load(in, pass);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            HttpsServer s = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(HOST), 443), 16);
            s.setHttpsConfigurator(new HttpsConfigurator(tls));
            AppEndpoints.register(s);
            PkiEndpoints.register(s);
            AppProtectEndpoints.register(s);
            AuthServerEndpoints.register(s);
            s.start();
            server = s;
        } catch (Exception e) {
            throw new IllegalStateException("loopback server: " + e, e);
        }
    }

    /** The request body as text. */
    public static String body(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ex.getRequestBody().transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    /** Form or query parameters ("a=1&b=2") decoded as UTF-8. */
    public static Map<String, String> form(String text) {
        Map<String, String> m = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) return m;
        for (String pair : text.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    public static void reply(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    public static void reply(HttpExchange ex, int code, String text) throws IOException {
        reply(ex, code, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }
}
