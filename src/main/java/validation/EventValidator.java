/*
 * Stateless checks and cleanup for analytics origins, names and parameter bundles. The fixed
 * limits are 25 parameters and 100 characters per value.
 */
package validation;

import android.os.Bundle;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/** Rules for analytics input: known origins, names of 1-40 word characters starting with a letter. */
public final class EventValidator {
    private static final List<String> ORIGINS = Arrays.asList("app", "auto", "fcm", "fiam");
    /**
     * Examples: "a" and "screen_view" match; "1st", "_x" and a 41-character name do not.
     */
    private static final Pattern NAME = Pattern.compile("[A-Za-z][A-Za-z0-9_]{0,39}");
    private static final int MAX_VALUE_LENGTH = 100;
    private static final int MAX_PARAMS = 25;

    private EventValidator() {
    }

    public static boolean isValidOrigin(String origin) {
        return ORIGINS.contains(origin);
    }

    public static boolean isValidUserProperty(String name, Object value) {
        // Measures the value's toString, so a number or boolean is judged by its text; a null
        // value passes.
        return isValidName(name) && (value == null || value.toString().length() <= MAX_VALUE_LENGTH);
    }

    public static boolean isValidEvent(String name, Bundle params) {
        return isValidName(name) && !name.startsWith("_");
    }

    public static boolean areValidParams(String origin, String name, Bundle params) {
        // Checks only the count and the key names; values are left to prepareParams.
        if (params.size() > MAX_PARAMS) {
            return false;
        }
        for (String key : params.keySet()) {
            if (!isValidName(key)) {
                return false;
            }
        }
        return true;
    }

    /** Drops values that are not strings, numbers or booleans and cuts long strings. */
    public static void prepareParams(String origin, String name, Bundle params) {
        // Keys are copied to an array first, so removals happen while walking the copy, not the
        // bundle's live key set.
        for (String key : params.keySet().toArray(new String[0])) {
            Object value = params.get(key);
            // Example: a 150-character string becomes its first 100 characters; an int stays; a
            // null, an array or a nested Bundle is removed.
            if (value instanceof String && ((String) value).length() > MAX_VALUE_LENGTH) {
                params.putString(key, ((String) value).substring(0, MAX_VALUE_LENGTH));
            } else if (!(value instanceof String || value instanceof Number || value instanceof Boolean)) {
                params.remove(key);
            }
        }
    }

    private static boolean isValidName(String name) {
        return name != null && NAME.matcher(name).matches();
    }
}
