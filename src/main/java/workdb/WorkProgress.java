/*
 * Pairs a work spec id with a progress value of type androidx.work.b_2; the constructor just
 * stores both arguments in public fields.
 */
package workdb;

/** The last progress data of a work item (table WorkProgress). */
public class WorkProgress {
    public String workSpecId;
    public androidx.work.b_2 progress;

    public WorkProgress(String workSpecId, androidx.work.b_2 progress) {
        this.workSpecId = workSpecId;
        this.progress = progress;
    }
}
