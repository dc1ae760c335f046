/*
 * Wraps one private SharedPreferences file with typed get, put and remove calls. Each write opens
 * its own editor and finishes it with apply.
 */
package app.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one preference file: the agreement flag (under the app name), isV3Agree, APP_MODE, PUSH_ID,
 * PushAlarmType and the keys that the web page stores.
 */
public class PreferenceStore {
    private static final String FILE = "PreferenceStore";
    private final SharedPreferences prefs;

    public PreferenceStore(Context context) {
        prefs = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        // apply updates the in-memory values at once and writes the file in the background, so a
        // get right after already sees the new value.
        prefs.edit().putBoolean(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }
}
