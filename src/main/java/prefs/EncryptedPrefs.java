/*
 * Adds no behavior: get and put pass straight to KeyStoreService's getPreference and
 * setPreference, using the key provider and store given to the constructor.
 */
package prefs;

import app.prefs.SecureStore;
import keys.KeyProvider;
import keystore.KeyStoreService;

/** KeyStoreService under the names DeviceUuid uses for its preferences. */
public class EncryptedPrefs extends KeyStoreService {
    public EncryptedPrefs(KeyProvider keyProvider, SecureStore store) {
        super(keyProvider, store);
    }

    public String get(String name) {
        return getPreference(name);
    }

    public void put(String name, String value) {
        setPreference(name, value);
    }
}
