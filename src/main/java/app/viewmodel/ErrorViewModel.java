/*
 * Carries one error text, and getText and getMessage both return the string given to the
 * constructor.
 */
package app.viewmodel;

/** An error text for the pattern screen. */
public class ErrorViewModel extends Presenter {
    private final String text;

    public ErrorViewModel(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public String getMessage() {
        return text;
    }
}
