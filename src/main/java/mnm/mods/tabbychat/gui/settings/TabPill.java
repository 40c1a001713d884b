/*
 * Draws one entry of a tab list as a rounded row whose look depends on a supplier polled each
 * frame, and runs a callback when clicked. The active state takes precedence over hover for the
 * background and is the only state that draws the yellow left stripe, while hover and active share
 * the primary text color.
 */
package mnm.mods.tabbychat.gui.settings;

import java.util.function.BooleanSupplier;

import mnm.mods.util.gui.GuiUtils;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/**
 * Tab nav item. Active tab is marked with a thin left accent stripe and
 * brighter text.
 */
public final class TabPill extends AbstractWidget {

    private static final int ACTIVE_STRIPE = 0xFFFFCC55;
    private static final int LEFT_PAD = 10;

    private final Font font = Minecraft.getInstance().font;
    private final BooleanSupplier isActive;
    private final Runnable onActivate;

    public TabPill(int x, int y, int width, int height, Component label,
                   BooleanSupplier isActive, Runnable onActivate) {
        super(x, y, width, height, label);
        this.isActive = isActive;
        this.onActivate = onActivate;
    }

    /**
     * Clicking runs the callback even on the active tab; the pill keeps no state of its own and
     * relies on the supplier to show the change.
     */
    @Override
    public void onClick(double mouseX, double mouseY) {
        onActivate.run();
    }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        boolean active = isActive.getAsBoolean();
        // Hover comes from the mouse coordinates passed to render, with the right and bottom edges
        // excluded.
        boolean hover = mouseX >= getX() && mouseX < getX() + width
                && mouseY >= getY() && mouseY < getY() + height;

        int bg;
        if (active) {
            bg = TcTheme.TAB_ACTIVE_BG_OPAQUE;
        } else if (hover) {
            bg = TcTheme.TAB_HOVER_BG_OPAQUE;
        } else {
            bg = TcTheme.SECTION_BG;
        }
        GuiUtils.fillRounded(g, getX(), getY(), getX() + width, getY() + height, bg);

        if (active) {
            // A 2-pixel stripe on the left edge, inset 2 pixels top and bottom; for a 20-high pill
            // it spans y+2 to y+18.
            g.fill(getX(), getY() + 2, getX() + 2, getY() + height - 2, ACTIVE_STRIPE);
        }

        int textColor;
        if (active) {
            textColor = TcTheme.TEXT_PRIMARY;
        } else if (hover) {
            textColor = TcTheme.TEXT_PRIMARY;
        } else {
            textColor = TcTheme.TEXT_SECONDARY;
        }
        int labelX = getX() + LEFT_PAD;
        // Label is 10 pixels in from the left and centered vertically; a 20-high pill with a line
        // height of 9 puts it at y+5.
        int labelY = getY() + (height - font.lineHeight) / 2;
        g.drawString(font, getMessage(), labelX, labelY, textColor, true);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        this.defaultButtonNarrationText(output);
    }
}
