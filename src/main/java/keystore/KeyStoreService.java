package keystore;

import android.content.Context;

import javax.crypto.SecretKey;

import app.prefs.SecureStore;
import errors.AuthException;
import errors.ServiceException;
import keys.KeyProvider;

/**
 * Pattern keys and their tokens: key "name" of an alias lives in the AndroidKeyStore as
 * alias_name; tokens are preferences whose names start with the alias.
 */
public class KeyStoreService {
    private final KeyProvider keyProvider;
    private final SecureStore store;

    public KeyStoreService(Context context) {
        this(new KeyProvider(), new SecureStore(context));
    }

    public KeyStoreService(KeyProvider keyProvider, SecureStore store) {
        this.keyProvider = keyProvider;
        this.store = store;
    }

    public SecretKey createKey(Context context, String alias, String name) throws ServiceException {
        return keyProvider.createKey(alias + "_" + name);
    }

    public SecretKey getKey(String alias, String name) throws ServiceException {
        SecretKey key = keyProvider.getKey(alias + "_" + name);
        if (key == null) throw new ServiceException("키(alias=" + alias + "_" + name + ") 미존재");
        return key;
    }

    public boolean containsKey(String alias, String name) throws ServiceException {
        return keyProvider.containsKey(alias + "_" + name);
    }

    /** Removes the keys and tokens of every alias starting with aliasPrefix. */
    public void remove(String aliasPrefix) throws AuthException {
        try {
            keyProvider.deleteKeys(aliasPrefix);
        } catch (ServiceException e) {
            throw new AuthException("패턴키(alias=" + aliasPrefix + ") 삭제 실패", e);
        }
        store.removeByPrefix(aliasPrefix);
    }

    /** A key that has served its single use (release) is consumed with its alias' tokens. */
    public void markUsed(String alias, String name) throws ServiceException {
        keyProvider.deleteKeys(alias + "_" + name);
        store.removeByPrefix(alias);
    }

    public String getPreference(String name) {
        return store.getString(name, null);
    }

    public void setPreference(String name, String value) {
        store.putString(name, value);
    }
}
