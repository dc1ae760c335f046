/*
 * Checks the nested-scroll handshake between a child helper and a parent. Parent accepts only
 * vertical scrolls, records the accepted axes in its helper, and consumes half of each pre-scroll
 * and all of the unconsumed scroll. The test traces one start, pre-scroll, scroll and stop, with
 * the numbers each step must give.
 */
package scroll;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NestedScrollTest {
    /** Takes vertical scrolls: half of each pre-scroll, all that the child leaves. */
    static class Parent extends FrameLayout implements NestedScrollingParent3 {
        /**
         * Holds the axes recorded on accept; the test reads them back through getNestedScrollAxes.
         */
        final NestedScrollingParentHelper axes = new NestedScrollingParentHelper(this);

        Parent(Context context) {
            super(context);
        }

        @Override
        public boolean onStartNestedScroll(View child, View target, int axes, int type) {
            // Accepts any axes that include the vertical bit, so a purely horizontal start is
            // refused.
            return (axes & View.SCROLL_AXIS_VERTICAL) != 0;
        }

        @Override
        public void onNestedScrollAccepted(View child, View target, int axes, int type) {
            // this.axes is needed because the parameter named axes hides the field.
            this.axes.setNestedScrollAxes(child, target, axes, type);
        }

        @Override
        public void onStopNestedScroll(View target, int type) {
            // Clears the recorded axes, so getNestedScrollAxes returns 0 after stop.
            axes.onStopNestedScroll(target, type);
        }

        @Override
        public void onNestedScroll(View target, int dxC, int dyC, int dxU, int dyU, int type) {
        }

        @Override
        public void onNestedPreScroll(View target, int dx, int dy, int[] consumed, int type) {
            // Integer division: dy 30 gives 15 and dy 31 also gives 15, with the rest left to the
            // child.
            consumed[1] = dy / 2;
        }

        @Override
        public void onNestedScrollExtended(View target, int dxC, int dyC, int dxU, int dyU, int type, int[] consumed) {
            // Adds all unconsumed dy to whatever is already in consumed[1]; dy consumed by the
            // child is ignored.
            consumed[1] += dyU;
        }
    }

    @Test
    public void childScrollIsSharedWithTheAcceptingParent() {
        Parent parent = new Parent(RuntimeEnvironment.getApplication());
        View child = new View(parent.getContext());
        parent.addView(child);
        NestedScrollingChildHelper helper = new NestedScrollingChildHelper(child);
        helper.setNestedScrollingEnabled(true);

        // No ancestor accepts horizontal, so the start fails and no parent is kept.
        assertFalse(helper.startNestedScroll(View.SCROLL_AXIS_HORIZONTAL, 1));
        assertTrue(helper.startNestedScroll(View.SCROLL_AXIS_VERTICAL, 1));
        assertEquals(View.SCROLL_AXIS_VERTICAL, parent.axes.getNestedScrollAxes());
        int[] consumed = new int[2];
        // Returns true because the parent consumed something; 30 / 2 gives {0, 15}.
        assertTrue(helper.dispatchNestedPreScroll(0, 30, consumed, null, 1));
        assertArrayEquals(new int[] {0, 15}, consumed);
        int[] taken = new int[2];
        // Only dyUnconsumed 5 counts; the 10 already consumed by the child does not reach taken.
        helper.dispatchNestedScrollWithOffsets(0, 10, 0, 5, null, 1, taken);
        assertArrayEquals(new int[] {0, 5}, taken);

        helper.stopNestedScroll(1);
        // After stop the child has no parent, and the parent's recorded axes fall back to 0.
        assertFalse(helper.hasNestedScrollingParent(1));
        assertEquals(0, parent.axes.getNestedScrollAxes());
    }
}
