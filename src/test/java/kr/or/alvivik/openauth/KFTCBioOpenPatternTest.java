package kr.or.alvivik.openauth;

import static app.pattern3.PatternTestSupport.draw;
import static app.pattern3.PatternTestSupport.ready;
import static app.pattern3.PatternTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import app.pattern3.PatternTestSupport;

import org.alvivik.mobile.authenticator.R;
import org.alvivik.mobile.authenticator.ui.activity.KFTCPatternActivity;
import org.alvivik.mobile.authenticator.ui.widget.PatternWidget;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The pattern (121) through the manager and the pattern screens, against the auth server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class KFTCBioOpenPatternTest {
    private static final int[] PATTERN = {0, 1, 2, 5, 8, 7};
    private static final int[] OTHER = {6, 3, 0, 1, 2, 5};
    private Application app;
    private KFTCBioOpenManager manager;
    private final Object[] answer = new Object[2];

    @Before
    public void setUp() throws Exception {
        new PatternTestSupport();
        new KFTCBioOpenManagerTest().setUp();
        app = RuntimeEnvironment.getApplication();
        manager = KFTCBioOpenManager.getInstance(app);
    }

    private Bundle request() {
        Bundle b = KFTCBioOpenManagerTest.request(null);
        b.putString("DATA_KEY_AUTH_TECH_CODE", "121");
        answer[0] = null;
        return b;
    }

    private final OnCompleteListener listener = (code, data) -> {
        answer[0] = code;
        answer[1] = data;
    };

    /** Draws on the pattern screen that the SDK has just started. */
    private static void drawOnNextScreen(Application app, int... nodes) {
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        KFTCPatternActivity a = Robolectric.buildActivity(KFTCPatternActivity.class, intent).setup().get();
        waitFor(() -> ready(a.findViewById(R.id.pattern)));
        draw((PatternWidget) a.findViewById(R.id.pattern), nodes);
    }

    private String finish() {
        waitFor(() -> answer[0] != null);
        return (String) answer[0];
    }

    @Test
    public void registersAuthenticatesAndDeregistersAPattern() {
        manager.reqBioOpenReg(request(), listener);
        drawOnNextScreen(app, PATTERN);
        drawOnNextScreen(app, PATTERN);
        assertEquals("0000", finish());

        manager.reqBioOpenAuth(request(), listener);
        drawOnNextScreen(app, OTHER);
        assertEquals("-4301", finish());

        manager.reqBioOpenAuth(request(), listener);
        drawOnNextScreen(app, PATTERN);
        assertEquals("0000", finish());
        assertNotNull(((Bundle) answer[1]).getString("DATA_KEY_USER_SIGN_DATA"));

        manager.reqBioOpenDeReg(request(), listener);
        drawOnNextScreen(app, PATTERN);
        assertEquals("0000", finish());
    }
}
