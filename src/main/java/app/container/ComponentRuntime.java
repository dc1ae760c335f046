/*
 * Providers are kept in a static list that every runtime shares, so registrations made before any
 * runtime exists are kept. initialize calls get on each provider and only then drains the events
 * the bus held back.
 */
package app.container;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

import inject.Provider;
import inject.ProviderHandler;

/**
 * Owns the event bus and the providers registered through {@link Registrar}. Events published
 * before {@link #initialize()} wait on the bus; initialize resolves the registered providers and
 * then delivers them.
 */
public final class ComponentRuntime {
    private static final List<Provider<?>> registered = new CopyOnWriteArrayList<>();
    private final EventBus eventBus;

    public ComponentRuntime(Executor defaultExecutor) {
        eventBus = new EventBus(defaultExecutor);
    }

    public events.EventBus getEventBus() {
        return eventBus;
    }

    public static ProviderHandler getRegistrar() {
        return Registrar.getInstance();
    }

    public void initialize() {
        // The copy-on-write list iterates over a snapshot, so a provider registered during this
        // loop is not resolved in this pass.
        for (Provider<?> provider : registered) {
            provider.get();
        }
        eventBus.drainPending();
    }

    static void access$2200(Provider<?> provider) {
        registered.add(provider);
    }
}
