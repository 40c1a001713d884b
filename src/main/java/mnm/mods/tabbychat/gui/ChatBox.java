package mnm.mods.tabbychat.gui;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import mnm.mods.tabbychat.ChatManager;
import mnm.mods.tabbychat.TabbyChat;
import mnm.mods.tabbychat.api.Channel;
import mnm.mods.tabbychat.api.Message;
import mnm.mods.util.ILocation;
import mnm.mods.util.Location;
import mnm.mods.util.gui.GuiComponent;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * The mod's chat window. It takes the place of the game's chat HUD component, so the game hands
 * it every chat message and asks it to draw every frame: it passes the messages to the engine and
 * draws the message area and, while the chat is open, the tray, the scroll bar and the input.
 * The mod's chat screen sends it the mouse and keys.
 */
public class ChatBox extends ChatComponent {

    public static final ResourceLocation GUI_LOCATION = ResourceLocation.tryParse("tabbychat:textures/gui/chatbox.png");

    private static final int DEFAULT_X = 2;
    private static final int DEFAULT_WIDTH = 320;
    private static final int DEFAULT_HEIGHT = 180;
    // Room under the window for a one-line input bar, so the two do not overlap.
    private static final int BOTTOM_MARGIN = 20;
    /**
     * The bar covers x from width-3 to width-2, inside the 6-pixel right margin that ChatArea
     * leaves clear of text.
     */
    private static final int SCROLLBAR_WIDTH = 2;
    private static final int SCROLLBAR_INSET = 3;
    private static final int WHEEL_LINES = 3;

    private final Minecraft mc;
    private final ChatTray tray;
    private final ChatArea chatArea;
    private final Scrollbar scrollbar;
    private final TextBox textBox;
    /** The channels the tray has tabs for, in tab order. */
    private final List<Channel> shownChannels = new ArrayList<>();

    /** The window on the screen, worked out again each frame. */
    private ILocation window = new Location(DEFAULT_X, 0, DEFAULT_WIDTH, DEFAULT_HEIGHT);
    // Until the window is dragged it keeps to the bottom of the screen, whatever its size.
    private boolean moved;
    /**
     * The top-left the window was dragged to. It may be off the screen until layout clamps it.
     */
    private int movedX;
    private int movedY;
    private boolean draggingWindow;
    /**
     * The mouse's offset from the window's corner at the press, so the window moves with the grab
     * point instead of jumping to the cursor.
     */
    private int dragOffsetX;
    private int dragOffsetY;

    public ChatBox(Minecraft mc) {
        super(mc);
        this.mc = mc;
        this.tray = new ChatTray();
        this.chatArea = new ChatArea();
        this.scrollbar = new Scrollbar(chatArea);
        this.textBox = new TextBox();
    }

    /**
     * Puts this box in the game HUD's chat field. The field is private and final, as the game has
     * it, so it is found by its type and set by reflection.
     */
    public void install() {
        for (Field field : Gui.class.getDeclaredFields()) {
            // Static fields are skipped. The first instance field of exactly this type is taken.
            if (field.getType() != ChatComponent.class || Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                field.setAccessible(true);
                // From here the game calls this object's addMessage and render instead of its own
                // chat's.
                field.set(mc.gui, this);
                return;
            } catch (ReflectiveOperationException | RuntimeException e) {
                throw new IllegalStateException("Cannot put the chat window in place of the game's chat", e);
            }
        }
        throw new IllegalStateException("The game's HUD has no chat component field");
    }

    TextBox getTextBox() {
        return textBox;
    }

    @Override
    public void addMessage(Component message) {
        TabbyChat tc = TabbyChat.getInstance();
        // Before the mod is set up, messages go to the game's own chat list.
        if (tc == null) {
            super.addMessage(message);
            return;
        }
        tc.onChatReceived(message);
    }

    @Override
    public void render(GuiGraphics graphics, int tickCount, int mouseX, int mouseY, boolean focused) {
        // Runs before the readiness check, so the game's screen is swapped even while the mod is
        // not set up.
        replaceGameChatScreen();
        TabbyChat tc = TabbyChat.getInstance();
        if (tc == null || tc.getChat() == null) {
            super.render(graphics, tickCount, mouseX, mouseY, focused);
            return;
        }
        // The tabs must match the channel list before layout and drawing use them.
        syncTabs(tc.getChat());
        int screenW = mc.getWindow().getGuiScaledWidth();
        int screenH = mc.getWindow().getGuiScaledHeight();
        layout(screenW, screenH);

        // Mouse position in window coordinates. drawChild shifts it again for each child.
        int localX = mouseX - window.getXPos();
        int localY = mouseY - window.getYPos();
        graphics.pose().pushPose();
        graphics.pose().translate(window.getXPos(), window.getYPos(), 0);
        // The tray goes last so its tabs and drag ghost sit on top of the messages.
        drawChild(graphics, chatArea, localX, localY);
        drawChild(graphics, scrollbar, localX, localY);
        // Like the scroll bar and the input, the tray shows only while the chat is open.
        if (tc.isChatOpen()) {
            drawChild(graphics, tray, localX, localY);
        }
        graphics.pose().popPose();

        // Drawn outside the window's translation, because the input sits at the screen's bottom
        // edge.
        textBox.drawAtBottom(graphics, screenW, screenH);
    }

    private static void drawChild(GuiGraphics graphics, GuiComponent child, int mouseX, int mouseY) {
        ILocation loc = child.getLocation();
        graphics.pose().pushPose();
        graphics.pose().translate(loc.getXPos(), loc.getYPos(), 0);
        child.drawComponent(graphics, mouseX - loc.getXPos(), mouseY - loc.getYPos());
        graphics.pose().popPose();
    }

    /**
     * Swaps the game's own chat screen, opened by the chat key, for the mod's, with the same
     * initial text. The HUD is drawn every frame on every loader, which makes this the one place
     * that sees the screen open everywhere.
     */
    private void replaceGameChatScreen() {
        Screen screen = mc.screen;
        // Exactly the game's class: the mod's own screen extends it.
        if (screen == null || screen.getClass() != ChatScreen.class) {
            return;
        }
        mc.setScreen(new GuiChatScreen(readInitialText((ChatScreen) screen)));
    }

    private static String readInitialText(ChatScreen screen) {
        try {
            // Looked up by name. On any failure the screen opens with an empty draft and a warning
            // is logged.
            Field initial = ChatScreen.class.getDeclaredField("initial");
            initial.setAccessible(true);
            // A null or non-string value gives an empty draft.
            return initial.get(screen) instanceof String text ? text : "";
        } catch (ReflectiveOperationException | RuntimeException e) {
            TabbyChat.getLogger().warn("Cannot read the chat screen's initial text", e);
            return "";
        }
    }

    /** Keeps one tab per channel, in the chat manager's order. */
    private void syncTabs(ChatManager chat) {
        List<Channel> channels = chat.getChannels();
        // List equality compares order too, so a reorder alone also rebuilds the tabs.
        if (channels.equals(shownChannels)) {
            return;
        }
        for (Channel channel : shownChannels) {
            if (!channels.contains(channel)) {
                tray.removeChannel(channel);
            }
        }
        for (Channel channel : channels) {
            if (!shownChannels.contains(channel)) {
                tray.addChannel(channel);
            }
        }
        // Runs after the adds and removes, so every channel in the list has a tab to order.
        tray.rebuildOrder(channels);
        shownChannels.clear();
        shownChannels.addAll(channels);
    }

    /** Places the window on the screen and its parts inside it (tray on top, area under it). */
    private void layout(int screenW, int screenH) {
        // E.g. a 300-wide screen gives 296. The width is never below 1 on a tiny screen.
        int width = Math.max(1, Math.min(DEFAULT_WIDTH, screenW - DEFAULT_X * 2));
        // Never shorter than the tray: a screen 150 high gives min(180, 130) = 130.
        int height = Math.max(ChatTray.getTrayHeight(), Math.min(DEFAULT_HEIGHT, screenH - BOTTOM_MARGIN));
        int x = moved ? movedX : DEFAULT_X;
        // An unmoved window's bottom sits BOTTOM_MARGIN above the screen's bottom.
        int y = moved ? movedY : screenH - BOTTOM_MARGIN - height;
        // Keeps a dragged window on the screen after a resize. A window wider than the screen is
        // pinned at x 0.
        x = Math.max(0, Math.min(x, screenW - width));
        y = Math.max(0, Math.min(y, screenH - height));
        window = new Location(x, y, width, height);

        int trayH = ChatTray.getTrayHeight();
        tray.setLocation(new Location(0, 0, width, trayH));
        chatArea.setLocation(new Location(0, trayH, width, height - trayH));
        scrollbar.setLocation(new Location(width - SCROLLBAR_INSET, trayH, SCROLLBAR_WIDTH, height - trayH));
    }

    // ---- Input from the chat screen (screen coordinates) ---------------

    boolean handleMouseClick(double mouseX, double mouseY, int button) {
        int x = (int) mouseX - window.getXPos();
        int y = (int) mouseY - window.getYPos();
        // A press outside the window drops the selection and is left for the screen to handle.
        if (x < 0 || y < 0 || x >= window.getWidth() || y >= window.getHeight()) {
            chatArea.clearSelection();
            return false;
        }
        if (y < ChatTray.getTrayHeight()) {
            if (button == 0 && tray.isHandleHovered(x, y)) {
                draggingWindow = true;
                dragOffsetX = (int) mouseX - window.getXPos();
                dragOffsetY = (int) mouseY - window.getYPos();
                return true;
            }
            // The tab click and the drag tracking both see the same press.
            boolean used = tray.handleClick(x, y, button);
            if (button == 0) {
                // Only starts tracking; the tab moves once the mouse has gone far enough.
                tray.startTabDrag(x, y);
            }
            return used;
        }
        if (button == 0 && scrollbar.tryStartDrag(x, y)) {
            return true;
        }
        ILocation area = chatArea.getLocation();
        Message line = chatArea.getLineAt(x - area.getXPos(), y - area.getYPos());
        // Alt wins when both Alt and Ctrl are held. Any other press in the area clears the
        // selection but still counts as used.
        if (button == 0 && line != null && Screen.hasAltDown()) {
            chatArea.selectMessage(line);
        } else if (button == 0 && line != null && Screen.hasControlDown()) {
            chatArea.selectLine(line);
        } else {
            chatArea.clearSelection();
        }
        return true;
    }

    boolean handleMouseDrag(double mouseX, double mouseY, int button) {
        if (draggingWindow) {
            // Kept on the screen by the next layout.
            moved = true;
            movedX = (int) mouseX - dragOffsetX;
            movedY = (int) mouseY - dragOffsetY;
            return true;
        }
        int x = (int) mouseX - window.getXPos();
        int y = (int) mouseY - window.getYPos();
        if (scrollbar.isDragging()) {
            scrollbar.updateDrag(y);
            return true;
        }
        tray.updateTabDrag(x, y);
        return tray.isDraggingTab();
    }

    boolean handleMouseRelease(double mouseX, double mouseY, int button) {
        int x = (int) mouseX - window.getXPos();
        int y = (int) mouseY - window.getYPos();
        // Read before the resets below, which clear these flags.
        boolean used = draggingWindow || scrollbar.isDragging() || tray.isDraggingTab();
        draggingWindow = false;
        scrollbar.onMouseRelease();
        // Called on every release, so a tab drag always ends.
        tray.endTabDrag(x, y);
        return used;
    }

    /** The wheel scrolls the tab strip under the mouse, else the messages; Shift scrolls a page. */
    boolean handleMouseScroll(double mouseX, double mouseY, double amount) {
        int x = (int) mouseX - window.getXPos();
        int y = (int) mouseY - window.getYPos();
        if (tray.handleTabScroll(x, y, amount)) {
            return true;
        }
        if (amount == 0) {
            return false;
        }
        // Shift scrolls a page, at least one line even when no whole line fits.
        int step = Screen.hasShiftDown() ? Math.max(1, chatArea.getVisibleLineCount()) : WHEEL_LINES;
        // Wheel up (positive) goes back to older lines.
        chatArea.scroll(amount > 0 ? step : -step);
        return true;
    }

    /** Copies the selected chat text to the clipboard; false when nothing is selected. */
    boolean copySelection() {
        String text = chatArea.getSelectedText();
        if (text == null) {
            return false;
        }
        mc.keyboardHandler.setClipboard(text);
        return true;
    }

    /** The chat screen went away: the draft, scroll, selection and drags are dropped. */
    void onChatClosed() {
        textBox.onClosed();
        chatArea.onClosed();
        draggingWindow = false;
        scrollbar.onMouseRelease();
    }
}
