// Stand-in for the Fabric API: an event that callbacks register on and the loader fires through its invoker.
package net.fabricmc.fabric.api.event;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.function.Function;

/**
 * Array-backed, as in the real API: the invoker is rebuilt on each registration from the callbacks
 * registered so far, so firing the event is a plain call with no list to lock.
 */
public final class Event<T> {

    private final Function<T[], T> invokerFactory;
    private T[] callbacks;
    private volatile T invoker;

    /** {@code invokerFactory} turns the registered callbacks into one callback that calls each in turn. */
    @SuppressWarnings("unchecked")
    public Event(Class<? super T> type, Function<T[], T> invokerFactory) {
        this.invokerFactory = invokerFactory;
        this.callbacks = (T[]) Array.newInstance(type, 0);
        this.invoker = invokerFactory.apply(callbacks);
    }

    public synchronized void register(T callback) {
        callbacks = Arrays.copyOf(callbacks, callbacks.length + 1);
        callbacks[callbacks.length - 1] = callback;
        invoker = invokerFactory.apply(callbacks);
    }

    /** Calls every callback registered so far, in registration order. */
    public T invoker() {
        return invoker;
    }
}
