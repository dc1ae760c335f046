/*
 * Key-value access to the Preference table; WorkDatabase supplies PreferenceDaoImpl for it.
 */
package workdb;

public interface PreferenceDao {
    void insert(Preference preference);

    Long getLongValue(String key);
}
