// Stands in for the separate antivirus app (its service, which the vendor SDK controller talks to).
// It has no vendor licence server, so it cannot validate any licence key: it refuses every key and
// its engine never starts. Its root check looks at this device for real (su binaries, build tags,
// root and hooking apps, hooking framework classes, emulator build values). Tests reach the code
// behind the licence by calling runRootCheck / deliverScanResult as the service would.
package com.telsarix.v3mobileplus.service;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

public class V3MobileService {
    public static final String PACKAGE_NAME = "com.telsarix.v3mobileplus.service";
    public static final int OK = 0;
    public static final int LICENSE_REFUSED = 103;
    public static final int NOT_RUNNING = 104;
    public static final int STATUS_STARTED = 1;
    public static final int STATUS_STOPPED = 2;

    /** root-check scope bits; a finding's bit is sent as the result's "realtime" category */
    public static final int SCOPE_SU_BINARY = 0x1, SCOPE_BUILD_TAGS = 0x2, SCOPE_ROOT_APPS = 0x4,
            SCOPE_HOOK_APPS = 0x10, SCOPE_HOOK_CLASSES = 0x20, SCOPE_EMULATOR = 0x400;
    public static final int TYPE_NONE = 0, TYPE_ROOT = 1, TYPE_HOOK = 2, TYPE_VM = 4;

    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su",
            "/system/app/Superuser.apk", "/data/local/xbin/su", "/data/local/bin/su"};
    private static final String[] ROOT_APPS = {"com.topjohnwu.magisk", "eu.chainfire.supersu", "com.noshufou.android.su",
            "com.koushikdutta.superuser"};
    private static final String[] HOOK_APPS = {"de.robv.android.xposed.installer", "org.lsposed.manager",
            "com.saurik.substrate"};
    private static final String[] HOOK_CLASSES = {"de.robv.android.xposed.XposedBridge", "com.saurik.substrate.MS"};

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

    /** The engine takes requests only while it runs under an accepted licence. */
    public int startRootcheck(int scope, Client c) {
        if (runningKey == null) {
            return NOT_RUNNING;
        }
        client = c;
        runRootCheck(scope);
        return OK;
    }

    /** The app's root check: looks at the device within the scope bits and sends the result to the client. */
    public void runRootCheck(int scope) {
        JSONObject info = new JSONObject();
        int category;
        try {
            category = detect(scope, info);
            if (category == 0) {
                info.put("description", "nothing detected").put("detectedType", TYPE_NONE).put("reason", "").put("ruleid", "");
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // integrity: the app-integrity answer of the vendor's server, which this stand-in does not have (0 = intact)
        deliverScanResult(0, category == 0 ? 0 : 1, info.toString(), category);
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

    private int detect(int scope, JSONObject info) throws JSONException {
        if ((scope & SCOPE_SU_BINARY) != 0) {
            for (String path : SU_PATHS) {
                if (new File(path).exists()) {
                    return found(info, SCOPE_SU_BINARY, TYPE_ROOT, "ROOT_SU_BINARY", path);
                }
            }
        }
        if ((scope & SCOPE_BUILD_TAGS) != 0 && Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return found(info, SCOPE_BUILD_TAGS, TYPE_ROOT, "ROOT_TEST_KEYS", Build.TAGS);
        }
        if ((scope & SCOPE_ROOT_APPS) != 0) {
            String pkg = installed(ROOT_APPS);
            if (pkg != null) {
                return found(info, SCOPE_ROOT_APPS, TYPE_ROOT, "ROOT_APP", pkg);
            }
        }
        if ((scope & SCOPE_HOOK_APPS) != 0) {
            String pkg = installed(HOOK_APPS);
            if (pkg != null) {
                return found(info, SCOPE_HOOK_APPS, TYPE_HOOK, "HOOK_APP", pkg);
            }
        }
        if ((scope & SCOPE_HOOK_CLASSES) != 0) {
            for (String cls : HOOK_CLASSES) {
                try {
                    Class.forName(cls, false, ClassLoader.getSystemClassLoader());
                    return found(info, SCOPE_HOOK_CLASSES, TYPE_HOOK, "HOOK_FRAMEWORK", cls);
                } catch (ClassNotFoundException e) {
                    // not loaded: fine
                }
            }
        }
        if ((scope & SCOPE_EMULATOR) != 0) {
            String fp = String.valueOf(Build.FINGERPRINT), hw = String.valueOf(Build.HARDWARE);
            if (fp.startsWith("generic") || fp.contains("emulator") || hw.equals("goldfish") || hw.equals("ranchu")
                    || String.valueOf(Build.PRODUCT).contains("sdk")) {
                return found(info, SCOPE_EMULATOR, TYPE_VM, "VM_BUILD", fp);
            }
        }
        return 0;
    }

    private static int found(JSONObject info, int category, int type, String ruleid, String reason) throws JSONException {
        String what = type == TYPE_ROOT ? "rooting" : type == TYPE_HOOK ? "hooking" : "virtual machine";
        info.put("description", what + " detected").put("detectedType", type).put("reason", reason).put("ruleid", ruleid);
        return category;
    }

    private String installed(String[] packages) {
        PackageManager pm = context.getPackageManager();
        for (String pkg : packages) {
            try {
                pm.getPackageInfo(pkg, 0);
                return pkg;
            } catch (PackageManager.NameNotFoundException e) {
                // not installed
            }
        }
        return null;
    }
}
