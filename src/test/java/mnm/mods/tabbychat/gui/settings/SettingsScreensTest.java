/*
 * Drives the chat mod's settings screens in one game that is started once for the whole class with
 * the fabric loader. It uses only key presses, clicks, typing and scrolls, then checks both the
 * JSON read back from the game's data folder and the live chat state. The helpers find widgets on
 * the current screen by class and label and click their centres, so the tests depend on the labels
 * shown. All tests share that game and its files, so each sets up its own starting point: several
 * join a server first, and one leaves so it starts with no server.
 */
package mnm.mods.tabbychat.gui.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import mnm.mods.tabbychat.ChatChannel;
import mnm.mods.tabbychat.TabbyChat;
import mnm.mods.tabbychat.TestGame;
import mnm.mods.tabbychat.api.Channel;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.EditBox;

/** Each screen driven by clicks and keys, then its file read back from disk. */
class SettingsScreensTest {

    /** The tray's "+" in the open chat. */
    private static final int PLUS_X = 296, PLUS_Y = 166;
    /** The add-channel screen's Done, below its help line. */
    private static final int ADD_DONE_X = 257, ADD_DONE_Y = 342;

    /**
     * The one game shared by every test, set once before any of them run.
     */
    private static Minecraft mc;
    private static TabbyChat tc;

    @BeforeAll
    static void start() throws IOException {
        mc = TestGame.start("fabric");
        tc = TabbyChat.getInstance();
    }

    /**
     * Returns the first child of the current screen with the given class whose label starts with
     * label, so "Timestamp colour" also matches "Timestamp colour: #12AB34"; when nothing matches
     * it fails the test instead of returning null.
     */
    private static <T extends AbstractWidget> T find(Class<T> type, String label) {
        for (AbstractWidget w : mc.screen.children()) {
            if (type.isInstance(w) && w.getMessage().getString().startsWith(label)) return type.cast(w);
        }
        throw new AssertionError("no " + type.getSimpleName() + " \"" + label + "\" on " + mc.screen);
    }

    /**
     * Unlike find, this matches the whole label and keeps every match in screen order; the tests
     * pick a channel's Edit button by that channel's index in getChannels().
     */
    private static List<TcButton> buttons(String label) {
        return mc.screen.children().stream().filter(w -> w instanceof TcButton
                && w.getMessage().getString().equals(label)).map(TcButton.class::cast).toList();
    }

    /**
     * Clicks the widget's centre in GUI coordinates; for example, a widget at x 100 with width 50
     * is clicked at x 125.
     */
    private static void click(AbstractWidget w) {
        mc.click(w.getX() + w.getWidth() / 2.0, w.getY() + w.getHeight() / 2.0, 0, 0);
    }

    /**
     * Ctrl+A selects what the focused field holds, so the typed text replaces it instead of being
     * added to it.
     */
    private static void retype(String text) {
        mc.pressKey(GLFW.GLFW_KEY_A, GLFW.GLFW_MOD_CONTROL);
        mc.typeText(text);
    }

    /**
     * The assert fails the test at once if Y did not open the settings screen, before the tab pill
     * is searched for.
     */
    private static void openSettingsTab(String tab) {
        mc.pressKey(GLFW.GLFW_KEY_Y, 0);
        assertInstanceOf(GuiSettingsScreen.class, mc.screen);
        click(find(TabPill.class, tab));
    }

    /**
     * Reads a JSON object from a path relative to the game's data folder, such as tabbychat.json
     * for the general settings or localhost_25565/settings.json for that server's settings.
     */
    private static JsonObject file(String path) throws IOException {
        File f = new File(TestGame.dataFolder(mc), path);
        return JsonParser.parseString(Files.readString(f.toPath())).getAsJsonObject();
    }

    /**
     * Looks through the server file's channels array for an entry with this name and fails the
     * test if there is none.
     */
    private static JsonObject savedChannel(String name) throws IOException {
        for (JsonElement e : file("localhost_25565/settings.json").getAsJsonArray("channels")) {
            if (e.getAsJsonObject().get("name").getAsString().equals(name)) return e.getAsJsonObject();
        }
        throw new AssertionError("channel " + name + " not saved");
    }

    /**
     * The live chat's channel of that name, cast to ChatChannel so its alias and messages can be
     * read.
     */
    private static ChatChannel channel(String name) {
        return (ChatChannel) tc.getChat().getChannel(name, false);
    }

    /**
     * After leaving, the Server tab has no server to show rows for. The General change is checked
     * twice: on disk right after Done, and in a received line, which must then start with an
     * [hh:mm] stamp.
     */
    @Test
    void generalAndServerPanelsSaveOnDoneAndActInTheChat() throws IOException {
        mc.leave();
        openSettingsTab("Server");
        assertTrue(mc.screen.children().stream().noneMatch(w -> w instanceof TcRow), "no server, no rows");
        click(find(TabPill.class, "General"));
        TcToggle stamps = find(TcToggle.class, "Show timestamps");
        click(stamps);
        assertTrue(stamps.getValue());
        click(find(TcButton.class, "Done"));
        assertNull(mc.screen);
        // Done alone must have written this file, since no server has been joined yet.
        assertTrue(file("tabbychat.json").getAsJsonObject("general").get("timestampChat").getAsBoolean());
        mc.join("localhost", 25565);
        mc.receiveChat("stamped");
        String shown = ChatChannel.DEFAULT_CHANNEL.getMessages().get(0).getMessageWithOptionalTimestamp().getString();
        assertTrue(shown.matches("\\[\\d\\d:\\d\\d] stamped"), shown);

        // This time Escape closes the screen instead of Done, and the server file must still hold
        // the pattern that one click on the cycle selected.
        openSettingsTab("Server");
        click(find(TcCycle.class, "Message pattern"));
        mc.pressKey(GLFW.GLFW_KEY_ESCAPE, 0);
        assertEquals("ARROWS", file("localhost_25565/settings.json").getAsJsonObject("general")
                .get("messegePattern").getAsString());
        // Rejoining loads the saved pattern, under which "[Carol -> me] hi" must create a PM
        // channel named Carol.
        mc.leave();
        mc.join("localhost", 25565);
        mc.receiveChat("[Carol -> me] hi");
        assertTrue(tc.getChat().getChannels().stream().anyMatch(c -> c.isPm() && c.getName().equals("Carol")));
    }

    /**
     * Cancel must drop the typed colour, so the box shows FFFFFF again. Done must accept the value
     * with a leading #, relabel the button and save the colour as the integer 0x12AB34.
     */
    @Test
    void colourPickerCommitsOnDoneOnly() throws IOException {
        openSettingsTab("General");
        click(find(TcButton.class, "Timestamp colour"));
        assertInstanceOf(GuiColorPicker.class, mc.screen);
        retype("12AB34");
        click(find(TcButton.class, "Cancel"));
        click(find(TcButton.class, "Timestamp colour"));
        assertEquals("FFFFFF", find(EditBox.class, "Hex colour").getValue());
        retype("#12AB34");
        click(find(TcButton.class, "Done"));
        // Done in the picker returns to the settings screen instead of closing it.
        assertInstanceOf(GuiSettingsScreen.class, mc.screen);
        find(TcButton.class, "Timestamp colour: #12AB34");
        assertEquals(0x12AB34, file("tabbychat.json").getAsJsonObject("general").get("timestampColor").getAsInt());
        mc.pressKey(GLFW.GLFW_KEY_ESCAPE, 0);
    }

    /**
     * The [Guild] line creates the Guild channel. Exactly one channel in the list has no Remove
     * button.
     */
    @Test
    void channelPageEditsTheChannelAndTheDefaultCannotBeRemoved() throws IOException {
        mc.join("localhost", 25565);
        mc.receiveChat("[Guild] Ann: hello");
        openSettingsTab("Channels");
        List<Channel> channels = tc.getChat().getChannels();
        assertEquals(channels.size() - 1, buttons("Remove").size());
        click(buttons("Edit").get(channels.indexOf(channel("Guild"))));
        click(find(TcField.class, "Alias"));
        retype("Gld");
        // Back leaves the channel page and Done saves; the alias must then appear both in the
        // server file and on the live channel.
        click(find(TcButton.class, "Back"));
        click(find(TcButton.class, "Done"));
        assertEquals("Gld", savedChannel("Guild").get("alias").getAsString());
        assertEquals("Gld", channel("Guild").getAlias());
    }

    /**
     * The filter button sits below the channel form, which is why the form is scrolled before Edit
     * Filters is clicked. A filter added while editing Trade must route to #Trade, which is shown
     * when a line without a [Trade] prefix lands in Trade.
     */
    @Test
    void filtersPageAddsAFilterThatRoutesAndRemovesIt() throws IOException {
        mc.join("localhost", 25565);
        mc.receiveChat("[Trade] Bob: wts");
        openSettingsTab("Channels");
        click(buttons("Edit").get(tc.getChat().getChannels().indexOf(channel("Trade"))));
        mc.scroll(400, 200, -20, 0);
        click(find(TcButton.class, "Edit Filters"));
        click(find(TcField.class, "Pattern"));
        mc.typeText("sword");
        click(find(TcButton.class, "Add"));
        mc.pressKey(GLFW.GLFW_KEY_ESCAPE, 0);
        JsonArray filters = file("localhost_25565/settings.json").getAsJsonArray("filters");
        assertEquals(1, filters.size());
        JsonObject saved = filters.get(0).getAsJsonObject();
        assertEquals("sword", saved.get("pattern").getAsString());
        assertEquals("#Trade", saved.getAsJsonObject("settings").getAsJsonArray("channels").get(0).getAsString());
        mc.receiveChat("Alice: selling a sword");
        assertEquals("Alice: selling a sword", channel("Trade").getMessages().get(0).getMessage().getString());

        // Reopening the same page, selecting the only filter and removing it must leave the saved
        // filters array empty.
        openSettingsTab("Channels");
        click(buttons("Edit").get(tc.getChat().getChannels().indexOf(channel("Trade"))));
        mc.scroll(400, 200, -20, 0);
        click(find(TcButton.class, "Edit Filters"));
        mc.click(450, 120, 0, 0); // the first card of the list beside the form
        click(find(TcButton.class, "Remove Selected"));
        mc.pressKey(GLFW.GLFW_KEY_ESCAPE, 0);
        assertEquals(0, file("localhost_25565/settings.json").getAsJsonArray("filters").size());
    }

    @Test
    void addChannelScreenCreatesTheChannelMakesItActiveAndSaves() throws IOException {
        // Done with an empty name must close the screen and leave the channel count unchanged.
        mc.join("localhost", 25565);
        int before = tc.getChat().getChannels().size();
        mc.pressKey(GLFW.GLFW_KEY_T, 0);
        mc.click(PLUS_X, PLUS_Y, 0, 0);
        assertInstanceOf(AddChannelScreen.class, mc.screen);
        mc.click(ADD_DONE_X, ADD_DONE_Y, 0, 0);
        assertNull(mc.screen, "an empty name closes the screen");
        assertEquals(before, tc.getChat().getChannels().size());

        mc.pressKey(GLFW.GLFW_KEY_T, 0);
        mc.click(PLUS_X, PLUS_Y, 0, 0);
        mc.typeText("Ally");
        // Scrolling moves the form only: Cancel (right of Done, 325-440) is drawn where it takes clicks.
        int cancelShown = mc.renderFrame().getRGB(2 * 330, 2 * ADD_DONE_Y);
        // The frame is read at twice the GUI coordinates, so GUI point (330, 342) is frame pixel
        // (660, 684).
        mc.scroll(320, 150, -3, 0);
        assertEquals(cancelShown, mc.renderFrame().getRGB(2 * 330, 2 * ADD_DONE_Y));
        mc.scroll(320, 150, 3, 0);
        // One click turns Private message on; the saved pm flag checks this below.
        click(find(CycleButton.class, "Private message"));
        // A trip through the colour picker rebuilds the form; what was typed stays.
        click(find(AbstractWidget.class, "Tab colour"));
        click(find(TcButton.class, "Done"));
        assertInstanceOf(AddChannelScreen.class, mc.screen);
        // The last Done, clicked at the fixed coordinates, must create Ally as the active PM
        // channel and save pm as true.
        mc.click(ADD_DONE_X, ADD_DONE_Y, 0, 0);
        assertNull(mc.screen);
        Channel active = tc.getChat().getActiveChannel();
        assertEquals("Ally", active.getName());
        assertTrue(active.isPm());
        assertTrue(savedChannel("Ally").get("pm").getAsBoolean());
    }
}
