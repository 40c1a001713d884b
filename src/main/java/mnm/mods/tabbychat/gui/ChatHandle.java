package mnm.mods.tabbychat.gui;

import java.awt.Dimension;

import javax.annotation.Nonnull;

import mnm.mods.util.gui.GuiComponent;

import net.minecraft.client.gui.GuiGraphics;

/**
 * The grip at the right end of the tray. It only draws: the chat box asks the tray whether a
 * press landed on it and then moves the window itself.
 */
public class ChatHandle extends GuiComponent {

    private static final int SIZE = 10;
    private static final int COLOR_IDLE = 0xcccccc;
    private static final int COLOR_HOVER = 0xffffa0;

    public ChatHandle() {
    }

    @Override
    public void drawComponent(GuiGraphics graphics, int mouseX, int mouseY) {
        // Chat opacity goes in the top byte of the colour: 1.0 gives 0xff000000.
        int opacShifted = ((int) (mc.options.chatOpacity().get() * 255)) << 24;
        int color = (isHovered() ? COLOR_HOVER : COLOR_IDLE) | opacShifted;
        // Two columns of three dots, the usual look of something that can be dragged.
        for (int dx = 2; dx <= 6; dx += 4) {
            for (int dy = 1; dy <= 7; dy += 3) {
                graphics.fill(dx, dy, dx + 2, dy + 2, color);
            }
        }
    }

    @Nonnull
    @Override
    public Dimension getMinimumSize() {
        return new Dimension(SIZE, SIZE);
    }
}
