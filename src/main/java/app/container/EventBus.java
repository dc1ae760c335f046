/*
 * Routes events to the handlers registered for the event's exact type, each handler running on its
 * own executor. Until drainPending runs, dispatched events are held in a queue. drainPending
 * removes that queue once and replays the held events in their original order. After that,
 * dispatch sends each event straight to the executors. The bus lock guards the handler table and
 * the queue, and each type's handler map is a ConcurrentHashMap so that dispatch can iterate it
 * outside the lock.
 */
package app.container;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import events.Event;
import events.EventHandler;
import events.Publisher;
import events.Subscriber;
import common.Preconditions;

class EventBus implements events.EventBus {

  /**
   * Keyed by the class from Event.getType, so a subscriber to a supertype never sees subtype
   * events; each handler maps to one executor, so subscribing the same handler again for a type
   * replaces its executor.
   */
  private final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>> handlers =
      new HashMap<>();
  private final Executor executor;

  EventBus(Executor executor) {
    this.executor = executor;
  }
  @SuppressWarnings("SuspiciousMethodCalls")
  private synchronized Set<Map.Entry<EventHandler<Object>, Executor>> getSubscribers(
      Event<?> event) {
    // Returns the live entry set of the concurrent map, so subscriptions added while a dispatch
    // loop is iterating may or may not be seen by that loop.
    ConcurrentHashMap<EventHandler<Object>, Executor> subscribers =
        handlers.get(event.getType());

    return subscribers == null
        ? Collections.<Map.Entry<EventHandler<Object>, Executor>>emptySet()
        : subscribers.entrySet();
  }

  @Override
  public synchronized <T> void subscribe(
      Class<T> type, Executor executor, EventHandler<? super T> handler) {
    Preconditions.checkNotNull(type);
    Preconditions.checkNotNull(handler);
    Preconditions.checkNotNull(executor);
    if (!handlers.containsKey(type)) {
      handlers.put(type, new ConcurrentHashMap<>());
    }

    handlers.get(type).put((EventHandler<Object>) handler, executor);
  }

  @Override
  public <T> void subscribeDefault(Class<T> type, EventHandler<? super T> handler) {
    subscribe(type, executor, handler);
  }

  /**
   * Nulling pendingEvents under the lock switches the bus to direct dispatch for good, and a
   * second call finds null and does nothing; the replay runs outside the lock and calls dispatch,
   * which now goes straight to the handlers.
   */
  void drainPending() {
    Collection<Event<?>> localPendingEvents = null;
    synchronized (this) {
      if (pendingEvents != null) {
        localPendingEvents = pendingEvents;
        pendingEvents = null;
      }
    }
    if (localPendingEvents != null) {
      for (Event<?> event : localPendingEvents) {
        dispatch(event);
      }
    }
  }
  /**
   * Non-null means the bus is still buffering; once drainPending has run, this stays null.
   */
  private Queue<Event<?>> pendingEvents = new ArrayDeque<>();
  @SuppressWarnings({"unchecked", "rawtypes"})
  public void dispatch(Event<?> event) {
    Preconditions.checkNotNull(event);
    synchronized (this) {
      Queue<Event<?>> queue = pendingEvents;
      // The queue is checked under the lock so an event can't slip in after drainPending has taken
      // the queue and be lost.
      if (queue != null) {
        queue.add(event);
        return;
      }
    }

    for (Map.Entry<EventHandler<Object>, Executor> handler : getSubscribers(event)) {
      // Each handler gets its own task on its own executor, so the order in which handlers run
      // depends on those executors.
      handler.getValue().execute(DispatchTask.create(handler, event));
    }
  }

}
