/*
 * Base of the screen's view models. It carries one optional android.os.Message for the screen to
 * send after it shows the model, and hasPendingAction tells whether one was set.
 */
package app.viewmodel;

import android.os.Message;

/** What the pattern screen shows next, with an optional message to send once it is shown. */
public abstract class Presenter {
    private Message pendingMessage;

    public void setCompletionMessage(Message message) {
        this.pendingMessage = message;
    }

    /** Same as setCompletionMessage (the session's name for it). */
    public void setFollowUp(Message message) {
        setCompletionMessage(message);
    }

    public boolean hasPendingAction() {
        return pendingMessage != null;
    }

    public Message getPendingMessage() {
        return pendingMessage;
    }
}
