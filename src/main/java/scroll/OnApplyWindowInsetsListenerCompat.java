/*
 * Callback taking a view and a WindowInsetsCompatBuilder and returning a builder.
 */
package scroll;

import android.view.View;

public interface OnApplyWindowInsetsListenerCompat {
  WindowInsetsCompatBuilder onApplyWindowInsets(View v,
      WindowInsetsCompatBuilder insets);

}
