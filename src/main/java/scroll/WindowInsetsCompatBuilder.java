/*
 * Wraps WindowInsetsCompat.Builder in a chainable class. The constructor seeds it with existing
 * insets, each setInsets call replaces the values for the types in its mask, and build() returns a
 * new insets object.
 */
package scroll;

import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;

/** Builds window insets step by step, starting from given insets, for the insets listeners and processors. */
public class WindowInsetsCompatBuilder {
    private final WindowInsetsCompat.Builder builder;

    public WindowInsetsCompatBuilder(WindowInsetsCompat insets) {
        builder = new WindowInsetsCompat.Builder(insets);
    }

    /** Sets the insets of the given {@link WindowInsetsCompat.Type} mask. */
    public WindowInsetsCompatBuilder setInsets(int typeMask, Insets insets) {
        builder.setInsets(typeMask, insets);
        return this;
    }

    public WindowInsetsCompat build() {
        return builder.build();
    }
}
