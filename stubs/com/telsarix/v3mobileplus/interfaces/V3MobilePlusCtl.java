// Stands in for the antivirus vendor's client SDK controller. It finds the separate antivirus app
// (stand-in: com.telsarix.v3mobileplus.service.V3MobileService), hands it the licence key and the
// commands, and passes the app's status and root-check results to the registered listeners.
package com.telsarix.v3mobileplus.interfaces;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.telsarix.v3mobileplus.service.V3MobileService;

import java.util.concurrent.CopyOnWriteArrayList;

public class V3MobilePlusCtl implements V3MobileService.Client {
    public static final int RESULT_OK = V3MobileService.OK;
    public static final int NOT_INSTALLED = 101;
    public static final int LICENSE_REFUSED = V3MobileService.LICENSE_REFUSED;
    public static final int NOT_RUNNING = V3MobileService.NOT_RUNNING;
    public static final int UNKNOWN_COMMAND = 105;
    public static final int NO_MARKET = 106;
    /** the app is installed but disabled: it has to be (re)installed or enabled */
    public static final int INSTALL_NEEDED = 107;
    public static final int UPDATE_NEEDED = 112;
    /** oldest antivirus app version this SDK can talk to */
    public static final long MIN_SERVICE_VERSION = 3;

    private static V3MobilePlusCtl instance;

    private final Context context;
    private final CopyOnWriteArrayList<V3MobilePlusResultListener> resultListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<V3MobilePlusRootCheckResultListener> rootCheckListeners = new CopyOnWriteArrayList<>();
    private OptionsElement options;

    private V3MobilePlusCtl(Context context) {
        this.context = context;
    }

    public static synchronized V3MobilePlusCtl getInstance(Context ctx) {
        Context app = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        if (instance == null || instance.context != app) {
            instance = new V3MobilePlusCtl(app);
        }
        return instance;
    }

    public void registerResultListener(V3MobilePlusResultListener l) {
        resultListeners.addIfAbsent(l);
    }

    public void unRegisterResultListener(V3MobilePlusResultListener l) {
        resultListeners.remove(l);
    }

    public void registerRootCheckResultListener(V3MobilePlusRootCheckResultListener l) {
        rootCheckListeners.addIfAbsent(l);
    }

    public void unRegisterRootCheckResultListener(V3MobilePlusRootCheckResultListener l) {
        rootCheckListeners.remove(l);
    }

    public void setOptionsElements(OptionsElement options) {
        this.options = options;
    }

    /** cmd 1: start, 2: stop, 4: start with the options set before. */
    public int RmCtlV3MobilePlus(int cmd, String licenseKey) {
        int state = serviceState();
        if (state != RESULT_OK) {
            return state;
        }
        V3MobileService service = V3MobileService.connect(context);
        switch (cmd) {
            case 1:
            case 4:
                return service.start(licenseKey, this);
            case 2:
                return service.stop(licenseKey);
            default:
                return UNKNOWN_COMMAND;
        }
    }

    public int startProductMarketInstaller() {
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + V3MobileService.PACKAGE_NAME))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(market);
            return RESULT_OK;
        } catch (ActivityNotFoundException e) {
            return NO_MARKET;
        }
    }

    /** 0 when the check was started; its result comes to the root-check listeners. Scope 0 takes the options' scope. */
    public int startRootcheck(int scope) {
        int state = serviceState();
        if (state != RESULT_OK) {
            return state;
        }
        if (scope == 0 && options != null) {
            scope = options.getRootCheckScope();
        }
        return V3MobileService.connect(context).startRootcheck(scope, this);
    }

    public boolean isV3MobileRunning(String licenseKey) {
        return serviceState() == RESULT_OK && V3MobileService.connect(context).isRunning(licenseKey);
    }

    private int serviceState() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(V3MobileService.PACKAGE_NAME, 0);
            if (info.applicationInfo != null && !info.applicationInfo.enabled) {
                return INSTALL_NEEDED;
            }
            return info.getLongVersionCode() < MIN_SERVICE_VERSION ? UPDATE_NEEDED : RESULT_OK;
        } catch (PackageManager.NameNotFoundException e) {
            return NOT_INSTALLED;
        }
    }

    @Override
    public void onStatus(int status, String message) {
        for (V3MobilePlusResultListener l : resultListeners) {
            l.OnV3MobilePlusStatus(status, message);
            if (status == V3MobileService.STATUS_STARTED) {
                l.OnV3MobilePlusStarted();
            }
        }
    }

    @Override
    public void onScanResult(int integrity, int result, String infoJson, int realtime) {
        for (V3MobilePlusRootCheckResultListener l : rootCheckListeners) {
            l.onScanResult(integrity, result, infoJson, realtime);
        }
    }
}
