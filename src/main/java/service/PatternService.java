/*
 * A TaskManager for pattern-key tasks. The constructor registers a KeyStoreService for the tasks
 * to receive. execute() queues a Task through its ParameterizedTask wrapper, and clear() empties
 * both the manager's queue and the executor's queue.
 */
package service;

import android.content.Context;

import errors.AuthException;
import errors.InvalidStateException;
import errors.ServiceException;
import keystore.KeyStoreService;
import task.Task;
import task.TaskManager;

/** Runs the pattern key tasks on the TaskManager's workers, with the KeyStoreService injected. */
public class PatternService extends TaskManager {

    public PatternService(Context context) throws ServiceException {
        super();
        // one service per pattern screen: its idle workers and queue thread must not outlive it
        setDaemon(true);
        executor.allowCoreThreadTimeOut(true);
        registerParameters(new KeyStoreService(context));
    }

    public void execute(Task<?> task) throws AuthException, InvalidStateException {
        // A null task is refused with AuthException before anything is queued; each task's outcome
        // reaches only its own TaskCallback.
        if (task == null) throw new AuthException("잘못된 파라메터(task=null) 전달");
        addTask(task.asRunnable());
    }

    /** Drops the tasks that have not started yet. */
    public void clear() {
        taskQueue.clear();
        executor.getQueue().clear();
    }
}
