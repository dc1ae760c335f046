/*
 * Checks that clicking an AccessibilityClickableSpan passes its action and span id to the
 * ActionDispatcher. The dispatcher here records both values in order, so the list shows exactly
 * what one click hands on.
 */
package app.accessibility;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccessibilityClickableSpanTest {
    @Test
    public void clickPerformsTheActionWithTheSpanId() {
        List<Integer> got = new ArrayList<>();
        // Both add calls return true, so the && always reaches the second add: the action is
        // recorded first, then the span id read from the Bundle argument.
        ActionDispatcher dispatcher = (action, args) ->
                got.add(action) && got.add(args.getInt("ACCESSIBILITY_CLICKABLE_SPAN_ID"));
        new AccessibilityClickableSpan(3, dispatcher, 0x1020036)
                .onClick(new View(RuntimeEnvironment.getApplication()));
        // The span was built with span id 3 and action 0x1020036, so one click must yield the
        // action and then the id, in that order.
        assertEquals(List.of(0x1020036, 3), got);
    }
}
