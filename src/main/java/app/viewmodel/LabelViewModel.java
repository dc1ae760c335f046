/*
 * Holds the label as a string resource id, passed through unchanged; any completion message comes
 * from Presenter.
 */
package app.viewmodel;

/** A new guide label (string resource) for the pattern screen. */
public class LabelViewModel extends Presenter {
    private final int labelResId;

    public LabelViewModel(int labelResId) {
        this.labelResId = labelResId;
    }

    public int getLabelResId() {
        return labelResId;
    }
}
