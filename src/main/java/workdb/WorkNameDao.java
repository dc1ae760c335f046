/*
 * Declares storage access for work names: insert one, or list every name stored for a work spec
 * id.
 */
package workdb;

import java.util.List;

public interface WorkNameDao {
    void insert(WorkName workName);

    List<String> getNamesByWorkSpecId(String workSpecId);
}
