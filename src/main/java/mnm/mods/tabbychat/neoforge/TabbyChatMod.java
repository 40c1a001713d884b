/*
 * Hooks TabbyChatBootstrap into the client lifecycle. Setup passes the config directory and a
 * deferred init callback, and each login or logout is forwarded without using the event data.
 */
package mnm.mods.tabbychat.neoforge;

import mnm.mods.tabbychat.TabbyChatBootstrap;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * NeoForge mod entry point for TabbyChat: mod-bus listener for client setup,
 * game-bus listeners for login / logout. Lifecycle logic is delegated to
 * {@link TabbyChatBootstrap}.
 */
@Mod(value = "tabbychat", dist = Dist.CLIENT)
public class TabbyChatMod {

    /**
     * The loader supplies the mod bus through this constructor, and setup must be heard there.
     * Login and logout events are posted on the global game bus instead.
     */
    public TabbyChatMod(IEventBus modBus) {
        modBus.addListener(this::onClientSetup);
        NeoForge.EVENT_BUS.addListener(this::onPlayerLogin);
        NeoForge.EVENT_BUS.addListener(this::onPlayerLogout);
    }

    private void onClientSetup(FMLClientSetupEvent event) {
        // The second argument is a callback, not a direct call. When the bootstrap invokes it,
        // runInit is queued with enqueueWork to run later on the main thread instead of on the
        // setup event's thread.
        TabbyChatBootstrap.bootstrap(
            FMLPaths.CONFIGDIR.get().toFile(),
            () -> event.enqueueWork(TabbyChatBootstrap::runInit)
        );
    }

    private void onPlayerLogin(ClientPlayerNetworkEvent.LoggingIn event) {
        TabbyChatBootstrap.onPlayerLogin();
    }

    private void onPlayerLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        TabbyChatBootstrap.onPlayerLogout();
    }
}
