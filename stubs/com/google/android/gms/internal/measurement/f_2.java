// Stand-in for the analytics (measurement) SDK client: keeps events and user properties in the log
// (tag "Measurement") instead of sending them; collection can be switched off.
package com.google.android.gms.internal.measurement;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import app.analytics.MeasurementForwarder;

public class f_2 {
    private static f_2 instance;
    private final MeasurementForwarder forwarder = new MeasurementForwarder(this);
    private volatile boolean collectionEnabled;

    private f_2(boolean collectionEnabled) {
        this.collectionEnabled = collectionEnabled;
    }

    public static synchronized f_2 b(Context context, String appId, String origin, String name, Bundle settings) {
        if (instance == null) {
            instance = new f_2(settings == null || settings.getBoolean("dataCollectionDefaultEnabled", true));
        }
        return instance;
    }

    public MeasurementForwarder e() {
        return forwarder;
    }

    public void n(String origin, String name, Bundle params) {
        if (collectionEnabled) {
            Log.i("Measurement", "event " + origin + "/" + name + " " + params);
        }
    }

    public void p(String origin, String name, Object value, boolean replace) {
        if (collectionEnabled) {
            Log.i("Measurement", "property " + origin + "/" + name + "=" + value);
        }
    }

    public void q(boolean enabled) {
        collectionEnabled = enabled;
    }
}
