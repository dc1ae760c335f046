package events;

public interface EventHandler<T> {
    void handle(Event<T> event);
}
