package mnm.mods.tabbychat;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.SocketAddress;

import net.minecraft.client.Minecraft;

/**
 * Loader-neutral entry point. Loader glue should call these methods at the
 * appropriate lifecycle points.
 */
public final class TabbyChatBootstrap {

    /**
     * Holds the single instance; stays null until bootstrap() runs, so every entry point below
     * checks it first.
     */
    private static TabbyChat tc;

    private TabbyChatBootstrap() {}

    /**
     * Called once at client setup. Constructs the TabbyChat instance and then
     * runs the loader-supplied setup hook.
     */
    public static void bootstrap(File configDir, Runnable clientSetupRunner) {
        // The instance is built before the hook runs, so a deferred runInit() always finds it set.
        tc = new TabbyChat(configDir);
        clientSetupRunner.run();
    }

    /**
     * Runs the init and post-init phases, if bootstrap() has created the instance.
     */
    public static void runInit() {
        if (tc != null) {
            tc.init();
            tc.postInit();
        }
    }

    /**
     * Looks up the server address for onJoin; passes null when there is no connection or the
     * address is not an InetSocketAddress.
     */
    public static void onPlayerLogin() {
        if (tc == null) return;
        InetSocketAddress inet = null;
        try {
            Minecraft mc = Minecraft.getInstance();
            if (mc.getConnection() != null) {
                SocketAddress addr = mc.getConnection().getConnection().getRemoteAddress();
                if (addr instanceof InetSocketAddress) inet = (InetSocketAddress) addr;
            }
        } catch (Exception e) { /* ignore */ }
        tc.onJoin(inet);
    }

    public static void onPlayerLogout() {
        if (tc != null) tc.onLeave();
    }

    public static TabbyChat get() {
        return tc;
    }
}
