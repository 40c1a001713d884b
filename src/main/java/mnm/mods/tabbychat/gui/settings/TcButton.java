/*
 * Renders a flat button in one of three styles chosen at construction, picking fill, border and
 * text colors from TcTheme by hover state, and forwards clicks to a Button.OnPress handler. An
 * optional description is exposed through getHoveredTooltip for the owning screen to draw; the
 * button does not draw it itself.
 */
package mnm.mods.tabbychat.gui.settings;

import javax.annotation.Nullable;

import mnm.mods.util.gui.GuiUtils;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/**
 * Modern flat button with three color-coded styles.
 *
 * <ul>
 * <li>{@link Style#PRIMARY} — filled accent for the dominant action.</li>
 * <li>{@link Style#SECONDARY} — outlined, with an accent border on hover.</li>
 * <li>{@link Style#DANGER} — red outline for destructive operations.</li>
 * </ul>
 */
public final class TcButton extends AbstractWidget {

    public enum Style { PRIMARY, SECONDARY, DANGER }

    private final Font font = Minecraft.getInstance().font;
    private final Style style;
    private final Button.OnPress onPress;

    /**
     * Null means no tooltip.
     */
    @Nullable
    private Component description;

    public TcButton(int x, int y, int width, int height, Component message,
                    Style style, Button.OnPress onPress) {
        super(x, y, width, height, message);
        this.style = style;
        this.onPress = onPress;
    }

    public void setDescription(@Nullable Component description) {
        this.description = description;
    }

    /**
     * Returns the description only when one is set and the given point lies inside the bounds;
     * callers pass the current mouse position each frame.
     */
    @Nullable
    public Component getHoveredTooltip(int mouseX, int mouseY) {
        return description != null && isHoveredAt(mouseX, mouseY) ? description : null;
    }

    /**
     * Half-open bounds, as in the other widgets here: the right and bottom edges count as outside.
     */
    private boolean isHoveredAt(int mx, int my) {
        return mx >= this.getX() && mx < this.getX() + this.width
                && my >= this.getY() && my < this.getY() + this.height;
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        onPress.onPress(null);
    }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        boolean hover = isHoveredAt(mouseX, mouseY);
        int x = getX();
        int y = getY();

        // Hover is recomputed from the render arguments, so colors follow the mouse regardless of
        // focus.
        switch (style) {
            case PRIMARY -> {
                int bg = hover ? TcTheme.ACCENT_HOVER : TcTheme.ACCENT;
                GuiUtils.fillRounded(g, x, y, x + width, y + height, bg);
                drawLabel(g, TcTheme.TEXT_PRIMARY, true);
            }
            // The fill is drawn only on hover; otherwise the button is just a border and label.
            case SECONDARY -> {
                if (hover) {
                    GuiUtils.fillRounded(g, x, y, x + width, y + height, TcTheme.HOVER_BG);
                }
                TcTheme.drawBorder(g, x, y, width, height, hover
                        ? TcTheme.ACCENT : TcTheme.BORDER);
                drawLabel(g, hover ? TcTheme.TEXT_PRIMARY : TcTheme.TEXT_SECONDARY, true);
            }
            // On hover a translucent red fill goes under the border, and the label always takes
            // the border's color.
            case DANGER -> {
                if (hover) {
                    GuiUtils.fillRounded(g, x, y, x + width, y + height, 0x66E05050);
                }
                TcTheme.drawBorder(g, x, y, width, height, hover
                        ? TcTheme.DANGER_HOVER : TcTheme.DANGER);
                drawLabel(g, hover ? TcTheme.DANGER_HOVER : TcTheme.DANGER, true);
            }
        }
    }

    private void drawLabel(GuiGraphics g, int color, boolean shadow) {
        Component msg = getMessage();
        int textW = font.width(msg);
        // Label is centered on both axes; a 40-wide label in a 100-wide button starts at x+30.
        int tx = getX() + (width - textW) / 2;
        int ty = getY() + (height - font.lineHeight) / 2;
        g.drawString(font, msg, tx, ty, color, shadow);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        this.defaultButtonNarrationText(output);
    }
}
