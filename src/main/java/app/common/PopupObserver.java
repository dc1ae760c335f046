/*
 * A single eagerly created instance is reached through getInstance; onPopupShown takes no
 * arguments and returns nothing.
 */
package app.common;

/**
 * Hub that PopupDialog tells when a popup has been shown. Nothing in the app listens to it yet.
 */
public class PopupObserver {
    private static final PopupObserver INSTANCE = new PopupObserver();

    public static PopupObserver getInstance() {
        return INSTANCE;
    }

    public void onPopupShown() {
    }
}
