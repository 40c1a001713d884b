package mnm.mods.tabbychat.gui;

import javax.annotation.Nullable;

import org.lwjgl.glfw.GLFW;

import mnm.mods.tabbychat.TabbyChat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ChatScreen;

/**
 * The mod's chat screen. It takes the game's chat screen's place and hands typing to the chat
 * window's input and the mouse to the window; the window draws itself from the HUD.
 */
public class GuiChatScreen extends ChatScreen {

    private final String initialText;
    private boolean textSet;

    public GuiChatScreen(String initial) {
        super(initial);
        this.initialText = initial;
    }

    /**
     * Null while the game's chat component is not a ChatBox; every handler below checks for this
     * before using it.
     */
    @Nullable
    private static ChatBox chatBox() {
        return Minecraft.getInstance().gui.getChat() instanceof ChatBox box ? box : null;
    }

    @Override
    protected void init() {
        // The game's own input is still made, so the game's code around it keeps working, but it
        // is never drawn or given input: every event is handled below.
        super.init();
        ChatBox box = chatBox();
        // init runs again on resize; the draft typed since must stay.
        if (box != null && !textSet) {
            // The chat box's input gets the text, not the game's hidden input, because only the
            // chat box's input is drawn and typed into.
            box.getTextBox().setText(initialText);
            textSet = true;
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Nothing of the game's chat screen is drawn; the chat box draws the window and input.
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        ChatBox box = chatBox();
        // Escape always closes; with no chat box there is nothing to type into, so any key closes
        // the screen instead of leaving it open and dead.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE || box == null) {
            onClose();
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            send(box);
            return true;
        }
        // Ctrl+C is taken only when the chat box had a selection to copy; otherwise the key falls
        // through to the edit box.
        if (keyCode == GLFW.GLFW_KEY_C && hasControlDown() && box.copySelection()) {
            return true;
        }
        // The edit box's result tells the game whether the key was used.
        return box.getTextBox().getEditBox().keyPressed(keyCode, scanCode, modifiers);
    }

    /**
     * Sends the input through the active channel (long text goes out as several messages), then
     * closes unless the chat is kept open.
     */
    private void send(ChatBox box) {
        TabbyChat tc = TabbyChat.getInstance();
        tc.sendChat(box.getTextBox().getText());
        // Cleared before the screen may close, so a chat kept open starts with an empty input.
        box.getTextBox().setText("");
        if (!tc.settings.advanced.keepChatOpen.get()) {
            minecraft.setScreen(null);
        }
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        ChatBox box = chatBox();
        return box != null && box.getTextBox().getEditBox().charTyped(codePoint, modifiers);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        ChatBox box = chatBox();
        return box != null && box.handleMouseClick(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        ChatBox box = chatBox();
        return box != null && box.handleMouseDrag(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        ChatBox box = chatBox();
        return box != null && box.handleMouseRelease(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        ChatBox box = chatBox();
        return box != null && box.handleMouseScroll(mouseX, mouseY, scrollY);
    }

    @Override
    public void removed() {
        // Runs whenever this screen goes away, whether by Escape, by sending, or by another screen
        // taking its place.
        ChatBox box = chatBox();
        if (box != null) {
            box.onChatClosed();
        }
        super.removed();
    }
}
