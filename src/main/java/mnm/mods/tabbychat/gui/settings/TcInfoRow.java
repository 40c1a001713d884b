/*
 * Shows a fixed value right-aligned in a row beside its label, in muted text, and ignores clicks.
 */
package mnm.mods.tabbychat.gui.settings;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * Read-only row showing a label and a non-interactive value.
 */
public final class TcInfoRow extends TcRow {

    private final Component value;

    public TcInfoRow(int x, int y, int width, int height, Component label, Component value) {
        super(x, y, width, height, label);
        this.value = value;
    }

    @Override
    protected void renderControl(GuiGraphics g, int mouseX, int mouseY, float partialTick, boolean rowHovered) {
        int textW = font.width(value);
        int rightPad = 8;
        // The value's right edge sits 8 pixels inside the row; a 60-wide value in a 200-wide row
        // starts at x+132.
        int vx = getX() + width - rightPad - textW;
        int vy = getY() + (height - font.lineHeight) / 2;
        g.drawString(font, value, vx, vy, TcTheme.TEXT_MUTED, true);
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        // no-op
    }
}
