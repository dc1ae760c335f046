/*
 * Resolves string resources in the language given by LocaleUtil.getLanguageCode() instead of the
 * device locale: the constructor copies the context's Configuration, sets that locale and keeps
 * the Resources of a context built from it. The language is fixed at construction.
 */
package app.prefs;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

import locale.LocaleUtil;

public class ApiClient {
    
    private Resources resources;
    
    public ApiClient(Context context) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(new Locale(LocaleUtil.getLanguageCode()));
        resources = context.createConfigurationContext(configuration).getResources();
    }
    
    public String getString(int resId) {
        return resources.getString(resId);
    }
    
    public String getString(int resId, Object... args) {
        return resources.getString(resId, args);
    }
    
    public String getFormattedString(int resId, Object... args) {
        return resources.getString(resId, args);
    }
    
}
