package mnm.mods.tabbychat.fabric;

import mnm.mods.tabbychat.TabbyChatBootstrap;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;

/**
 * Fabric client entrypoint. Hands the config directory to the shared bootstrap and forwards
 * client lifecycle and connection events to it.
 */
public class TabbyChatModFabric implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        // Init is deferred to CLIENT_STARTED, so it runs once the client has started rather than
        // during mod initialization.
        TabbyChatBootstrap.bootstrap(
                FabricLoader.getInstance().getConfigDir().toFile(),
                () -> ClientLifecycleEvents.CLIENT_STARTED.register(client -> TabbyChatBootstrap.runInit())
        );

        // Login and logout forward to the bootstrap on each server join and disconnect, so they
        // may run many times per session.
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> TabbyChatBootstrap.onPlayerLogin());
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> TabbyChatBootstrap.onPlayerLogout());

        FabricKeybinds.init();
    }
}
