/*
 * Checks that AnalyticsManager passes only well-formed calls to the SDK, and only after collection
 * is switched on. A ComponentRuntime with an inline executor carries an AnalyticsDataResult(true)
 * event. The runtime is then initialized, and a mix of good and bad calls follows. Only two lines
 * may reach the "Measurement" log, the second being the tier property.
 */
package app.analytics2;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import app.container.ComponentRuntime;
import core.AnalyticsConfig;
import core.AnalyticsDataResult;
import events.Event;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsManagerTest {
    @Test
    public void validInputReachesTheSdkOnceCollectionIsSwitchedOn() {
        // Runnable::run executes work on the calling thread, so every dispatch and every log line
        // is done before the assertions run.
        ComponentRuntime runtime = new ComponentRuntime(Runnable::run);
        AnalyticsApi api = AnalyticsManager.getInstance(new AnalyticsConfig(true, false),
                RuntimeEnvironment.getApplication(), runtime.getEventBus());
        Bundle params = new Bundle();
        params.putString("method", "pin");
        // Logged before the result event and before initialize; it is expected not to appear among
        // the two log lines.
        api.logEvent("app", "login", params);

        runtime.getEventBus().dispatch(new Event<>(AnalyticsDataResult.class, new AnalyticsDataResult(true)));
        // In ComponentRuntimeTest, events dispatched before initialize wait and are delivered
        // here, so the switch-on reaches the manager at this point.
        runtime.initialize();
        api.logEvent("app", "login", params);
        // A wrong origin, a name starting with a digit and a 101-character property name (all zero
        // chars) are each expected to be dropped.
        api.logEvent("elsewhere", "login", params);
        api.logEvent("app", "9login", params);
        api.setUserProperty("app", "tier", "gold");
        api.setUserProperty("app", new String(new char[101]), "gold");

        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Measurement")) {
            logged.add(item.msg);
        }
        assertEquals(2, logged.size());
        // Index 1 is the property, so it was logged after the one valid event, in call order.
        assertEquals("property app/tier=gold", logged.get(1));
    }
}
