package events;

/** Subscribe and publish on one bus (implemented by app.container.EventBus, handed out by ComponentRuntime). */
public interface EventBus extends Subscriber, Publisher {
}
