/*
 * Keeps an index into a fixed list and steps it forward on a normal click or back on a right click
 * inside the row, wrapping at both ends and passing the control and its new value to a callback.
 * The current value is drawn between two chevrons at the right of the row.
 */
package mnm.mods.tabbychat.gui.settings;

import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * Generic step-through control rendered inside a {@link TcRow} (left label,
 * right control).
 *
 * <p>Click cycles forward, right-click backwards.
 *
 * @param <T> value type being cycled.
 */
public final class TcCycle<T> extends TcRow {

    private final List<T> values;
    private final Function<T, Component> labelFn;
    private final BiConsumer<TcCycle<T>, T> onChange;
    private int index;

    public TcCycle(int x, int y, int width, int height,
                   Component title, List<T> values, T initial,
                   Function<T, Component> labelFn,
                   BiConsumer<TcCycle<T>, T> onChange) {
        super(x, y, width, height, title);
        this.values = values;
        this.labelFn = labelFn;
        this.onChange = onChange;
        // An initial value not in the list falls back to the first entry; the list needs at least
        // one element, since getValue indexes it.
        int found = values.indexOf(initial);
        this.index = found < 0 ? 0 : found;
    }

    public T getValue() {
        return values.get(index);
    }

    private void advance(int direction) {
        // floorMod wraps in both directions: with 3 values, stepping back from 0 gives 2 and
        // stepping forward from 2 gives 0.
        index = Math.floorMod(index + direction, values.size());
        onChange.accept(this, getValue());
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        advance(1);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // The right button is handled here because onClick is only reached for the primary button.
        if (button == 1 && containsMouse((int) mouseX, (int) mouseY)) {
            advance(-1);
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    protected void renderControl(GuiGraphics g, int mouseX, int mouseY, float partialTick, boolean rowHovered) {
        Component valueLabel = labelFn.apply(getValue());
        int textW = font.width(valueLabel);
        // The control is at least 100 pixels wide, or 24 wider than the label to leave room for
        // the chevrons; a 90-pixel label gives 114, placed 8 pixels from the row's right edge.
        int controlW = Math.max(100, textW + 24);
        int cx = getX() + width - controlW - 8;
        int cy = getY() + (height - font.lineHeight) / 2;

        int chevColor = rowHovered ? TcTheme.ACCENT_HOVER : TcTheme.TEXT_SECONDARY;
        int valueColor = rowHovered ? TcTheme.TEXT_PRIMARY : TcTheme.TEXT_PRIMARY;

        g.drawString(font, "\u2039", cx, cy, chevColor, true);
        int valueX = cx + (controlW - textW) / 2;
        g.drawString(font, valueLabel, valueX, cy, valueColor, true);
        g.drawString(font, "\u203A", cx + controlW - font.width("\u203A"), cy, chevColor, true);
    }
}
