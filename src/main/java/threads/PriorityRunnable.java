/*
 * Wraps a task so that the thread running it first sets its Android thread priority and then runs
 * the task.
 */
package threads;

final class PriorityRunnable implements Runnable {
  private final Runnable delegate;
  private final int priority;

  public PriorityRunnable(Runnable delegate, int priority) {
    this.delegate = delegate;
    this.priority = priority;
  }

  @Override
  public final void run() {
    android.os.Process.setThreadPriority(priority);
    delegate.run();
  }
}
