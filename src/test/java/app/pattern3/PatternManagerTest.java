/*
 * Checks that PatternManager puts the pattern pad into a host activity's container. Drawing on
 * that pad must send a success result to the result handler, with one code per drawn node. It must
 * also send a message with what 5 to the UI handler.
 */
package app.pattern3;

import static app.pattern3.PatternTestSupport.draw;
import static app.pattern3.PatternTestSupport.ready;
import static app.pattern3.PatternTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import org.alvivik.mobile.authenticator.R;
import org.alvivik.mobile.authenticator.ui.widget.PatternWidget;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PatternManagerTest {

    @Test
    public void embeddedPadReturnsTheDrawnCodes() {
        PatternTestSupport support = new PatternTestSupport();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout container = new FrameLayout(host);
        // The pad is expected to be placed into the view with this id, so the host must provide it
        // before launch.
        container.setId(R.id.kftc_pattern_fragment_container);
        host.setContentView(container);

        // Arguments follow PatternLauncher's (use mode, site, service, a number and a flag, then
        // the grid), plus the host and the UI handler; the grid is 3 by 3 with a four-node
        // minimum.
        PatternManager manager = new PatternManager(host, support.resultHandler, "open", "site02", "svc02", 5, true,
                new PatternInitializer().setGrid(3, 3, 4), host, support.uiHandler);
        manager.launch("그려 주세요");
        waitFor(() -> ready(host.findViewById(R.id.pattern)));

        // Four nodes: top-left, centre, bottom-right and bottom-middle in row-by-row numbering.
        draw(host.findViewById(R.id.pattern), 0, 4, 8, 7);
        waitFor(() -> !support.results.isEmpty());
        assertEquals("000", support.results.get(0).getString("resultCode"));
        // resultData holds one byte per drawn node, four here.
        assertEquals(4, support.results.get(0).getByteArray("resultData").length);
        // uiEvents records each message's what, so this shows a what-5 message was sent during the
        // embedded flow.
        assertTrue(support.uiEvents.contains(5));
    }
}
