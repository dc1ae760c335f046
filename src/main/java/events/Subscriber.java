package events;

import java.util.concurrent.Executor;

public interface Subscriber {
    /** Handlers of {@code type} run on {@code executor}. */
    <T> void subscribe(Class<T> type, Executor executor, EventHandler<? super T> handler);

    /** Handlers of {@code type} run on the bus's own executor. */
    <T> void subscribeDefault(Class<T> type, EventHandler<? super T> handler);
}
