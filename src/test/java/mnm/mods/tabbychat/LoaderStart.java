package mnm.mods.tabbychat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import mnm.mods.tabbychat.gui.ChatBox;
import mnm.mods.tabbychat.settings.KeybindSettings;

import net.minecraft.client.Minecraft;

/** The mod started through one loader's start (one subclass a loader, so each gets its own JVM). */
public abstract class LoaderStart {

    protected static Minecraft mc;

    @Test
    void modIsUp() {
        // The mod's settings file is written under the game's data folder by the time the loader
        // is done.
        assertTrue(new File(TestGame.dataFolder(mc), "tabbychat.json").isFile());
        // Installed by postInit, which each loader runs late (client started, or queued setup work).
        assertInstanceOf(ChatBox.class, mc.gui.getChat());
    }

    @Test
    void loaderHandsKeysToTheMod() {
        mc.join("localhost", 25565);
        // "[Trade] x" matches the default BRACKETS pattern, so a Trade channel exists for the
        // next-channel key below.
        mc.receiveChat("[Trade] x");
        // Only output written after this mark is compared.
        int mark = Minecraft.hostOutput().size();
        mc.pressKey(GLFW.GLFW_KEY_Y, 0);
        mc.pressKey(GLFW.GLFW_KEY_Y, 0);
        assertEquals(List.of("screen: mnm.mods.tabbychat.gui.settings.GuiSettingsScreen"), TestGame.outputSince(mark));
        // Closes the settings screen, so the next keys reach the chat.
        mc.pressKey(GLFW.GLFW_KEY_ESCAPE, 0);

        KeybindSettings kb = TabbyChat.getInstance().settings.keybinds;
        kb.nextChannelKey.set(GLFW.GLFW_KEY_TAB);
        kb.nextChannelMods.set(GLFW.GLFW_MOD_CONTROL);
        ChatManager chat = TabbyChat.getInstance().getChat();
        // From the default channel "*" the next-channel key moves to Trade; the second press wraps
        // back to "*".
        mc.pressKey(GLFW.GLFW_KEY_TAB, GLFW.GLFW_MOD_CONTROL);
        assertEquals("Trade", chat.getActiveChannel().getName());
        // A second press of the same key must count again (on Fabric the key has to come up in the window).
        mc.pressKey(GLFW.GLFW_KEY_TAB, GLFW.GLFW_MOD_CONTROL);
        assertEquals("*", chat.getActiveChannel().getName());
    }
}
