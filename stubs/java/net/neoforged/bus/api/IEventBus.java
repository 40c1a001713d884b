// Stand-in for the NeoForge event bus: what mods register listeners on (implemented by net.neoforged.bus.EventBus).
package net.neoforged.bus.api;

import java.util.function.Consumer;

public interface IEventBus {

    /** The listener gets each posted event of the type it takes (usually a method reference). */
    <T extends Event> void addListener(Consumer<T> listener);

    /** The listener gets each posted event of the given type. */
    <T extends Event> void addListener(Class<T> eventType, Consumer<T> listener);

    /**
     * Registers the public {@code @SubscribeEvent} methods with one event parameter: an object's instance
     * methods, or a Class's static ones.
     */
    void register(Object target);

    /** Hands the event to every listener of its type, in registration order. */
    <T extends Event> T post(T event);
}
