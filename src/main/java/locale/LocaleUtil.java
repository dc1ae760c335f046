/*
 * Returns the default locale's language code, such as "ko" or "en".
 */
package locale;

import java.util.Locale;

/** Language of the app's texts: the device's. */
public class LocaleUtil {
    public static String getLanguageCode() {
        return Locale.getDefault().getLanguage();
    }
}
