/*
 * Static router that sends each nested-scroll call through the richest interface the parent
 * implements. For a plain ViewParent, calls of type 0 reach it through the platform methods, and
 * other types are dropped, so a non-touch scroll never starts or continues there. Fling calls
 * carry no type and always use the platform methods.
 */
package scroll;

import android.view.View;
import android.view.ViewParent;

/**
 * Sends the nested-scroll calls of {@link NestedScrollingChildHelper} to a parent: through
 * {@link NestedScrollingParent3} / {@link NestedScrollingParent} when it has them, else, for touch
 * scrolls (type 0), through the platform's ViewParent methods.
 */
final class ViewParentCompat {
    private ViewParentCompat() {
    }

    static boolean onStartNestedScroll(ViewParent parent, View child, View target, int axes, int type) {
        if (parent instanceof NestedScrollingParent) {
            return ((NestedScrollingParent) parent).onStartNestedScroll(child, target, axes, type);
        }
        // Example: a plain ViewParent asked with type 1 answers false without being called, so the
        // child does not nest that scroll.
        return type == 0 && parent.onStartNestedScroll(child, target, axes);
    }

    static void onNestedScrollAccepted(ViewParent parent, View child, View target, int axes, int type) {
        if (parent instanceof NestedScrollingParent) {
            ((NestedScrollingParent) parent).onNestedScrollAccepted(child, target, axes, type);
        } else if (type == 0) {
            parent.onNestedScrollAccepted(child, target, axes);
        }
    }

    static void onStopNestedScroll(ViewParent parent, View target, int type) {
        if (parent instanceof NestedScrollingParent) {
            ((NestedScrollingParent) parent).onStopNestedScroll(target, type);
        } else if (type == 0) {
            parent.onStopNestedScroll(target);
        }
    }

    /** A parent without {@link NestedScrollingParent3} is taken to consume all the unconsumed distance. */
    static void onNestedScroll(ViewParent parent, View target, int dxConsumed, int dyConsumed,
                               int dxUnconsumed, int dyUnconsumed, int type, int[] consumed) {
        if (parent instanceof NestedScrollingParent3) {
            ((NestedScrollingParent3) parent).onNestedScrollExtended(target, dxConsumed, dyConsumed,
                    dxUnconsumed, dyUnconsumed, type, consumed);
            return;
        }
        // Example: a dyUnconsumed of 30 adds 30 to consumed[1] whether the parent then scrolls 30,
        // 10 or nothing; only a NestedScrollingParent3 reports its own amount. consumed must hold
        // at least two elements.
        consumed[0] += dxUnconsumed;
        consumed[1] += dyUnconsumed;
        if (parent instanceof NestedScrollingParent) {
            ((NestedScrollingParent) parent).onNestedScroll(target, dxConsumed, dyConsumed,
                    dxUnconsumed, dyUnconsumed, type);
        } else if (type == 0) {
            parent.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        }
    }

    static void onNestedPreScroll(ViewParent parent, View target, int dx, int dy, int[] consumed, int type) {
        if (parent instanceof NestedScrollingParent) {
            ((NestedScrollingParent) parent).onNestedPreScroll(target, dx, dy, consumed, type);
        } else if (type == 0) {
            parent.onNestedPreScroll(target, dx, dy, consumed);
        }
    }

    static boolean onNestedFling(ViewParent parent, View target, float velocityX, float velocityY,
                                 boolean consumed) {
        // Flings go straight to the platform methods; unlike the calls above, they never check for
        // NestedScrollingParent.
        return parent.onNestedFling(target, velocityX, velocityY, consumed);
    }

    static boolean onNestedPreFling(ViewParent parent, View target, float velocityX, float velocityY) {
        return parent.onNestedPreFling(target, velocityX, velocityY);
    }
}
