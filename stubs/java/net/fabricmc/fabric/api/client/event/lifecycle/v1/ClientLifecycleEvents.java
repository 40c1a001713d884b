// Stand-in for the Fabric API: client lifecycle events (fired by the stand-in loader, FabricLoaderImpl).
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;

public final class ClientLifecycleEvents {

    private ClientLifecycleEvents() {
    }

    /** Fired once, after client setup, when the game has started. */
    public static final Event<ClientStarted> CLIENT_STARTED = new Event<>(ClientStarted.class, callbacks -> client -> {
        for (ClientStarted callback : callbacks) {
            callback.onClientStarted(client);
        }
    });

    @FunctionalInterface
    public interface ClientStarted {
        void onClientStarted(Minecraft client);
    }
}
