// Stands in for the separate antivirus app (its service, which the vendor SDK controller talks to).
// It has no vendor licence server, so it cannot validate any licence key: it refuses every key and
// its engine (the root check) never starts. Tests reach the code behind the licence by calling
// deliverScanResult as the service would.
package com.telsarix.v3mobileplus.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class V3MobileService {
    public static final String PACKAGE_NAME = "com.telsarix.v3mobileplus.service";
    public static final int OK = 0;
    public static final int LICENSE_REFUSED = 103;
    public static final int NOT_RUNNING = 104;
    public static final int STATUS_STARTED = 1;
    public static final int STATUS_STOPPED = 2;

    /** What the SDK controller receives from the app. */
    public interface Client {
        void onStatus(int status, String message);

        void onScanResult(int integrity, int result, String infoJson, int realtime);
    }

    private static V3MobileService instance;

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private Client client;
    private String runningKey;

    private V3MobileService(Context context) {
        this.context = context;
    }

    /** The app's service as the SDK reaches it (one per application context). */
    public static synchronized V3MobileService connect(Context ctx) {
        Context app = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        if (instance == null || instance.context != app) {
            instance = new V3MobileService(app);
        }
        return instance;
    }

    public int start(String licenseKey, Client c) {
        client = c;
        // A key is valid only if the vendor's licence server says so; there is none here, so no
        // key is accepted and the engine stays stopped.
        runningKey = null;
        deliverStatus(LICENSE_REFUSED, "license key refused: " + licenseKey);
        return LICENSE_REFUSED;
    }

    public int stop(String licenseKey) {
        if (!isRunning(licenseKey)) {
            return NOT_RUNNING;
        }
        runningKey = null;
        deliverStatus(STATUS_STOPPED, "stopped");
        return OK;
    }

    public boolean isRunning(String licenseKey) {
        return runningKey != null && runningKey.equals(licenseKey);
    }

    /** The engine takes requests only while it runs under an accepted licence, and no key is accepted here. */
    public int startRootcheck(int scope, Client c) {
        return NOT_RUNNING;
    }

    /** Sends a scan result to the connected SDK client on the main thread, as the app does. */
    public void deliverScanResult(int integrity, int result, String infoJson, int realtime) {
        main.post(() -> {
            if (client != null) {
                client.onScanResult(integrity, result, infoJson, realtime);
            }
        });
    }

    private void deliverStatus(int status, String message) {
        main.post(() -> {
            if (client != null) {
                client.onStatus(status, message);
            }
        });
    }
}
