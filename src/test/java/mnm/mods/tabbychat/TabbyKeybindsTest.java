/*
 * Binds three keys through the Key binds tab of the settings screen and checks that one of them is
 * saved in tabbychat.json. The checks then go through TabbyKeybinds: dispatchNavigation moves to
 * the next or previous tab, and dispatchChannelBind jumps to a bound channel. A key must match its
 * bound modifiers exactly, except that caps lock and num lock are ignored. The game is started
 * through the Forge loader inside the test itself.
 */
package mnm.mods.tabbychat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import mnm.mods.tabbychat.gui.settings.KeyCaptureScreen;

import net.minecraft.client.Minecraft;

class TabbyKeybindsTest {

    private static final int CTRL = GLFW.GLFW_MOD_CONTROL;
    private static final int TAB = GLFW.GLFW_KEY_TAB;

    /** Opens the capture screen from a row of the settings screen's Key binds tab and presses the key in it. */
    private static void bind(Minecraft mc, int rowY, int key, int mods) {
        TabbyChat.getInstance().openSettings(null);
        mc.click(60, 165, 0, 0);        // the Key binds tab
        mc.click(382, rowY, 0, 0);
        assertInstanceOf(KeyCaptureScreen.class, mc.screen);
        mc.pressKey(key, mods);
        mc.pressKey(GLFW.GLFW_KEY_ESCAPE, 0);
    }

    private static String active(ChatManager chat) {
        return chat.getActiveChannel().getName();
    }

    @Test
    void bindsSetInTheKeyBindsTab() throws Exception {
        Minecraft mc = TestGame.start("forge");
        mc.join("localhost", 25565);
        // These two messages make the tabs "*", "Trade" and "@Bob", in that order, which the
        // navigation below walks.
        mc.receiveChat("[Trade] x");
        mc.receiveChat("Bob whispers to you: y");
        ChatManager chat = TabbyChat.getInstance().getChat();
        // Nothing bound yet: the unknown key (-1) must not match the unbound -1.
        assertFalse(TabbyKeybinds.dispatchNavigation(GLFW.GLFW_KEY_UNKNOWN, 0));

        bind(mc, 93, TAB, CTRL);                          // Next channel
        bind(mc, 121, TAB, CTRL | GLFW.GLFW_MOD_SHIFT);   // Previous channel
        bind(mc, 204, GLFW.GLFW_KEY_1, CTRL);             // #Trade
        assertEquals(null, mc.screen);
        JsonObject saved = JsonParser.parseString(Files.readString(
                new File(TestGame.dataFolder(mc), "tabbychat.json").toPath())).getAsJsonObject();
        assertEquals(TAB, saved.getAsJsonObject("keybinds").get("nextChannelKey").getAsInt());

        // Next goes from "*" to Trade to Bob and wraps back to "*"; Previous from "*" wraps back
        // to Bob.
        assertTrue(TabbyKeybinds.dispatchNavigation(TAB, CTRL));
        assertEquals("Trade", active(chat));
        // Caps lock and num lock do not change what a bind means.
        assertTrue(TabbyKeybinds.dispatchNavigation(TAB, CTRL | GLFW.GLFW_MOD_CAPS_LOCK | GLFW.GLFW_MOD_NUM_LOCK));
        assertEquals("Bob", active(chat));
        assertTrue(TabbyKeybinds.dispatchNavigation(TAB, CTRL));
        assertEquals("*", active(chat));
        assertTrue(TabbyKeybinds.dispatchNavigation(TAB, CTRL | GLFW.GLFW_MOD_SHIFT));
        assertEquals("Bob", active(chat));
        // Other modifiers, or none, are another key.
        assertFalse(TabbyKeybinds.dispatchNavigation(TAB, 0));
        assertFalse(TabbyKeybinds.dispatchNavigation(TAB, CTRL | GLFW.GLFW_MOD_ALT));

        // A channel bind is not a navigation key, and without its Ctrl it is not matched at all.
        assertFalse(TabbyKeybinds.dispatchNavigation(GLFW.GLFW_KEY_1, CTRL));
        assertFalse(TabbyKeybinds.dispatchChannelBind(GLFW.GLFW_KEY_1, 0));
        assertTrue(TabbyKeybinds.dispatchChannelBind(GLFW.GLFW_KEY_1, CTRL | GLFW.GLFW_MOD_CAPS_LOCK));
        assertEquals("Trade", active(chat));
    }
}
