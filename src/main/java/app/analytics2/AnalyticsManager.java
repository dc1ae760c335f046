/*
 * Keeps one process-wide analytics object that checks user properties and events with
 * EventValidator before handing them to a MeasurementForwarder. getInstance builds the forwarder
 * once, under a class lock. For the default app it also subscribes to AnalyticsDataResult events,
 * so each later result turns data collection on or off. logEvent replaces a null bundle, runs the
 * origin, event and parameter checks in that order, lets EventValidator prepare the bundle, and
 * only then forwards the event. Any failed check drops the call without telling the caller.
 */
package app.analytics2;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.internal.measurement.f_2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import common.Preconditions;

import core.AnalyticsConfig;
import core.AnalyticsDataResult;

import events.EventBus;

import app.analytics.MeasurementForwarder;

import validation.EventValidator;

/**
 * Validates user properties and events and forwards them to the measurement SDK.
 */
public class AnalyticsManager implements AnalyticsApi {
    /**
     * Volatile so the unlocked null test in getInstance sees a fully built instance when another
     * thread published it.
     */
    private static volatile AnalyticsApi instance;
    private final MeasurementForwarder appMeasurement;
    final Map<String, Object> values;

    /**
     * Private, so instances come only from getInstance; a null forwarder fails here at once rather
     * than at the first logged event.
     */
    private AnalyticsManager(MeasurementForwarder appMeasurement) {
        Preconditions.checkNotNull(appMeasurement);
        this.appMeasurement = appMeasurement;
        this.values = new ConcurrentHashMap<String, Object>();
    }

    /**
     * Gets or creates a AnalyticsManager instance.
     *
     * @param analyticsConfig {@link AnalyticsConfig} instance is used to configure AnalyticsManager.
     * @param context         {@link android.content.Context} is used to create the AnalyticsManager instance with
     *                        necessary context.
     * @param eventBus        {@link EventBus} is used to register AnalyticsManager instance to listen to
     *                        AnalyticsDataResult events.
     */
    public static AnalyticsApi getInstance(
            AnalyticsConfig analyticsConfig, Context context, EventBus eventBus) {

        Preconditions.checkNotNull(analyticsConfig);
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(eventBus);
        Preconditions.checkNotNull(context.getApplicationContext());
        // The outer check skips the lock once the instance exists; the inner check stops two
        // racing callers from both building a forwarder.
        if (instance == null) {
            synchronized (AnalyticsManager.class) {
                if (instance == null) {
                    int size = 1;
                    Bundle bundle = new Bundle(size);
                    // Only the default app gets the subscription and the collection default; for
                    // any other config the bundle is passed on empty.
                    if (analyticsConfig.isDefaultApp()) {
                        // Runnable::run handles each event on the thread that publishes it. The
                        // handler takes the same class lock as construction, so a toggle waits for
                        // any build still in progress.
                        eventBus.subscribe(AnalyticsDataResult.class, Runnable::run, event -> {
                            AnalyticsDataResult analyticsDataResult = (AnalyticsDataResult) event.getPayload();
                            boolean dataCollectionEnabled = analyticsDataResult.enabled;
                            synchronized (AnalyticsManager.class) {
                                ((AnalyticsManager) instance).appMeasurement.setDataCollectionEnabled(dataCollectionEnabled);
                            }
                        });
                        // Passed to the forwarder created below as its starting collection
                        // setting; later AnalyticsDataResult events call setDataCollectionEnabled
                        // with their own flag.
                        bundle.putBoolean("dataCollectionDefaultEnabled", analyticsConfig.isDataCollectionDefaultEnabled());
                    }

                    MeasurementForwarder appMeasurement = f_2.b(context, (String) null, (String) null, (String) null, bundle).e();

                    instance = new AnalyticsManager(appMeasurement);
                }
            }
        }

        // Later calls return the first instance; the config, context and bus they pass are only
        // null-checked and otherwise ignored.
        return instance;
    }

    @Override
    public void setUserProperty(String name, String value, Object origin) {
        // Each check returns silently on failure, so a rejected property leaves no trace for the
        // caller.
        if (!EventValidator.isValidOrigin(name)) {
            return;
        }

        if (!EventValidator.isValidUserProperty(name, value)) {
            return;
        }

        appMeasurement.setUserProperty(name, value, origin);
    }

    @Override
    public void logEvent(String origin, String name, Bundle parameters) {
        // A null bundle becomes an empty one, so the validators and the forwarder always receive a
        // bundle.
        if (parameters == null) {
            parameters = new Bundle();
        }

        if (!EventValidator.isValidOrigin(origin)) {
            return;
        }

        if (!EventValidator.isValidEvent(name, parameters)) {
            return;
        }

        if (!EventValidator.areValidParams(origin, name, parameters)) {
            return;
        }

        // Runs only after all three checks pass; it gets the same bundle that is forwarded next,
        // which is the caller's own object unless null was passed.
        EventValidator.prepareParams(origin, name, parameters);

        appMeasurement.logEvent(origin, name, parameters);
    }
}
