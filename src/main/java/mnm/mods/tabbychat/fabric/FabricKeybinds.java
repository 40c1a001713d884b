package mnm.mods.tabbychat.fabric;

import com.mojang.blaze3d.platform.InputConstants;

import mnm.mods.tabbychat.TabbyChat;
import mnm.mods.tabbychat.TabbyKeybinds;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

import org.lwjgl.glfw.GLFW;

/**
 * Fabric keybinding registration plus polling. The settings-screen bind is a real keybind
 * (registered, polled from tick). Channel and navigation keys are not registered up front;
 * they are polled as raw GLFW key state while no screen is open.
 */
public final class FabricKeybinds {

    private FabricKeybinds() {
    }

    public static final KeyMapping OPEN_SETTINGS = new KeyMapping(
            "key.tabbychat.settings", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_Y, "key.categories.tabbychat");

    /**
     * One edge flag per GLFW key code, so a held key dispatches once, on the tick it goes down,
     * not every tick.
     */
    private static final boolean[] WAS_DOWN = new boolean[GLFW.GLFW_KEY_LAST + 1];
    private static boolean screenWasOpen;

    public static void init() {
        KeyBindingHelper.registerKeyBinding(OPEN_SETTINGS);

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            TabbyChat tc = TabbyChat.getInstance();
            if (tc == null) {
                return;
            }
            // Drains every queued press, so presses piling up between ticks are all consumed; each
            // only opens settings while no screen is up.
            while (OPEN_SETTINGS.consumeClick()) {
                if (client.screen == null) {
                    tc.openSettings(null);
                }
            }
            // Raw polling fires nothing while any screen is open, so typing in chat or menus does
            // not fire channel or navigation binds; the key states are still followed.
            pollRawKeysWhileIngame();
        });
    }

    /**
     * Scans every key from space up to the last code; navigation gets first claim and a channel
     * bind runs only when navigation did not take the key.
     */
    private static void pollRawKeysWhileIngame() {
        long window = Minecraft.getInstance().getWindow().getWindow();
        int mods = currentModifierMask(window);
        // The first tick after a screen closes only takes the key states, so the key that closed it
        // is not taken for a new press.
        boolean ingame = Minecraft.getInstance().screen == null && !screenWasOpen;
        screenWasOpen = Minecraft.getInstance().screen != null;
        for (int key = GLFW.GLFW_KEY_SPACE; key <= GLFW.GLFW_KEY_LAST; key++) {
            boolean down = GLFW.glfwGetKey(window, key) == GLFW.GLFW_PRESS;
            boolean wasDown = WAS_DOWN[key];
            // Stored before the check, so the flag stays current even for keys that dispatch
            // nothing.
            WAS_DOWN[key] = down;
            if (down && !wasDown && ingame
                    && !TabbyKeybinds.dispatchNavigation(key, mods)) {
                TabbyKeybinds.dispatchChannelBind(key, mods);
            }
        }
    }

    /**
     * Builds a GLFW modifier mask where either left or right key sets the bit, for example Ctrl
     * plus Shift gives GLFW_MOD_CONTROL | GLFW_MOD_SHIFT.
     */
    private static int currentModifierMask(long window) {
        int mask = 0;
        if (isAnyDown(window, GLFW.GLFW_KEY_LEFT_CONTROL, GLFW.GLFW_KEY_RIGHT_CONTROL)) {
            mask |= GLFW.GLFW_MOD_CONTROL;
        }
        if (isAnyDown(window, GLFW.GLFW_KEY_LEFT_SHIFT, GLFW.GLFW_KEY_RIGHT_SHIFT)) {
            mask |= GLFW.GLFW_MOD_SHIFT;
        }
        if (isAnyDown(window, GLFW.GLFW_KEY_LEFT_ALT, GLFW.GLFW_KEY_RIGHT_ALT)) {
            mask |= GLFW.GLFW_MOD_ALT;
        }
        if (isAnyDown(window, GLFW.GLFW_KEY_LEFT_SUPER, GLFW.GLFW_KEY_RIGHT_SUPER)) {
            mask |= GLFW.GLFW_MOD_SUPER;
        }
        return mask;
    }

    private static boolean isAnyDown(long window, int keyA, int keyB) {
        return GLFW.glfwGetKey(window, keyA) == GLFW.GLFW_PRESS
                || GLFW.glfwGetKey(window, keyB) == GLFW.GLFW_PRESS;
    }
}
