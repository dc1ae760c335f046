/*
 * The constructor used fixes the variant: node codes with error false, or an error flag with null
 * codes.
 */
package app.viewmodel;

/** The pad's node codes, or (error) a request to flash the drawn path. */
public class PatternViewModel extends Presenter {
    private final byte[] nodeCodes;
    private final boolean error;

    public PatternViewModel(byte[] nodeCodes) {
        // Keeps the caller's array itself, not a copy.
        this.nodeCodes = nodeCodes;
        this.error = false;
    }

    public PatternViewModel(boolean error) {
        this.nodeCodes = null;
        this.error = error;
    }

    public boolean isError() {
        return error;
    }

    public byte[] getNodeCodes() {
        return nodeCodes;
    }
}
