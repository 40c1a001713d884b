/*
 * Registers one key mapping that opens the settings screen, defaulting to Y and limited to the
 * in-game conflict context, during Forge's key-mapping registration on the mod bus. That same
 * registration step puts a ForgeListener on the main Forge event bus. The listener polls the
 * mapping once per client tick and routes raw key presses to TabbyKeybinds. Both listener paths
 * act only while no screen is open.
 */
package mnm.mods.tabbychat.forge;

import com.mojang.blaze3d.platform.InputConstants;

import mnm.mods.tabbychat.TabbyChat;
import mnm.mods.tabbychat.TabbyKeybinds;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

/**
 * Keybinds & tick handlers for the Forge port.
 * Uses RegisterKeyMappingsEvent to register the key mappings.
 */
@Mod.EventBusSubscriber(modid = "tabbychat", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public class ForgeKeybinds {

    /**
     * Defaults to the Y key and only fires in game, not while a screen has focus.
     */
    public static final KeyMapping OPEN_SETTINGS = new KeyMapping(
            "key.tabbychat.settings",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM.getOrCreate(GLFW.GLFW_KEY_Y),
            "key.categories.tabbychat"
    );

    /**
     * Forge calls this once while collecting key mappings, so the listener is only registered
     * after the mapping it polls exists.
     */
    @SubscribeEvent
    public static void register(RegisterKeyMappingsEvent event) {
        event.register(OPEN_SETTINGS);
        MinecraftForge.EVENT_BUS.register(new ForgeListener());
    }

    public static class ForgeListener {

        @SubscribeEvent
        public void onClientTick(TickEvent.ClientTickEvent event) {
            // Client ticks fire in both START and END phases, so filtering to END handles queued
            // clicks once per tick.
            if (event.phase != TickEvent.Phase.END) return;
            TabbyChat tc = TabbyChat.getInstance();
            if (tc == null) return;
            // The loop drains every queued click; clicks made while a screen is open are still
            // consumed and discarded, so they never open settings later.
            while (OPEN_SETTINGS.consumeClick()) {
                if (Minecraft.getInstance().screen == null) {
                    tc.openSettings(null);
                }
            }
        }

        @SubscribeEvent
        public void onKeyInput(InputEvent.Key event) {
            // Key repeats and releases are ignored, so a held key dispatches only once.
            if (event.getAction() != GLFW.GLFW_PRESS) return;
            if (Minecraft.getInstance().screen != null) return;

            int key = event.getKey();
            int mods = event.getModifiers();

            // Navigation takes priority, and a key it handles never reaches the channel bindings.
            if (TabbyKeybinds.dispatchNavigation(key, mods)) return;
            TabbyKeybinds.dispatchChannelBind(key, mods);
        }
    }
}
