/*
 * An EditBox that draws its label as text above itself. The constructor shifts the box down by
 * LABEL_HEIGHT, so the caller's y marks the label's top, and totalHeight reports the combined
 * height for layout.
 */
package mnm.mods.util.gui;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

public class LabeledEditBox extends EditBox {

    private static final int LABEL_HEIGHT = 10;
    private final Component label;
    private final Font font;

    public LabeledEditBox(Font font, int x, int y, int width, int height, Component label) {
        super(font, x, y + LABEL_HEIGHT, width, height, label);
        this.font = font;
        this.label = label;
    }

    @Override
    public void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partial) {
        // The label is drawn white (-1) without shadow, LABEL_HEIGHT above the box, and before the
        // box so the box paints over any overlap.
        graphics.drawString(font, label, this.getX(), this.getY() - LABEL_HEIGHT, -1, false);
        super.renderWidget(graphics, mouseX, mouseY, partial);
    }

    /**
     * Height of the edit box plus the label drawn above it.
     */
    public static int totalHeight(int editBoxHeight) {
        return LABEL_HEIGHT + editBoxHeight;
    }
}
