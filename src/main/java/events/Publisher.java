package events;

public interface Publisher {
    void dispatch(Event<?> event);
}
