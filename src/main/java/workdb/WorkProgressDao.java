/*
 * Declares removal of stored progress rows, either for one work spec id or all at once.
 */
package workdb;

public interface WorkProgressDao {
    void deleteByWorkSpecId(String workSpecId);

    void deleteAll();
}
