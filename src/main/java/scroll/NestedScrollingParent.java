package scroll;

import android.view.View;

/**
 * This interface should be implemented by {@link View} subclasses that wish
 * to host a child view that can perform nested scrolling operations.
 * This interface is the parent side of the nested scrolling interaction.
 */
public interface NestedScrollingParent {

  /**
   * Called when a child View starts a nested scrolling operation. Implementors should return
   * true if they will respond to this operation. If this method returns true, this View is
   * considered to be the nested scrolling parent for the child for this scrolling operation.
   *
   * @param child The view requesting the start of a nested scrolling operation
   * @param target The view through which the nested scrolling is reported up.
   * @param axes Flags which axes are eligible for nested scrolling.
   * @param type the type of input which cause this scroll event
   * @return true if this parent wants to participate in the current nested scrolling operation.
   */
  boolean onStartNestedScroll(View child, View target, int axes, int type);

  /**
   * Called after {@link #onStartNestedScroll} returned true for a nested scrolling operation.
   *
   * @param child The view requesting the start of a nested scrolling operation
   * @param target The view through which the nested scrolling is reported up.
   * @param axes Flags which axes are eligible for nested scrolling.
   * @param type The type of input which cause this scroll event.
   */
  void onNestedScrollAccepted(View child, View target, int axes, int type);

  /**
   * Called when a nested scrolling child View has stopped a scrolling operation.
   *
   * @param target the view through which the nested scrolling is reported up.
   * @param type the type of input which has stopped the current scroll operation.
   */
  void onStopNestedScroll(View target, int type);

  /**
   * Called when a nested scroll child is scrolling, with the distances the child has and has
   * not consumed during the scroll step.
   *
   * @param target The nested scrolling child that initiated the current scroll operation
   * @param dxConsumed the horizontal distance of the child has scrolled
   * @param dyConsumed the vertical distance of the child has scrolled
   * @param dxUnconsumed the horizontal distance of the child has not scrolled
   * @param dyUnconsumed the vertical distance of the child has not scrolled
   * @param type the type of input which cause this scroll event
   */
  void onNestedScroll(View target, int dxConsumed, int dyConsumed,
      int dxUnconsumed, int dyUnconsumed, int type);

  /**
   * Called before the child view consumes the scroll distance, so that the parent may consume
   * some or all of it first.
   *
   * @param target The nested scrolling child that initiated the current scroll operation
   * @param dx the suggested position change of the content area in the x direction
   * @param dy the suggested position change of the content area in the y direction
   * @param consumed a 2 sized array. dx and dy respectively consumed by this method. This
   * parameter comes in already initialized to 0, 0.
   * @param type the type of input which cause this scroll event
   */
  void onNestedPreScroll(View target, int dx, int dy,
      int[] consumed, int type);

}
