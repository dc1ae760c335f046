package threads;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import common.Preconditions;

/** Creates new threads, supporting naming and priority. */
public class NamedThreadFactory implements ThreadFactory {

  /**
   * Threads come from the default factory, so they keep its group and non-daemon state. Only the
   * name and the priority differ.
   */
  private final ThreadFactory defaultFactory = Executors.defaultThreadFactory();

  private final String name;
  private final int priority;

  /**
   * Creates a new instance with the given name. Threads run with priority 0 and are not marked
   * daemon.
   *
   * @param name The name to give threads created by this instance.
   */
  public NamedThreadFactory(String name) {
    // 0 is the default Android thread priority.
    this(name, 0);
  }

  /**
   * Creates a new instance with the given name and priority. The same priority will be used for
   * all threads created by this instance. Threads are not marked daemon.
   *
   * @param name The name to give threads created by this instance.
   * @param priority The priority for the constructed threads.
   */
  private NamedThreadFactory(String name, int priority) {
    this.name = Preconditions.checkNotNull(name, "Name must not be null");
    this.priority = priority;
  }

  @Override
  public Thread newThread(Runnable runnable) {
    // The priority is applied inside the new thread when it starts running, as an Android process
    // priority rather than through Thread.setPriority.
    Thread thread = defaultFactory.newThread(new PriorityRunnable(runnable, priority));
    // Every thread from this factory gets the same name, without numbering.
    thread.setName(name);
    return thread;
  }
}
