/*
 * Each Task reports through at most one call, since it drops its callback after the first run.
 */
package task;

/** Receives the outcome of a Task on the worker thread that ran it. */
public interface TaskCallback<T> {
    void onSuccess(T result);

    void onFailure(Exception exception);
}
