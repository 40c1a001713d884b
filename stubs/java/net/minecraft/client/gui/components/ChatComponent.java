// Stand-in for the game's chat HUD: keeps the received messages and draws the recent ones bottom-left.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class ChatComponent {

    private static final int MAX_MESSAGES = 100;
    private static final int WIDTH = 320;
    /** A closed chat shows a message for 10 seconds, fading in the last one. */
    private static final int SHOW_TICKS = 200;

    private final Minecraft minecraft;
    /** Newest first. */
    private final List<Message> messages = new ArrayList<>();

    public ChatComponent(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void addMessage(Component message) {
        messages.add(0, new Message(minecraft.gui.getGuiTicks(), message));
        if (messages.size() > MAX_MESSAGES) messages.remove(messages.size() - 1);
    }

    /**
     * The flag is ignored in this stub; in the game, true also clears the history of sent
     * messages.
     */
    public void clearMessages(boolean clearSentMsgHistory) {
        messages.clear();
    }

    /** Focused (chat screen open): the last 20 lines; closed: lines younger than 10 s, fading out. */
    public void render(GuiGraphics graphics, int tickCount, int mouseX, int mouseY, boolean focused) {
        var font = minecraft.font;
        double opacity = minecraft.options.chatOpacity().get();
        int maxLines = focused ? 20 : 10;
        int bottom = graphics.guiHeight() - 40;
        int shown = 0;
        for (Message message : messages) {
            int age = tickCount - message.addedTime;
            double fade = 1.0;
            if (!focused) {
                if (age >= SHOW_TICKS) break;
                fade = Math.clamp((1.0 - age / (double) SHOW_TICKS) * 10.0, 0.0, 1.0);
                fade *= fade;
            }
            int textAlpha = (int) (255 * fade * opacity);
            int backAlpha = (int) (128 * fade * opacity);
            List<FormattedCharSequence> lines = font.split(message.content, WIDTH);
            for (int i = lines.size() - 1; i >= 0 && shown < maxLines; i--, shown++) {
                int y = bottom - shown * font.lineHeight;
                graphics.fill(0, y - font.lineHeight, WIDTH + 8, y, backAlpha << 24);
                // An alpha of 3 or less would count as opaque when drawn, so such lines are skipped.
                if (textAlpha > 3) {
                    graphics.drawString(font, lines.get(i), 4, y - 8, 0xFFFFFF | textAlpha << 24, true);
                }
            }
            if (shown >= maxLines) break;
        }
    }

    private record Message(int addedTime, Component content) {
    }
}
