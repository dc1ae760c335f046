package events;

/** One published event: its exact type (the bus routes by it) and its payload. */
public class Event<T> {
    private final Class<T> type;
    private final T payload;

    public Event(Class<T> type, T payload) {
        this.type = common.Preconditions.checkNotNull(type);
        this.payload = common.Preconditions.checkNotNull(payload);
    }

    public Class<T> getType() {
        return type;
    }

    public T getPayload() {
        return payload;
    }
}
