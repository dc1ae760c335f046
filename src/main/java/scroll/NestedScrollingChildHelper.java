package scroll;

import android.view.View;
import android.view.ViewParent;
import androidx.core.view.ViewCompat;

/**
 * Helper class for implementing NestedScrollingChild.
 */
public class NestedScrollingChildHelper {

  private ViewParent parentForTouch;
  private ViewParent parentForNonTouch;
  private boolean nestedScrollingEnabled;
  private final View view;
  private int[] tempOffsets;

  /**
   * Construct a new helper for the given View
   *
   * @param view View implementing the NestedScrollingChild interface
   */
  public NestedScrollingChildHelper(View view) {
    this.view = view;
  }

  /**
   * Shared body of the scroll dispatches. It returns true only when a parent exists for the type
   * and at least one distance is non-zero. When given, offsetInWindow ends up holding how far this
   * view moved in its window while the parent handled the step.
   */
  private boolean dispatchNestedScrollInternal(int dxConsumed, int dyConsumed, int dxUnconsumed,
      int dyUnconsumed, int[] offsetInWindow, int type, int[] consumed) {
    if (!isNestedScrollingEnabled()) {
      return false;
    }
    ViewParent parent = getParentForType(type);
    if (parent == null) {
      return false;
    }
    // With nothing to report, the parent is not called. Any offset is reported as zero movement,
    // so callers never apply a stale location.
    if (dxConsumed == 0 && dyConsumed == 0 && dxUnconsumed == 0 && dyUnconsumed == 0) {
      if (offsetInWindow != null) {
        offsetInWindow[0] = 0;
        offsetInWindow[1] = 0;
      }
      return false;
    }

    int startX = 0;
    int startY = 0;
    if (offsetInWindow != null) {
      // The location is read before and after the parent reacts. For example, y=300 before and
      // y=280 after gives an offset of -20.
      view.getLocationInWindow(offsetInWindow);
      startX = offsetInWindow[0];
      startY = offsetInWindow[1];
    }

    // The parent always gets a writable array, even when the caller wants no result. Only the
    // shared scratch array is zeroed here; a caller's own array is passed on as given.
    if (consumed == null) {
      consumed = getTempOffsets();
      consumed[0] = 0;
      consumed[1] = 0;
    }
    ViewParentCompat.onNestedScroll(parent, view, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed,
        type, consumed);

    if (offsetInWindow != null) {
      view.getLocationInWindow(offsetInWindow);
      offsetInWindow[0] -= startX;
      offsetInWindow[1] -= startY;
    }
    return true;
  }

  // Type 0 is touch, type 1 is non-touch
  private ViewParent getParentForType(int type) {
    switch (type) {
      case 0:
        return parentForTouch;
      case 1:
        return parentForNonTouch;
      default:
        return null;
    }
  }

  /**
   * A single lazily created two-element scratch array, reused by both scroll dispatches to avoid
   * an allocation per step.
   */
  private int[] getTempOffsets() {
    if (tempOffsets == null) {
      tempOffsets = new int[2];
    }
    return tempOffsets;
  }

  /**
   * Unknown types are ignored, so nothing is stored for them.
   */
  private void setParentForType(int type, ViewParent parent) {
    switch (type) {
      case 0:
        parentForTouch = parent;
        break;
      case 1:
        parentForNonTouch = parent;
        break;
    }
  }

  /**
   * Flings always go to the touch parent, whatever non-touch parent is in effect.
   */
  public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
    if (!isNestedScrollingEnabled()) {
      return false;
    }
    ViewParent parent = getParentForType(0);
    if (parent != null) {
      return ViewParentCompat.onNestedFling(parent, view, velocityX, velocityY, consumed);
    }
    return false;
  }

  /**
   * Returns the touch parent's answer on whether it consumed the fling before the child.
   */
  public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
    if (!isNestedScrollingEnabled()) {
      return false;
    }
    ViewParent parent = getParentForType(0);
    if (parent != null) {
      return ViewParentCompat.onNestedPreFling(parent, view, velocityX, velocityY);
    }
    return false;
  }

  /**
   * Returns true only when the parent consumed part of dx or dy.
   */
  public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow,
      int type) {
    if (!isNestedScrollingEnabled()) {
      return false;
    }
    ViewParent parent = getParentForType(type);
    if (parent == null) {
      return false;
    }
    if (dx != 0 || dy != 0) {
      int startX = 0;
      int startY = 0;
      if (offsetInWindow != null) {
        view.getLocationInWindow(offsetInWindow);
        startX = offsetInWindow[0];
        startY = offsetInWindow[1];
      }

      if (consumed == null) {
        consumed = getTempOffsets();
      }
      // Zeroed even when the caller supplied the array, so the parent starts from 0, 0 as the
      // interface promises.
      consumed[0] = 0;
      consumed[1] = 0;
      ViewParentCompat.onNestedPreScroll(parent, view, dx, dy, consumed, type);

      if (offsetInWindow != null) {
        view.getLocationInWindow(offsetInWindow);
        offsetInWindow[0] -= startX;
        offsetInWindow[1] -= startY;
      }
      // For example, if the parent consumes 0, 12 of dy=30, this returns true and leaves 18 for
      // the child.
      return consumed[0] != 0 || consumed[1] != 0;
    } else if (offsetInWindow != null) {
      offsetInWindow[0] = 0;
      offsetInWindow[1] = 0;
    }
    return false;
  }

  /**
   * Like dispatchNestedScroll, but for any type and with no result. The offsets array receives
   * what the parent consumed.
   */
  public void dispatchNestedScrollWithOffsets(int dxConsumed, int dyConsumed, int dxUnconsumed,
      int dyUnconsumed, int[] offsetInWindow, int type, int[] offsets) {
    dispatchNestedScrollInternal(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow,
        type, offsets);
  }

  /**
   * Dispatch one step of a touch nested scroll to the current nested scrolling parent.
   *
   * @param dxConsumed Horizontal distance in pixels consumed by this view during this scroll step.
   * @param dyConsumed Vertical distance in pixels consumed by this view during this scroll step.
   * @param dxUnconsumed Horizontal scroll distance in pixels that this view did not consume for
   * this scrolling event.
   * @param dyUnconsumed Vertical scroll distance in pixels that this view did not consume for this
   * scrolling event.
   * @param offsetInWindow The amount that this view was offset to account for scrolling in an
   * ancestor view.
   * @return true if the scroll step was dispatched to a parent.
   */
  public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed,
      int dyUnconsumed, int[] offsetInWindow) {
    return dispatchNestedScrollInternal(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed,
        offsetInWindow, 0, null);
  }

  /**
   * Return whether this view has a nested scrolling parent for the given <code>type</code>.
   *
   * @param type Gesture type; 0 for touch or 1 for non-touch
   * @return whether the input view <code>type</code> has a nested scrolling parent currently in
   * effect.
   */
  public boolean hasNestedScrollingParent(int type) {
    return getParentForType(type) != null;
  }

  /**
   * Start a nested scroll of the given type. If no parent is in effect yet, searches the
   * ancestors for a parent that accepts the scroll and informs it that the scroll is beginning.
   *
   * @param axes Nested scrolling axes for this nested scrolling operation.
   * @param type Gesture type; 0 for touch or 1 for non-touch
   * @return {@code true} if a parent was already in effect or a new cooperative parent was found,
   * {@code false} otherwise
   */
  public boolean startNestedScroll(int axes, int type) {
    // The first accepting parent is kept for the rest of the scroll. A repeated start neither
    // searches again nor notifies anyone.
    if (hasNestedScrollingParent(type)) {
      // Already in progress
      return true;
    }
    if (isNestedScrollingEnabled()) {
      ViewParent p = view.getParent();
      View child = view;
      // Walks up the ancestors and stops at the first one that accepts. Here child is the direct
      // child of p on the path up, while the target stays this view.
      while (p != null) {
        if (ViewParentCompat.onStartNestedScroll(p, child, view, axes, type)) {
          // Stored so that later dispatches of this type reach this parent until the scroll is
          // stopped.
          setParentForType(type,p );
          ViewParentCompat.onNestedScrollAccepted(p, child, view, axes, type);
          return true;
        }
        // A parent that is not a View leaves child unchanged.
        if (p instanceof View) {
          child = (View) p;
        }
        p = p.getParent();
      }
    }
    return false;
  }

  /**
   * Return whether nested scrolling is enabled for this view.
   *
   * <p>Set by {@link #setNestedScrollingEnabled(boolean)}. The default value is
   * <code>false</code>.</p>
   *
   * @return true if nested scrolling is enabled for this view
   */
  public boolean isNestedScrollingEnabled() {
    return nestedScrollingEnabled;
  }

  /**
   * Enable or disable nested scrolling for this view.
   *
   * <p>If nested scrolling was enabled, the nested scroll of the view is stopped before the new
   * value is set.</p>
   */
  public void setNestedScrollingEnabled(boolean enabled) {
    // Any scroll in progress is stopped first, even when the value does not change.
    if (nestedScrollingEnabled) {
      ViewCompat.stopNestedScroll(view);
    }
    nestedScrollingEnabled = enabled;
  }

  /**
   * Stop a nested scrolling operation, notifying its parent and clearing the parent for the type.
   *
   * @param type Type of nested scrolling operation to stop.
   */
  public void stopNestedScroll(int type) {
    // Stopping a type with no parent does nothing. Clearing the parent lets the next start search
    // the ancestors again.
    ViewParent parent = getParentForType(type);
    if (parent != null) {
      ViewParentCompat.onStopNestedScroll(parent, view, type);
      setParentForType(type, null);
    }
  }
}
