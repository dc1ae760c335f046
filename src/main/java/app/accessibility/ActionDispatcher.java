/*
 * Callback that runs one accessibility action id with its argument bundle and reports whether it
 * succeeded.
 */
package app.accessibility;

import android.os.Bundle;

/** Performs an accessibility action, e.g. {@code node::performAction} of an AccessibilityNodeInfo. */
public interface ActionDispatcher {
    boolean performAction(int action, Bundle arguments);
}
