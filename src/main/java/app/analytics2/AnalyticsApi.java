/*
 * Analytics sink for user properties and named events, each tagged with an origin.
 */
package app.analytics2;

import android.os.Bundle;

public interface AnalyticsApi {
    void setUserProperty(String origin, String name, Object value);

    void logEvent(String origin, String name, Bundle parameters);
}
