package app.container;

import java.util.Map;
import java.util.concurrent.Executor;

import events.Event;
import events.EventHandler;

/**
 * Runnable that hands one event to one subscriber; the executor stored in the entry is not used
 * here, the caller picks it.
 */
final class DispatchTask implements Runnable {
  /**
   * Constructs a Runnable that will call subscriber with the event.
   *
   * @param task Entry containing a subscriber and the executor for invoking the subscriber.
   * @param event Event to be dispatched.
   * @return Runnable that will call subscriber handler with event when run.
   */
  public static Runnable create(Map.Entry<EventHandler<Object>, Executor> task, Event<?> event) {
    return new DispatchTask(task, event);
  }

  /**
   * Runs on whatever executor the caller submitted this task to, so handler exceptions surface
   * there.
   */
  @Override
  public void run() {
    //noinspection unchecked
    entry.getKey().handle(event);
  }

  private final Map.Entry<EventHandler<Object>, Executor> entry;
  /**
   * Kept raw so it can be passed to an EventHandler<Object> without a further cast.
   */
  private final Event event;

  private DispatchTask(Map.Entry<EventHandler<Object>, Executor> entry, Event<?> event) {
    this.entry = entry;
    this.event = event;
  }
}
