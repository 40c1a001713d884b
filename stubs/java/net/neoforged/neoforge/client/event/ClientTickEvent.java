// Stand-in for the NeoForge loader: client tick events, posted on NeoForge.EVENT_BUS.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientTickEvent extends Event {

    /** Before each client tick. */
    public static class Pre extends ClientTickEvent {
    }

    /** After each client tick. */
    public static class Post extends ClientTickEvent {
    }
}
