package mnm.mods.tabbychat.forge;

import mnm.mods.tabbychat.TabbyChatBootstrap;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Forge entry point for TabbyChat.
 *
 * <p>Registers all client-side lifecycle hooks on Forge's MOD and FORGE event buses,
 * then delegates to {@link TabbyChatBootstrap}.
 */
@Mod("tabbychat")
public class TabbyChatMod {

    /**
     * The mod class is also built on a dedicated server, where client classes and events are not
     * available.
     */
    public TabbyChatMod() {
        // Server-side / dedicated server: nothing to do.
        if (FMLEnvironment.dist != Dist.CLIENT) {
            return;
        }

        // FMLClientSetupEvent fires on the MOD bus during client setup.
        FMLJavaModLoadingContext.get().getModEventBus()
                .addListener(this::onClientSetup);

        // Login/logout events fire on the FORGE bus.
        MinecraftForge.EVENT_BUS.addListener(this::onPlayerLogin);
        MinecraftForge.EVENT_BUS.addListener(this::onPlayerLogout);
    }

    /**
     * Runs on a loader worker thread; init is queued through enqueueWork so it runs later on the
     * main thread, after the instance exists.
     */
    private void onClientSetup(FMLClientSetupEvent event) {
        // Defer init to the main thread via event.enqueueWork.
        TabbyChatBootstrap.bootstrap(
                FMLPaths.CONFIGDIR.get().toFile(),
                () -> event.enqueueWork(TabbyChatBootstrap::runInit)
        );
    }

    /**
     * Login and logout do nothing until bootstrap has created the instance.
     */
    private void onPlayerLogin(ClientPlayerNetworkEvent.LoggingIn event) {
        TabbyChatBootstrap.onPlayerLogin();
    }

    private void onPlayerLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        TabbyChatBootstrap.onPlayerLogout();
    }
}
