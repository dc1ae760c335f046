/*
 * Checks that TaskManager passes registered objects to a queued ParameterizedTask before running
 * it on its pool. Also checks that a plain lambda task is refused, and that terminate is called at
 * the end.
 */
package task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import errors.AuthException;
import worker.ParameterizedTask;

public class TaskManagerTest {
    static class Manager extends TaskManager {
    }

    @Test
    public void queuedTaskGetsTheServicesAndRunsOnThePool() throws Exception {
        Manager manager = new Manager();
        StringBuilder service = new StringBuilder("svc");
        manager.registerParameters(service);
        CountDownLatch ran = new CountDownLatch(1);
        Object[] seen = new Object[1];
        manager.addTask(new ParameterizedTask() {
            @Override
            public void setParameters(HashMap<String, Object> parameters) {
                // The registered object is looked up by its simple class name, "StringBuilder".
                seen[0] = parameters.get("StringBuilder");
            }

            @Override
            public void run() {
                ran.countDown();
            }
        });
        manager.start();
        // Bounded at 5 s, so a task that never runs fails the test instead of hanging.
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        // The task got the very object that was registered.
        assertEquals(service, seen[0]);
        // A lambda that is not a ParameterizedTask is refused with AuthException.
        assertThrows(AuthException.class, () -> manager.addTask(() -> { }));
        manager.terminate();
    }
}
