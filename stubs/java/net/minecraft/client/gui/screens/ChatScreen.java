// Stand-in for the game's chat screen: an input line at the bottom; Enter sends its text to the server.
package net.minecraft.client.gui.screens;

import org.lwjgl.glfw.GLFW;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;

public class ChatScreen extends Screen {

    private static final int MAX_MESSAGE_LENGTH = 256;

    private String initial;
    protected EditBox input;

    public ChatScreen(String initial) {
        super(Component.translatable("chat_screen.title"));
        this.initial = initial;
    }

    @Override
    protected void init() {
        input = new EditBox(font, 4, height - 12, width - 4, 12, Component.translatable("chat.editBox"));
        input.setMaxLength(MAX_MESSAGE_LENGTH);
        input.setBordered(false);
        input.setValue(initial);
        input.setCanLoseFocus(false);
        addRenderableWidget(input);
        setInitialFocus(input);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (super.keyPressed(keyCode, scanCode, modifiers)) return true;
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            handleChatInput(input.getValue(), true);
            minecraft.setScreen(null);
            return true;
        }
        return false;
    }

    /** Sends the typed line: "/x" as the command "x", anything else as chat. Blank lines are dropped. */
    public void handleChatInput(String message, boolean addToRecentChat) {
        // addToRecentChat is ignored in this stub; in the game, true saves the line to the history
        // that Up and Down recall.
        String text = normalizeChatMessage(message);
        if (text.isEmpty()) return;
        ClientPacketListener connection = minecraft.getConnection();
        if (connection == null) {
            org.slf4j.LoggerFactory.getLogger(ChatScreen.class).warn("Not connected: dropped chat '{}'", text);
            return;
        }
        if (text.startsWith("/")) {
            connection.sendCommand(text.substring(1));
        } else {
            connection.sendChat(text);
        }
    }

    /** Trimmed, runs of white space made one space, and cut to the longest message a server takes. */
    public String normalizeChatMessage(String message) {
        String text = message.strip().replaceAll("\\s+", " ");
        return text.length() > MAX_MESSAGE_LENGTH ? text.substring(0, MAX_MESSAGE_LENGTH) : text;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(2, height - 14, width - 2, height - 2, 0x80000000);
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
