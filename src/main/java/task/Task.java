/*
 * Ties one run of work to one TaskCallback. asRunnable wraps the task for TaskManager and forwards
 * the wrapper's setParameters call to injectServices, which does nothing unless a subclass
 * overrides it.
 */
package task;

import java.util.HashMap;

import worker.ParameterizedTask;

/**
 * A unit of work with a result for a TaskCallback. run() returns the result, so the task itself
 * cannot be a Runnable: asRunnable() gives the ParameterizedTask that TaskManager queues.
 */
public abstract class Task<T> {
    private TaskCallback<T> callback;

    protected Task(TaskCallback<T> callback) {
        this.callback = callback;
    }

    /** Services registered with the TaskManager, keyed by simple class name. */
    public void injectServices(HashMap services) {
    }

    protected void clear() {
        callback = null;
    }

    protected abstract T run() throws Exception;

    public ParameterizedTask asRunnable() {
        return new ParameterizedTask() {
            @Override
            public void setParameters(HashMap<String, Object> parameters) {
                injectServices(parameters);
            }

            @Override
            public void run() {
                // The callback is read before run() because clear() nulls the shared field. For
                // example, after a first run reports onSuccess, a second run of this or any other
                // wrapper of the same task runs the work again but notifies no one.
                TaskCallback<T> target = callback;
                T result;
                try {
                    result = Task.this.run();
                } catch (Exception e) {
                    // The field is cleared before the callback is called, on the failure path as
                    // well as on success.
                    clear();
                    if (target != null) target.onFailure(e);
                    return;
                }
                clear();
                if (target != null) target.onSuccess(result);
            }
        };
    }
}
