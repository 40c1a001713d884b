/*
 * Implements a settings row whose control is a horizontal slider over a float range. The value is
 * clamped to the min and max in the constructor and in setValue, and onChange fires only when the
 * clamped value actually changes. Input follows a set order: onClick starts a drag when the press
 * lands on the control band, mouseDragged maps the mouse x onto the track while dragging, and
 * onRelease ends the drag. Rendering derives the fill width and thumb position from the value's
 * fraction of the range. It also passes value times 100, rounded, to the label formatter.
 */
package mnm.mods.tabbychat.gui.settings;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.IntFunction;

import mnm.mods.util.gui.GuiUtils;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * Horizontal slider control over a float range. The value, scaled by 100 and rounded,
 * is rendered to the right of the track via external formatter.
 */
public final class TcSlider extends TcRow {

    private static final int TRACK_H = 4;
    private static final int THUMB_W = 6;
    private static final int THUMB_H = 12;
    /**
     * This is the space reserved right of the track for the value label; trackW subtracts it along
     * with the thumb width.
     */
    private static final int VALUE_LABEL_W = 32;

    private float value;
    private final float min;
    private final float max;
    private final Consumer<Float> onChange;
    private final IntFunction<Component> labelFormatter;
    /**
     * Set by onClick and cleared by onRelease; while set, drags are consumed here and the thumb
     * keeps its hover color.
     */
    private boolean dragging = false;

    public TcSlider(int x, int y, int width, int height, Component title,
                    float min, float max, float initial,
                    IntFunction<Component> labelFormatter,
                    Consumer<Float> onChange) {
        super(x, y, width, height, title);
        this.min = min;
        this.max = max;
        this.value = Mth.clamp(initial, min, max);
        this.labelFormatter = labelFormatter;
        this.onChange = onChange;
    }

    public float getValue() { return value; }

    /**
     * For example, with range 0 to 1 and value 1, setValue(1.5) clamps to 1, equals the current
     * value, and fires no callback.
     */
    public void setValue(float v) {
        float clamped = Mth.clamp(v, min, max);
        if (clamped != value) {
            value = clamped;
            onChange.accept(clamped);
        }
    }

    private int trackX() { return controlX(); }
    private int trackY() { return getY() + (height - TRACK_H) / 2; }
    /**
     * The 20-pixel floor keeps a usable track in narrow rows.
     */
    private int trackW() { return Math.max(20, controlWidth() - VALUE_LABEL_W - THUMB_W); }

    private void updateFromMouse(double mouseX) {
        int tx = trackX();
        int tw = trackW();
        // For example, with tx 100, tw 80 and mouseX 140, t is 0.5, so a range of 0 to 2 gives 1;
        // dragging past either end pins the value at min or max.
        float t = (float) ((mouseX - tx) / Math.max(1, tw));
        setValue(min + (max - min) * Mth.clamp(t, 0f, 1f));
    }

    public void onClick(double mouseX, double mouseY) {
        // In the label band: ignore. On the control band: start drag.
        int cx = controlX();
        // Presses left of the control band fall in the label area and do not start a drag.
        if (mouseX < cx) return;
        dragging = true;
        updateFromMouse(mouseX);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (dragging) {
            updateFromMouse(mouseX);
            return true;
        }
        // When no drag is active, the event is left to the base row's handling.
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    public void onRelease(double mouseX, double mouseY) {
        dragging = false;
    }

    @Override
    protected void renderControl(GuiGraphics g, int mouseX, int mouseY, float partialTick, boolean rowHovered) {
        int tx = trackX();
        int ty = trackY();
        int tw = trackW();
        GuiUtils.fillRounded(g, tx, ty, tx + tw, ty + TRACK_H, 0xFF2A2A2A);
        // The small floor avoids dividing by zero when min equals max; the value is then min, so
        // the fraction is 0.
        float frac = (value - min) / Math.max(0.0001f, max - min);
        int filledW = (int) (tw * frac);
        if (filledW > 0) {
            GuiUtils.fillRounded(g, tx, ty, tx + filledW, ty + TRACK_H, TcTheme.ACCENT);
        }

        // The thumb is centred on the fill edge, so at the minimum it extends half its width left
        // of the track.
        int thumbX = tx + filledW - THUMB_W / 2;
        int thumbY = getY() + (height - THUMB_H) / 2;
        boolean thumbHover = rowHovered && mouseX >= thumbX - 2 && mouseX < thumbX + THUMB_W + 2
                && mouseY >= thumbY && mouseY < thumbY + THUMB_H;
        int thumbColor = dragging ? TcTheme.ACCENT_HOVER : (thumbHover ? TcTheme.ACCENT_HOVER : TcTheme.ACCENT);
        GuiUtils.fillRounded(g, thumbX, thumbY, thumbX + THUMB_W, thumbY + THUMB_H, thumbColor);

        // For example, a value of 0.75 is passed to the formatter as 75.
        Component label = labelFormatter.apply(Math.round(value * 100f));
        int lblX = tx + tw + 6;
        // The label is centred vertically in the row, and requireNonNull throws if the font has
        // not been set yet.
        int lblY = getY() + (height - Objects.requireNonNull(font).lineHeight) / 2;
        g.drawString(font, label, lblX, lblY, TcTheme.TEXT_PRIMARY, true);
    }
}
