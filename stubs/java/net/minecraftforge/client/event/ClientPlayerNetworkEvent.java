// Stand-in for the Forge loader: the client's server connection events, posted on MinecraftForge.EVENT_BUS.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

/**
 * Unlike Forge's events, these carry no player, game mode controller or connection.
 */
public class ClientPlayerNetworkEvent extends Event {

    /** The client has joined a server. */
    public static class LoggingIn extends ClientPlayerNetworkEvent {
    }

    /** The client is leaving the server (the connection is still there). */
    public static class LoggingOut extends ClientPlayerNetworkEvent {
    }
}
