/*
 * Normalises names before they go into events, so blank text is never stored, only null.
 */
package tracking;

import java.util.ArrayList;
import java.util.List;

/** Trims names for wake-lock events; blank names become null. */
final class WakeLockNames {
    private WakeLockNames() {
    }

    static String sanitizeName(String name) {
        // Example: "  wl " gives "wl"; "   " or null gives null.
        return name == null || name.trim().isEmpty() ? null : name.trim();
    }

    static List<String> sanitizeList(List<String> names) {
        if (names == null) {
            return null;
        }
        List<String> result = new ArrayList<>();
        for (String name : names) {
            String clean = sanitizeName(name);
            if (clean != null) {
                result.add(clean);
            }
        }
        // Example: [" a", "", null] gives ["a"]; a list with no usable names gives null, never an
        // empty list.
        return result.isEmpty() ? null : result;
    }
}
