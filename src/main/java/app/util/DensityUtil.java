/*
 * Multiplies dp by the display density and rounds to the nearest pixel, e.g. 16 dp at density 2.75
 * gives 44.
 */
package app.util;

import android.content.Context;

/** dp to pixels. */
public class DensityUtil {
    public static int dpToPx(Context context, int dp) {
        return dpToPixels(context, dp);
    }

    public static int dpToPixels(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
