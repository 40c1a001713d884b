/*
 * Draws a chat component as plain text, one screen line per newline. The overloads default the
 * colour to white (-1) and turn the shadow on.
 */
package mnm.mods.util.text;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class FancyFontRenderer {

    private final Font font;

    public FancyFontRenderer(Font font) {
        this.font = font;
    }

    public void drawChat(GuiGraphics graphics, Component chat, int x, int y) {
        this.drawChat(graphics, chat, x, y, -1, true);
    }

    public void drawChat(GuiGraphics graphics, Component chat, int x, int y, boolean shadow) {
        this.drawChat(graphics, chat, x, y, -1, shadow);
    }

    public void drawChat(GuiGraphics graphics, Component chat, int x, int y, int color) {
        this.drawChat(graphics, chat, x, y, color, true);
    }

    public void drawChat(GuiGraphics graphics, Component chat, int x, int y, int color, boolean shadow) {
        String text = chat.getString();
        // getString drops styling, and lines split on LF or CRLF. Each line is placed
        // font.lineHeight below the last, so "a\nb" at y=10 with a 9 pixel line draws b at y=19.
        for (String line : text.split("\r?\n")) {
            graphics.drawString(font, line, x, y, color, shadow);
            y += font.lineHeight;
        }
    }

}
