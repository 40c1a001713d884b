/*
 * Registers a client-only key mapping for opening settings, bound to Y by default and limited to
 * in-game context, and attaches a game-bus listener. On each client tick the listener drains that
 * mapping's clicks and opens TabbyChat settings if no screen is shown. Separately, it forwards raw
 * key presses to TabbyKeybinds, which tries navigation first and channel binds second. Both paths
 * do nothing while any screen is open.
 */
package mnm.mods.tabbychat.neoforge;

import com.mojang.blaze3d.platform.InputConstants;

import mnm.mods.tabbychat.TabbyChat;
import mnm.mods.tabbychat.TabbyKeybinds;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import net.neoforged.neoforge.common.NeoForge;

import org.lwjgl.glfw.GLFW;

@EventBusSubscriber(modid = "tabbychat", value = Dist.CLIENT)
public class NeoForgeKeybinds {

    public static final KeyMapping OPEN_SETTINGS = new KeyMapping(
        "key.tabbychat.settings",
        KeyConflictContext.IN_GAME,
        InputConstants.Type.KEYSYM.getOrCreate(GLFW.GLFW_KEY_Y),
        "key.categories.tabbychat"
    );

    @SubscribeEvent
    public static void register(RegisterKeyMappingsEvent event) {
        event.register(OPEN_SETTINGS);
        // The tick and key handlers are instance methods, so an instance is registered on the game
        // bus here rather than relying on the class-level subscriber annotation.
        NeoForge.EVENT_BUS.register(new NeoForgeListener());
    }

    public static class NeoForgeListener {

        /**
         * Settings-open keybind. Polled per client tick; the click only
         * fires while no screen is currently displayed.
         */
        @SubscribeEvent
        public void onClientTick(ClientTickEvent.Post event) {
            TabbyChat tc = TabbyChat.getInstance();
            // Before TabbyChat exists, this returns without consuming, so earlier presses stay
            // queued until it does.
            if (tc == null) return;
            // The loop drains every queued click. Clicks made while a screen is open are still
            // consumed and discarded, not deferred.
            while (OPEN_SETTINGS.consumeClick()) {
                if (Minecraft.getInstance().screen == null) {
                    tc.openSettings(null);
                }
            }
        }

        /**
         * Forwards NeoForge {@link InputEvent.Key} presses into the shared
         * {@link TabbyKeybinds} dispatcher while no screen is open.
         */
        @SubscribeEvent
        public void onKeyInput(InputEvent.Key event) {
            // Only the initial press counts, so holding the key does not re-fire and key releases
            // are ignored.
            if (event.getAction() != GLFW.GLFW_PRESS) {
                return;
            }
            if (Minecraft.getInstance().screen != null) {
                return;
            }
            int key = event.getKey();
            int mods = event.getModifiers();
            // Navigation takes precedence: a key it handles never reaches the channel-bind
            // dispatch.
            if (TabbyKeybinds.dispatchNavigation(key, mods)) {
                return;
            }
            TabbyKeybinds.dispatchChannelBind(key, mods);
        }
    }
}
