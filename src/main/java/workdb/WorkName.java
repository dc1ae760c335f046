/*
 * Pairs one name with the id of the work spec it labels.
 */
package workdb;

/** A name given to a work item (table WorkName). */
public class WorkName {
    public String name;
    public String workSpecId;

    public WorkName(String name, String workSpecId) {
        this.name = name;
        this.workSpecId = workSpecId;
    }
}
