/*
 * Checks ComponentRuntime's deferred event delivery and its provider helpers. Events dispatched
 * before initialize are held, then delivered in order. An event type with no subscriber causes no
 * failure. A LazyProvider's factory runs once, and SetProvider gathers the values of any
 * collection of providers into a set.
 */
package app.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

import events.Event;
import inject.Provider;

public class ComponentRuntimeTest {
    @Test
    public void eventsWaitForInitializeThenReachTheirSubscribers() {
        ComponentRuntime runtime = new ComponentRuntime(Runnable::run);
        List<String> got = new ArrayList<>();
        runtime.getEventBus().subscribeDefault(String.class, e -> got.add(e.getPayload()));
        AtomicInteger calls = new AtomicInteger();
        LazyProvider<String> lazy = new LazyProvider<>(() -> "v" + calls.incrementAndGet());
        // getRegistrar is static, so this registration does not go through the runtime instance
        // above.
        ComponentRuntime.getRegistrar().register(lazy);

        runtime.getEventBus().dispatch(new Event<>(String.class, "early"));
        runtime.getEventBus().dispatch(new Event<>(Integer.class, 1));
        assertTrue(got.isEmpty());
        // Until here even the early String event was held; initialize delivers it, ahead of the
        // late one.
        runtime.initialize();
        runtime.getEventBus().dispatch(new Event<>(String.class, "late"));

        assertEquals(Arrays.asList("early", "late"), got);
        assertEquals("v1", lazy.get());
        // The factory has run exactly once in total, whether initialize triggered it or this get
        // did.
        assertEquals(1, calls.get());
    }

    @Test
    public void setProviderTakesAnyCollection() {
        // A List is passed, showing SetProvider.of accepts any collection; its get yields the set
        // of each provider's value.
        List<Provider<?>> providers = Arrays.asList(() -> "a", () -> "b");
        SetProvider<?> set = SetProvider.of(providers);
        assertEquals(new HashSet<>(Arrays.asList("a", "b")), set.get());
    }
}
