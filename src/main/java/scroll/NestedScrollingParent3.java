package scroll;

import android.view.View;

/**
 * Adds a scroll callback that also reports, through consumed, how much of the child's unconsumed
 * distance the parent took.
 */
public interface NestedScrollingParent3 extends NestedScrollingParent {

  /**
   * Called when a nested scroll child is scrolling, with the distances the child has and has
   * not consumed during the scroll step. The parent reports what it consumed through
   * {@code consumed}.
   *
   * @param target The nested scrolling child that initiated the current scroll operation
   * @param dxConsumed the horizontal distance of the child has scrolled
   * @param dyConsumed the vertical distance of the child has scrolled
   * @param dxUnconsumed the horizontal distance of the child has not scrolled
   * @param dyUnconsumed the vertical distance of the child has not scrolled
   * @param type the type of input which cause this scroll event
   * @param consumed the distance the parent view has consumed.
   */
  void onNestedScrollExtended(
      View target,
      int dxConsumed,
      int dyConsumed,
      int dxUnconsumed,
      int dyUnconsumed,
      int type,
      int[] consumed);
}
