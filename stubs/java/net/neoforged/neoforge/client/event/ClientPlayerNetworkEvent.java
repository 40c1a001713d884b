// Stand-in for the NeoForge loader: the client's server connection events, posted on NeoForge.EVENT_BUS.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

/**
 * No player or connection getters, unlike NeoForge's events.
 */
public abstract class ClientPlayerNetworkEvent extends Event {

    /** The client has joined a server. */
    public static class LoggingIn extends ClientPlayerNetworkEvent {
    }

    /** The client is leaving the server (the connection is still there). */
    public static class LoggingOut extends ClientPlayerNetworkEvent {
    }
}
