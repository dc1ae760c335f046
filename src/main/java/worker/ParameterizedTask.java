package worker;

import java.util.HashMap;

/** A task that TaskManager queues: it gets the manager's registered services, then runs on its pool. */
public interface ParameterizedTask extends Runnable {
    void setParameters(HashMap<String, Object> parameters);
}
