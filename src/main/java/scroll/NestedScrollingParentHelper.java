package scroll;

import android.view.View;
import android.view.ViewGroup;

/**
 * Helper for implementing the {@link NestedScrollingParent} interfaces on compatible Views.
 */
public class NestedScrollingParentHelper {

  // Axes of the touch nested scroll
  private int nestedScrollAxesTouch;
  // Axes of the non-touch nested scroll
  private int nestedScrollAxesNonTouch;

  /**
   * Construct a new NestedScrollingParentHelper for the given view
   *
   * @param viewGroup The ViewGroup that the helper is hosted in
   */
  public NestedScrollingParentHelper(ViewGroup viewGroup) {}

  /**
   * Union of the axes of both types. For example, vertical for touch plus horizontal for non-touch
   * gives both flags. Axes stay set until the matching stop.
   */
  public int getNestedScrollAxes() {
    return nestedScrollAxesTouch | nestedScrollAxesNonTouch;
  }

  /**
   * Record the axes of a touch nested scroll that has begun.
   *
   * @param scrollingParent The parent that accepts nested scrolling behaviour.
   * @param scrollingChild The view that initiates nested scrolling behaviour.
   * @param axes Flags of the axes to scroll in.
   */
  public void onNestedScrollAccepted(
      View scrollingParent,
      View scrollingChild,
      int axes) {
    setNestedScrollAxes(scrollingParent, scrollingChild, axes, 0);
  }

  /**
   * Record the axes of a nested scroll of the given type that has begun.
   *
   * @param child The parent that accepts nested scrolling behaviour.
   * @param target The view that initiates nested scrolling behaviour.
   * @param axes Flags of the axes to scroll in.
   * @param type the type of input which cause this scroll event; 1 for non-touch, otherwise touch
   */
  public void setNestedScrollAxes(
      View child, View target, int axes, int type) {
    // Any type other than 1 counts as touch here, unlike the child helper, where other types have
    // no parent.
    if (type == 1) {
      this.nestedScrollAxesNonTouch = axes;
    } else {
      this.nestedScrollAxesTouch = axes;
    }
  }

  /**
   * React to the end of a nested scroll operation by clearing the axes of its type.
   *
   * @param target The view that initiates nested scrolling behaviour.
   * @param type the type of input which cause this scroll event; 1 for non-touch, otherwise touch
   */
  public void onStopNestedScroll(View target, int type) {
    // Uses the same type mapping as setNestedScrollAxes, so a stop clears exactly what the
    // matching start recorded.
    if (type == 1) {
      nestedScrollAxesNonTouch = 0;
    } else {
      nestedScrollAxesTouch = 0;
    }
  }
}
