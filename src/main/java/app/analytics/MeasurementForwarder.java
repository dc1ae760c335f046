/*
 * Wraps a delegate and passes each call straight through to it with the same arguments, adding no
 * logic of its own; setUserProperty always passes true as an extra fourth argument.
 */
package app.analytics;

import android.os.Bundle;

import com.google.android.gms.internal.measurement.f_2;

public class MeasurementForwarder {
    private final f_2 delegate;

    public MeasurementForwarder(f_2 delegate) {
        this.delegate = delegate;
    }

    public void logEvent(String origin, String name, Bundle params) {
        this.delegate.n(origin, name, params);
    }

    public void setUserProperty(String origin, String name, Object value) {
        this.delegate.p(origin, name, value, true);
    }

    public final void setDataCollectionEnabled(boolean enabled) {
        this.delegate.q(enabled);
    }
}
