/*
 * Checks OMSPatternActivity in launch mode 7: drawing a pattern finishes the screen, and so does
 * back. Each screen is built from an intent with a 16-byte salt and site and service codes. The
 * helper then waits until the pad's node views are laid out.
 */
package app.pattern3;

import static app.pattern3.PatternTestSupport.draw;
import static app.pattern3.PatternTestSupport.ready;
import static app.pattern3.PatternTestSupport.waitFor;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.alvivik.mobile.authenticator.R;
import org.alvivik.mobile.authenticator.ui.activity.OMSPatternActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OtherPatternScreensTest {
    @Before
    public void setUp() {
        // Built only for its side effects: key store, phone-state permission and device id are
        // ready before any screen opens.
        new PatternTestSupport();
    }

    private static <T extends Activity> T lookup(Class<T> screen) {
        // The salt is the 16 ASCII bytes of the digit string; useMode "open" matches what the
        // other pattern tests pass.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("launchMode", 7)
                .putExtra("authKeySalt", "0123456789012345".getBytes())
                .putExtra("organCode", "site03").putExtra("svcCode", "svc03").putExtra("useMode", "open");
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        waitFor(() -> ready(activity.findViewById(R.id.pattern)));
        return activity;
    }

    @Test
    public void omsScreenFinishesAfterALookupAndOnBack() {
        OMSPatternActivity screen = lookup(OMSPatternActivity.class);
        // Four nodes in row-by-row numbering; the screen is expected to finish on its own once the
        // stroke is taken.
        draw(screen.findViewById(R.id.pattern), 2, 4, 6, 8);
        waitFor(screen::isFinishing);

        OMSPatternActivity other = lookup(OMSPatternActivity.class);
        // onBackPressed is expected to finish the screen at once, so no wait is needed.
        other.onBackPressed();
        assertTrue(other.isFinishing());
    }
}
