// Stand-in for the Forge event bus: what mods register listeners on (implemented by net.minecraftforge.eventbus.EventBus).
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {

    /** The listener gets each posted event of the type it takes (usually a method reference). */
    <T extends Event> void addListener(Consumer<T> listener);

    /**
     * Registers the public {@code @SubscribeEvent} methods with one event parameter: an object's instance
     * methods, or a Class's static ones.
     */
    void register(Object target);

    /** Hands the event to every listener of its type, in registration order. */
    void post(Event event);
}
