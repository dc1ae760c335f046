/*
 * Extends Runnable with a setter, so a task can be handed a map of named objects before run is
 * called.
 */
package worker;

import java.util.HashMap;

/** A queued unit of work of task.TaskManager; it receives the manager's shared services first. */
public interface ParameterizedTask extends Runnable {
    void setParameters(HashMap<String, Object> parameters);
}
