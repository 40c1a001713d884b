// Stand-in for the Fabric API: server connection events (fired by the stand-in loader, FabricLoaderImpl).
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;

public final class ClientPlayConnectionEvents {

    private ClientPlayConnectionEvents() {
    }

    /** Fired when the client has joined a server and can play. */
    public static final Event<Join> JOIN = new Event<>(Join.class, callbacks -> (handler, sender, client) -> {
        for (Join callback : callbacks) {
            callback.onPlayReady(handler, sender, client);
        }
    });

    /** Fired when the client leaves the server, while the connection is still there. */
    public static final Event<Disconnect> DISCONNECT = new Event<>(Disconnect.class, callbacks -> (handler, client) -> {
        for (Disconnect callback : callbacks) {
            callback.onPlayDisconnect(handler, client);
        }
    });

    @FunctionalInterface
    public interface Join {
        void onPlayReady(ClientPacketListener handler, PacketSender sender, Minecraft client);
    }

    @FunctionalInterface
    public interface Disconnect {
        void onPlayDisconnect(ClientPacketListener handler, Minecraft client);
    }
}
