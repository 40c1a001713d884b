package mnm.mods.util.gui;

import net.minecraft.client.gui.GuiGraphics;

/**
 * Small stateless helpers shared by the chat-window GUI (drop shadows,
 * rounded panels), built from {@code GuiGraphics.fill} calls.
 */
public final class GuiUtils {

    private GuiUtils() {
    }

    /**
     * Fill a rectangle with single-pixel corner notches removed, giving
     * the panel a rounded look. Rectangles smaller than 3 pixels in either
     * direction are filled plainly.
     */
    public static void fillRounded(GuiGraphics g, int x1, int y1, int x2, int y2, int argb) {
        // Below 3 px there is no middle band left once the corners are notched, so the rectangle
        // is filled plainly.
        if (x2 - x1 < 3 || y2 - y1 < 3) {
            g.fill(x1, y1, x2, y2, argb);
            return;
        }
        // The middle band spans the full width, and the top and bottom rows are inset by one
        // pixel, so only the four corner pixels stay unpainted.
        g.fill(x1, y1 + 1, x2, y2 - 1, argb);
        g.fill(x1 + 1, y1, x2 - 1, y1 + 1, argb);
        g.fill(x1 + 1, y2 - 1, x2 - 1, y2, argb);
    }

    /**
     * Paint a bottom/right drop shadow from up to four translucent black
     * steps, each half as dark as the previous one. Higher {@code intensity}
     * (clamped to 255) means a darker shadow near the edge.
     */
    public static void dropShadow(GuiGraphics g, int x1, int y1, int x2, int y2, int intensity) {
        if (intensity <= 0) return;
        int a = Math.min(255, intensity);
        for (int i = 1; i <= 4; i++) {
            // Each step halves the alpha. Intensity 200 gives 100, 50, 25, 12, and intensity 3
            // gives 1 then 0, which ends the loop after one step.
            int alpha = (a >> i) & 0xFF;
            if (alpha == 0) break;
            int color = alpha << 24;
            // Step i is a one-pixel strip moved i pixels right and down, so the shadow spreads
            // diagonally out from the bottom and right edges.
            g.fill(x1 + i, y2 + (i - 1), x2 + i, y2 + i, color);
            g.fill(x2 + (i - 1), y1 + i, x2 + i, y2 + i, color);
        }
    }
}
