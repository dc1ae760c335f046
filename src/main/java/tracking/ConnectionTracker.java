/*
 * A lazily created singleton that wraps Context.bindService with a check that refuses services
 * whose package is in the stopped state, and passes unbinding straight through.
 */
package tracking;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.util.Log;

import java.util.Collections;
import java.util.List;

import util.PackageUtils;

public class ConnectionTracker {

    private static final Object lock = new Object();

    /**
     * Volatile, so the double-checked creation in getInstance shows a fully built instance to
     * other threads.
     */
    private static volatile ConnectionTracker instance;

    /**
     * The four lists below are one and the same empty, immutable list.
     */
    private final List<String> allowedPackages = Collections.EMPTY_LIST;

    private final List<String> allowedServices = allowedPackages;

    private final List<String> ignoredPackages = allowedServices;

    private final List<String> ignoredServices = ignoredPackages;

    private ConnectionTracker() {
    }

    public static ConnectionTracker getInstance() {
        // The unlocked check serves the common case, and the second check under the lock lets only
        // one of two racing threads create the instance.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ConnectionTracker();
                }
            }
        }
        return instance;
    }

    // Refuses to bind when the target service's package is in the stopped state.
    public final boolean bindInternal(Context context, String str, Intent intent, ServiceConnection serviceConnection, int i) {
        ComponentName componentName = intent.getComponent();
        // A null component, as with an implicit intent, skips the stopped-package check and binds
        // directly. Only an explicit target in a stopped package gets false without bindService
        // being called.
        if ((componentName == null ? false : PackageUtils.isPackageStopped(context, componentName.getPackageName())) == false) {
            return context.bindService(intent, serviceConnection, i);
        }
        Log.w("ConnectionTracker", "Attempted to bind to a service in a STOPPED package.");
        return false;
    }

    public boolean bindTracked(Context context, Intent intent, ServiceConnection conn, int fl) {
        return this.bindInternal(context, context.getClass().getName(), intent, conn, fl);
    }

    @SuppressLint({"UntrackedBindService"})
    public void unbindTracked(Context context, ServiceConnection conn) {
        context.unbindService(conn);
    }
}
