/*
 * Drives KFTCPatternActivity through registration, verification, lock, release and lookup. Each
 * test first sets up a PatternLauncher that holds the result handler and the pad settings. open()
 * builds the screen for a launch mode with a fixed salt, site, service and a try count of 3, then
 * waits for the pad. drawForResult draws and returns the next Bundle the result handler gets.
 * Codes seen are 000 for success, 011 on the third wrong pattern and 100 for a verify after mode
 * 5.
 */
package app.pattern3;

import static app.pattern3.PatternTestSupport.draw;
import static app.pattern3.PatternTestSupport.ready;
import static app.pattern3.PatternTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import org.alvivik.mobile.authenticator.R;
import org.alvivik.mobile.authenticator.ui.activity.KFTCPatternActivity;
import org.alvivik.mobile.authenticator.ui.widget.PatternWidget;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PatternScreenTest {
    /**
     * The top row, then down the right column: five nodes.
     */
    private static final int[] PATTERN = {0, 1, 2, 5, 8};
    /**
     * The bottom row, then up the right column: it shares nodes 2, 5 and 8 with PATTERN but is a
     * different pattern.
     */
    private static final int[] OTHER = {6, 7, 8, 5, 2};
    /**
     * Made afresh for each test, so results start empty every time.
     */
    private PatternTestSupport support;
    private Application app;

    @Before
    public void setUp() {
        support = new PatternTestSupport();
        app = RuntimeEnvironment.getApplication();
        // as the bio manager does: the launcher holds the result handler and applies the pad settings
        new PatternLauncher(app, support.resultHandler, "open", "site01", "svc01", 3, false,
                new PatternInitializer().setGrid(3, 3, 4).setPathVisible(true));
    }

    private ActivityController<KFTCPatternActivity> open(int launchMode) {
        // A tryCount of 3 matches the "1 of 3" mismatch message and the third wrong draw that ends
        // in 011.
        Intent intent = new Intent(app, KFTCPatternActivity.class)
                .putExtra("launchMode", launchMode).putExtra("authKeySalt", "0123456789012345".getBytes())
                .putExtra("organCode", "site01").putExtra("svcCode", "svc01").putExtra("useMode", "open")
                .putExtra("tryCount", 3).putExtra("lockExpired", false);
        // setup() runs create, start and resume; the pad's node views appear later, hence the
        // wait.
        ActivityController<KFTCPatternActivity> c = Robolectric.buildActivity(KFTCPatternActivity.class, intent).setup();
        waitFor(() -> ready(pad(c)));
        return c;
    }

    private static PatternWidget pad(ActivityController<KFTCPatternActivity> c) {
        return c.get().findViewById(R.id.pattern);
    }

    private static String text(ActivityController<KFTCPatternActivity> c, int id) {
        return ((TextView) c.get().findViewById(id)).getText().toString();
    }

    private Bundle drawForResult(ActivityController<KFTCPatternActivity> c, int... nodes) {
        // Take the count first, so the result from this draw is picked out even when earlier
        // results exist.
        int before = support.results.size();
        draw(pad(c), nodes);
        waitFor(() -> support.results.size() > before);
        return support.results.get(before);
    }

    @Test
    public void registerVerifyRightAndWrongUntilLockThenRelease() {
        // Mode 1 registers: the first stroke only moves the label to the "again" prompt, and a
        // second, identical stroke yields the result.
        ActivityController<KFTCPatternActivity> reg = open(1);
        draw(pad(reg), PATTERN);
        waitFor(() -> text(reg, R.id.label).equals(app.getString(R.string.pattern_guide_reg_again)));
        Bundle registered = drawForResult(reg, PATTERN);
        assertEquals("000", registered.getString("resultCode"));
        assertTrue(reg.get().isFinishing());

        // Mode 3 verifies against the pattern just registered.
        Bundle ok = drawForResult(open(3), PATTERN);
        assertEquals("000", ok.getString("resultCode"));
        // 8 + 32 = 40 bytes, the same length AuthSessionTest sees for a registration result.
        assertEquals(8 + 32, ok.getByteArray("resultData").length);

        ActivityController<KFTCPatternActivity> auth = open(3);
        draw(pad(auth), OTHER);
        // After the first wrong pattern the message shows 1 mismatch out of 3.
        waitFor(() -> text(auth, R.id.tv_kftc_pattern_result_msg).equals(app.getString(R.string.pattern_ex_not_match_cnt, 1, 3)));
        // The second wrong stroke is not waited on; the third must produce result code 011.
        draw(pad(auth), OTHER);
        assertEquals("011", drawForResult(auth, OTHER).getString("resultCode"));

        // Mode 5 succeeds with the right pattern; a mode-3 verify then gives 100. This fits
        // AuthSessionTest, where the release the lock starts leaves no registered key.
        assertEquals("000", drawForResult(open(5), PATTERN).getString("resultCode"));
        assertEquals("100", drawForResult(open(3), PATTERN).getString("resultCode"));
    }

    @Test
    public void registerRejectsTooFewNodesAndAMismatchedSecondEntry() {
        ActivityController<KFTCPatternActivity> reg = open(1);
        // Three nodes fall short of the four-node minimum: the message names 4 and no result is
        // sent.
        draw(pad(reg), 0, 1, 2);
        assertEquals(app.getString(R.string.pattern_ex_lack_node, 4), text(reg, R.id.tv_kftc_pattern_result_msg));

        draw(pad(reg), PATTERN);
        waitFor(() -> text(reg, R.id.label).equals(app.getString(R.string.pattern_guide_reg_again)));
        // A different second entry sends registration back to the first prompt with a mismatch
        // message, and results stay empty.
        draw(pad(reg), OTHER);
        waitFor(() -> text(reg, R.id.label).equals(app.getString(R.string.pattern_guide_reg)));
        assertEquals(app.getString(R.string.pattern_ex_not_match_reg_again), text(reg, R.id.tv_kftc_pattern_result_msg));
        assertTrue(support.results.isEmpty());
    }

    @Test
    public void launcherStartsTheLookupScreenAndReturnsTheDrawnCodes() {
        // getPattern starts the screen from the application context; Robolectric only records that
        // intent, so the test builds the activity from it.
        new PatternLauncher(app, support.resultHandler, "open", "site01", "svc01", 5, false,
                new PatternInitializer().setGrid(3, 3, 4)).getPattern("패턴을 그려 주세요");
        Intent started = shadowOf(app).getNextStartedActivity();
        ActivityController<KFTCPatternActivity> c = Robolectric.buildActivity(KFTCPatternActivity.class, started).setup();
        waitFor(() -> ready(pad(c)));
        // The prompt passed to getPattern appears as the screen's label.
        assertEquals("패턴을 그려 주세요", text(c, R.id.label));

        Bundle first = drawForResult(c, PATTERN);
        // A second lookup opened directly in mode 7 must return the same bytes for the same
        // pattern, so the codes do not change from one screen to the next.
        Bundle again = drawForResult(open(7), PATTERN);
        assertEquals("000", first.getString("resultCode"));
        // Lookup returns one byte per drawn node rather than the 40-byte registration form.
        assertEquals(PATTERN.length, first.getByteArray("resultData").length);
        assertArrayEquals(first.getByteArray("resultData"), again.getByteArray("resultData"));
    }
}
