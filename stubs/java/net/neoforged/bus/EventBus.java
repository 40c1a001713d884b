// Stand-in for the NeoForge event bus: the bus behind NeoForge.EVENT_BUS and each mod's bus.
package net.neoforged.bus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;

public class EventBus implements IEventBus {

    /** {@code type} is null for a listener added as a bare Consumer, whose event type was erased. */
    private record Listener(Class<?> type, Consumer<Object> action) {
    }

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> listener) {
        listeners.add(new Listener(null, (Consumer<Object>) (Consumer<?>) listener));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Class<T> eventType, Consumer<T> listener) {
        listeners.add(new Listener(eventType, (Consumer<Object>) (Consumer<?>) listener));
    }

    @Override
    public void register(Object target) {
        boolean statics = target instanceof Class<?>;
        Class<?> owner = statics ? (Class<?>) target : target.getClass();
        for (Method method : owner.getMethods()) {
            if (!method.isAnnotationPresent(SubscribeEvent.class) || Modifier.isStatic(method.getModifiers()) != statics) {
                continue;
            }
            addListener(eventTypeOf(method), listenerFor(method, statics ? null : target));
        }
    }

    /** The event type a {@code @SubscribeEvent} method takes. */
    public static Class<? extends Event> eventTypeOf(Method method) {
        if (method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
            throw new IllegalArgumentException("@SubscribeEvent method must take one event: " + method);
        }
        return method.getParameterTypes()[0].asSubclass(Event.class);
    }

    /** Calls the method (on {@code receiver}, null for a static one) with each event it gets. */
    public static <T extends Event> Consumer<T> listenerFor(Method method, Object receiver) {
        method.setAccessible(true);
        return event -> {
            try {
                method.invoke(receiver, event);
            } catch (InvocationTargetException e) {
                if (e.getCause() instanceof RuntimeException runtime) {
                    throw runtime;
                }
                if (e.getCause() instanceof Error error) {
                    throw error;
                }
                throw new IllegalStateException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        };
    }

    @Override
    public <T extends Event> T post(T event) {
        // Every listener runs, even after a cancel. NeoForge's bus skips listeners that do not
        // receive cancelled events once the event is cancelled.
        for (Listener listener : listeners) {
            if (listener.type() == null) {
                deliverErased(listener.action(), event);
            } else if (listener.type().isInstance(event)) {
                listener.action().accept(event);
            }
        }
        return event;
    }

    /**
     * A real bus resolves a Consumer's event type from its generic signature when it is added. The stand-in
     * offers the event instead: the cast to the listener's parameter type is the first thing a lambda or method
     * reference does, so a ClassCastException thrown there (in the hidden lambda frame, right above post) means
     * "not this listener's event"; one thrown from inside the listener's own code is passed on.
     */
    private static void deliverErased(Consumer<Object> action, Event event) {
        try {
            action.accept(event);
        } catch (ClassCastException e) {
            if (!thrownOnEntry(e)) {
                throw e;
            }
        }
    }

    private static boolean thrownOnEntry(ClassCastException e) {
        for (StackTraceElement frame : e.getStackTrace()) {
            if (frame.getClassName().equals(EventBus.class.getName())) {
                return true;
            }
            // Lambda frames show only with -XX:+ShowHiddenFrames.
            if (!frame.getClassName().contains("$$Lambda")) {
                return false;
            }
        }
        return false;
    }
}
