/*
 * Row of the Preference table: key is the primary key, and longValue may be null.
 */
package workdb;

/** A key with a long value (table Preference). */
public class Preference {
    public String key;
    public Long longValue;

    public Preference(String key, Long longValue) {
        this.key = key;
        this.longValue = longValue;
    }
}
