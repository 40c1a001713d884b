package mnm.mods.tabbychat.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

import mnm.mods.tabbychat.ChatChannel;
import mnm.mods.tabbychat.TestGame;
import mnm.mods.tabbychat.extra.filters.UserFilter;
import mnm.mods.tabbychat.gui.settings.GuiSettingsScreen;
import mnm.mods.tabbychat.util.ChatVisibility;
import mnm.mods.tabbychat.util.MessagePatterns;
import mnm.mods.tabbychat.util.TimeStamps;

import net.minecraft.client.Minecraft;

class SettingsFilesTest {

    private static Minecraft mc;

    /**
     * A new folder for each test, so load(dir) starts from no file.
     */
    @TempDir
    File dir;

    @BeforeAll
    static void start() throws IOException {
        mc = TestGame.start("fabric");
    }

    @Test
    void aToggleChangedInTheScreenIsInTheFileTheNextStartReads() throws IOException {
        File config = new File(mc.gameDirectory, "config");
        JsonObject json = JsonParser.parseString(Files.readString(
                new File(config, "tabbychat/tabbychat.json").toPath())).getAsJsonObject();
        // These counts pin how many keys each section writes. Adding or removing a setting changes
        // them.
        assertEquals(7, json.getAsJsonObject("general").size());
        assertEquals(5, json.getAsJsonObject("advanced").size());
        assertEquals(4, json.getAsJsonObject("keybinds").size());

        mc.pressKey(GLFW.GLFW_KEY_Y, 0);
        assertInstanceOf(GuiSettingsScreen.class, mc.screen);
        // Raw coordinates depend on the General tab's layout. If "Log chat" or Done moves, these
        // clicks miss.
        mc.click(580, 94, 0, 0);   // General tab, "Log chat"
        mc.click(558, 324, 0, 0);  // Done
        assertNull(mc.screen);
        // A fresh load from the folder shows that Done wrote the file.
        assertTrue(TabbySettings.load(config).general.logChat.get());
    }

    @Test
    void tabbySettingsComeBackFromTheirFile() {
        TabbySettings s = TabbySettings.load(dir);
        s.general.timestampStyle.set(TimeStamps.AMPMSECONDS);
        s.general.timestampColor.set(0x123456);
        s.advanced.visibility.set(ChatVisibility.HIDDEN);
        s.advanced.historyLen.set(42);
        s.keybinds.nextChannelKey.set(GLFW.GLFW_KEY_TAB);
        s.save(dir);

        TabbySettings back = TabbySettings.load(dir);
        assertEquals(TimeStamps.AMPMSECONDS, back.general.timestampStyle.get());
        assertEquals(0x123456, back.general.timestampColor.get());
        assertEquals(ChatVisibility.HIDDEN, back.advanced.visibility.get());
        assertEquals(42, back.advanced.historyLen.get());
        assertEquals(GLFW.GLFW_KEY_TAB, back.keybinds.nextChannelKey.get());
        assertEquals(new File(dir, "tabbychat/tabbychat.json"), back.getFile());
    }

    @Test
    void serverSettingsKeepFiltersChannelsAndTheirTypes() {
        // An unresolved address does no lookup. Its host and port name the folder, as in
        // play.example_25565.
        InetSocketAddress address = InetSocketAddress.createUnresolved("play.example", 25565);
        ServerSettings s = ServerSettings.load(dir, address);
        s.general.messegePattern.set(MessagePatterns.FROM);
        s.general.ignoredChannels.get().add("Spam");
        UserFilter filter = new UserFilter();
        filter.setName("swords");
        filter.getSettings().setRegex(true);
        filter.getSettings().setCaseInsensitive(true);
        filter.getSettings().getChannels().add("#Market");
        filter.getSettings().setHighlightColor(0xFF5555);
        filter.setPattern("swo+rd");
        s.filters.get().add(filter);
        ChatChannel market = new ChatChannel("Market", false);
        market.setAlias("Shop");
        market.setHistoryLimit(20);
        market.setKeyBind(GLFW.GLFW_KEY_M);
        s.channels.get().add(market);
        s.save(dir);

        ServerSettings back = ServerSettings.load(dir, address);
        assertEquals(new File(dir, "play.example_25565/settings.json"), back.getFile());
        assertEquals(MessagePatterns.FROM, back.general.messegePattern.get());
        assertEquals(List.of("Spam"), back.general.ignoredChannels.get());
        UserFilter f = back.filters.get().get(0);
        // "swo+rd" matches "SWOOORD" only if both the regex flag and case-insensitivity came back
        // from the file.
        assertTrue(f.getPattern().matcher("wts SWOOORD").find());
        assertEquals(0xFF5555, f.getSettings().getHighlightColor());
        assertEquals(List.of("#Market"), List.copyOf(f.getSettings().getChannels()));
        ChatChannel c = back.channels.get().get(0);
        assertEquals("Shop", c.getAlias());
        assertEquals(20, c.getHistoryLimit());
        assertEquals(GLFW.GLFW_KEY_M, c.getKeyBind());
        // Channel settings are saved, but their messages are not.
        assertTrue(c.getMessages().isEmpty());
    }

    @Test
    void anEmptyOrBrokenFileGivesTheDefaults() throws IOException {
        File file = new File(dir, "tabbychat/tabbychat.json");
        file.getParentFile().mkdirs();
        // Both an empty file and a truncated one give the defaults: logChat off and historyLen
        // 100.
        for (String text : List.of("", "{\"general\": {\"logChat\": tru")) {
            Files.writeString(file.toPath(), text);
            TabbySettings s = TabbySettings.load(dir);
            assertFalse(s.general.logChat.get());
            assertEquals(100, s.advanced.historyLen.get());
            assertEquals(file, s.getFile());
            // The broken file is left for the user until the next save.
            assertEquals(text, Files.readString(file.toPath()));
        }
        // The next save writes the defaults over it; the broken file's text is kept beside it.
        TabbySettings.load(dir).save(dir);
        // The .bak holds the text the save replaced, which is the loop's last, truncated write.
        assertEquals("{\"general\": {\"logChat\": tru", Files.readString(new File(file.getPath() + ".bak").toPath()));
        File server = new File(dir, "singleplayer/settings.json");
        server.getParentFile().mkdirs();
        // Valid JSON, but an array where an object is expected.
        Files.writeString(server.toPath(), "[1, 2");
        // A null address means the singleplayer folder.
        ServerSettings s = ServerSettings.load(dir, null);
        assertTrue(s.filters.get().isEmpty());
        assertEquals(server, s.getFile());
    }
}
