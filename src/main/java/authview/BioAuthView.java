/*
 * Hands the launch extras to a view that captures the pattern itself.
 */
package authview;

import android.os.Bundle;

/** A view that captures the pattern in place of the pattern screen (PatternLauncher.pendingSink). */
public interface BioAuthView {
    void requestPattern(Bundle extras);
}
