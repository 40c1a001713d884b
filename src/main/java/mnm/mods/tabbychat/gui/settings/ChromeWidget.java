package mnm.mods.tabbychat.gui.settings;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/**
 * Wraps an inline drawing function as a 0×0-positioned, full-screen widget
 * that paints through the supplied {@link DrawFn}.
 *
 * <p>The widget itself is {@code active=false}, never claims clicks and never
 * reports the mouse as over it, so the screen's other widgets continue to
 * receive input.</p>
 */
public final class ChromeWidget extends AbstractWidget {

    @FunctionalInterface
    public interface DrawFn {
        void draw(GuiGraphics graphics, int mouseX, int mouseY, float partialTick);
    }

    private final DrawFn drawFn;

    /**
     * Covers the whole screen starting at 0,0 so drawFn can paint anywhere using screen
     * coordinates.
     */
    public ChromeWidget(int screenW, int screenH, DrawFn drawFn) {
        super(0, 0, screenW, screenH, Component.empty());
        this.drawFn = drawFn;
        // Marked inactive so the widget never acts as a button.
        this.active = false;
    }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        drawFn.draw(g, mouseX, mouseY, partialTick);
    }

    @Override public boolean mouseClicked(double mx, double my, int btn) { return false; }
    /**
     * Always false, so hover and tooltips go to the widgets below this one.
     */
    @Override public boolean isMouseOver(double mx, double my) { return false; }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput out) {}
}
