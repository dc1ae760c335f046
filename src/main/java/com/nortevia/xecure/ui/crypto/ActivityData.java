/*
 * One process-wide concurrent map, so an entry put on a worker thread is visible on the UI thread.
 */
package com.nortevia.xecure.ui.crypto;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Objects handed from one window to the next by an id string in the intent (callbacks, blocker results). */
public class ActivityData {
    public static final Map<String, Object> parameters = new ConcurrentHashMap<>();
}
