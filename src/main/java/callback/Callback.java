package callback;

import task.TaskCallback;

/** Callback of the session's tasks; one type with task.TaskCallback. */
public interface Callback<T> extends TaskCallback<T> {
}
