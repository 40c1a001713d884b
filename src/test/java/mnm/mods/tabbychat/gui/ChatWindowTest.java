/*
 * Drives the chat window of one joined game with key presses, clicks, wheel scrolls and rendered
 * frames. It checks that Enter sends input in pieces of at most 256 characters, and that a PM tab
 * sends through /msg. It also covers how the input bar draws long text, what tab clicks switch,
 * where scrolling stops, and how closed chat fades. Lines are read back by selecting them and
 * copying: the host prints a clipboard line. The tests share the game, so each one sets up the
 * screen or the active channel it needs.
 */
package mnm.mods.tabbychat.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import mnm.mods.tabbychat.ChatChannel;
import mnm.mods.tabbychat.ChatManager;
import mnm.mods.tabbychat.TabbyChat;
import mnm.mods.tabbychat.TestGame;

import net.minecraft.client.Minecraft;

class ChatWindowTest {

    // The window keeps to the bottom left of the 640x360 screen: the tray on rows 160-175, the
    // message area on rows 176-339 (18 lines of 9), the newest line at the bottom.
    private static final int TAB_Y = 168;
    /**
     * A row inside the top message line.
     */
    private static final int TOP_LINE_Y = 180;
    /**
     * A row inside the bottom message line, which holds the newest message.
     */
    private static final int BOTTOM_LINE_Y = 335;

    private static Minecraft mc;
    private static ChatManager chat;

    @BeforeAll
    static void start() throws IOException {
        mc = TestGame.start("fabric");
        mc.join("localhost", 25565);
        // Made first, so its tab is always the second one, right of "*".
        mc.receiveChat("[Trade] Bob: wts sword");
        chat = TabbyChat.getInstance().getChat();
    }

    private static void openChat() {
        mc.pressKey(GLFW.GLFW_KEY_T, 0);
        assertInstanceOf(GuiChatScreen.class, mc.screen);
    }

    /** Clicks a line of the open chat with the given modifier and copies the selection. */
    private static String copyLine(int y, int mods) {
        int mark = Minecraft.hostOutput().size();
        mc.click(30, y, 0, mods);
        mc.pressKey(GLFW.GLFW_KEY_C, GLFW.GLFW_MOD_CONTROL);
        return TestGame.outputSince(mark).get(0);
    }

    @Test
    void enterSendsTheInput() {
        openChat();
        // x 10 lands on the "*" tab.
        mc.click(10, TAB_Y, 0, 0);
        int mark = Minecraft.hostOutput().size();
        mc.typeText("hello");
        mc.pressKey(GLFW.GLFW_KEY_ENTER, 0);
        assertEquals(List.of("send: hello", "screen: none"), TestGame.outputSince(mark));

        openChat();
        mark = Minecraft.hostOutput().size();
        // 300 characters go out as 256 and then 44, followed by the screen closing.
        mc.typeText("a".repeat(256) + "b".repeat(44));
        mc.pressKey(GLFW.GLFW_KEY_ENTER, 0);
        assertEquals(List.of("send: " + "a".repeat(256), "send: " + "b".repeat(44), "screen: none"),
                TestGame.outputSince(mark));

        // The tray's keep-open toggle, left of the handle.
        openChat();
        // With keep-open on, Enter sends without closing, so no "screen: none" line follows. The
        // toggle is turned off again so that Escape closes the chat.
        mc.click(307, 166, 0, 0);
        mark = Minecraft.hostOutput().size();
        mc.typeText("kept");
        mc.pressKey(GLFW.GLFW_KEY_ENTER, 0);
        assertEquals(List.of("send: kept"), TestGame.outputSince(mark));
        mc.click(307, 166, 0, 0);
        mc.pressKey(GLFW.GLFW_KEY_ESCAPE, 0);
        assertNull(mc.screen);
    }

    @Test
    void longTextInAPmTabGoesOutInPiecesWithinTheLimit() {
        mc.receiveChat("Bob whispers to you: hi");
        chat.setActiveChannel(chat.getChannel("Bob", true));
        openChat();
        int mark = Minecraft.hostOutput().size();
        // "/msg Bob " plus 247 characters is exactly 256, so 300 typed characters go out as 247
        // and 53.
        mc.typeText("a".repeat(247) + "b".repeat(53));
        mc.pressKey(GLFW.GLFW_KEY_ENTER, 0);
        // "/msg Bob " takes 9 of the 256 characters.
        assertEquals(List.of("command: msg Bob " + "a".repeat(247), "command: msg Bob " + "b".repeat(53),
                "screen: none"), TestGame.outputSince(mark));
    }

    @Test
    void inputPastSixLinesShowsTheCursorsLastLineAtTheBottom() {
        openChat();
        mc.typeText("word ".repeat(200) + "end");
        // The frame is at GUI scale 2, so each GUI coordinate is doubled. The bar colour is
        // sampled near its bottom-right corner.
        BufferedImage frame = mc.renderFrame();
        // Ten lines in a six-line bar (rows 288-357): the bottom line is the last, which ends near
        // the middle.
        int bar = frame.getRGB(2 * 635, 2 * 357);
        boolean rightBare = true, leftDrawn = false;
        // Rows 346 to 355 hold the bottom input line. From x 400 rightwards they must be bare bar,
        // and left of that something must be drawn.
        for (int y = 2 * 346; y < 2 * 356; y++) {
            for (int x = 2 * 5; x < 2 * 630; x++) {
                if (x >= 2 * 400) rightBare &= frame.getRGB(x, y) == bar;
                else leftDrawn |= frame.getRGB(x, y) != bar;
            }
        }
        assertTrue(rightBare && leftDrawn);
        mc.pressKey(GLFW.GLFW_KEY_ESCAPE, 0);
    }

    @Test
    void clickOnATabShowsItsMessages() {
        mc.receiveChat("plain line");
        openChat();
        mc.click(10, TAB_Y, 0, 0);
        // On the "*" tab, the bottom line is the newest message, "plain line".
        assertEquals("clipboard: plain line", copyLine(BOTTOM_LINE_Y, GLFW.GLFW_MOD_ALT));

        // x 40 is the Trade tab, right of "*". Switching to it clears its unread count.
        mc.click(40, TAB_Y, 0, 0);
        ChatChannel trade = (ChatChannel) chat.getActiveChannel();
        assertEquals("Trade", trade.getName());
        assertEquals(0, trade.getUnreadCount());
        assertEquals("clipboard: [Trade] Bob: wts sword", copyLine(BOTTOM_LINE_Y, GLFW.GLFW_MOD_ALT));
        mc.pressKey(GLFW.GLFW_KEY_ESCAPE, 0);
        assertNull(mc.screen);
    }

    @Test
    void wheelScrollStopsAtTheOldestAndNewestLine() {
        for (int i = 1; i <= 40; i++) {
            mc.receiveChat("[Hist] line " + i);
        }
        chat.setActiveChannel(chat.getChannel("Hist", false));
        openChat();
        for (int i = 0; i < 20; i++) {
            mc.scroll(100, 250, 1, 0);
        }
        assertEquals("clipboard: [Hist] line 1", copyLine(TOP_LINE_Y, GLFW.GLFW_MOD_CONTROL));
        // Shift scrolls a page: the 18 lines under the top one.
        mc.scroll(100, 250, -1, GLFW.GLFW_MOD_SHIFT);
        assertEquals("clipboard: [Hist] line 19", copyLine(TOP_LINE_Y, GLFW.GLFW_MOD_CONTROL));
        for (int i = 0; i < 20; i++) {
            mc.scroll(100, 250, -1, 0);
        }
        // After 20 steps down, scrolling stops with the newest line, 40, at the bottom.
        assertEquals("clipboard: [Hist] line 40", copyLine(BOTTOM_LINE_Y, GLFW.GLFW_MOD_CONTROL));
        mc.pressKey(GLFW.GLFW_KEY_ESCAPE, 0);
    }

    /** Whether anything but the backdrop is drawn in a GUI rectangle (the frame is at GUI scale 2). */
    private static boolean drawn(BufferedImage frame, int x1, int y1, int x2, int y2) {
        // The top-right pixel lies outside the chat and gives the backdrop colour.
        int backdrop = frame.getRGB(frame.getWidth() - 1, 0);
        for (int y = y1 * 2; y < y2 * 2; y++) {
            for (int x = x1 * 2; x < x2 * 2; x++) {
                if (frame.getRGB(x, y) != backdrop) return true;
            }
        }
        return false;
    }

    private static void ticks(int n) {
        for (int i = 0; i < n; i++) {
            mc.runTick();
        }
    }

    @Test
    void closedChatShowsNewLinesUntilTheFadeTime() {
        mc.setScreen(null);
        chat.setActiveChannel(ChatChannel.DEFAULT_CHANNEL);
        // fadeTime is in seconds, and there are 20 ticks a second.
        int fadeTicks = TabbyChat.getInstance().settings.advanced.fadeTime.get() * 20;
        // A full fade time lets every earlier line fade, so the window starts empty.
        ticks(fadeTicks);
        assertFalse(drawn(mc.renderFrame(), 0, 160, 330, 340));

        mc.receiveChat("fresh line");
        ticks(fadeTicks / 2);
        BufferedImage frame = mc.renderFrame();
        // Halfway through the fade time, the new line is still drawn in the bottom line's rows.
        assertTrue(drawn(frame, 2, 331, 322, 340));
        // The tray shows only with the chat open.
        assertFalse(drawn(frame, 0, 160, 330, 176));
        // The second half brings the line to its full fade time, and nothing is drawn any more.
        ticks(fadeTicks / 2);
        assertFalse(drawn(mc.renderFrame(), 0, 160, 330, 340));
    }
}
