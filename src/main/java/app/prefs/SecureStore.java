/*
 * Wraps a fixed app-private SharedPreferences file with string get, put and remove. Every write
 * uses apply, which updates memory at once and writes to disk in the background.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class SecureStore {
    
    private final SharedPreferences prefs;
    
    public SecureStore(final Context context) {
        prefs = context.getSharedPreferences("KftcAstMobile", Context.MODE_PRIVATE);
    }
    
    public void putString(final String key, final String value) {
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }
    
    public String getString(final String key, final String defaultValue) {
        return prefs.getString(key, defaultValue);
    }
    
    public void remove(final String key) {
        final SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        editor.apply();
    }
    
    /**
     * Gathers all matching keys into one editor so they go in a single apply; an empty prefix
     * matches every key and clears the file.
     */
    public void removeByPrefix(final String prefix) {
        final Map<String, ?> keys = prefs.getAll();
        final SharedPreferences.Editor editor = prefs.edit();
        
        for (final String key : keys.keySet()) {
            if (key.startsWith(prefix)) {
                editor.remove(key);
            }
        }
        
        editor.apply();
    }
    
}
