package mnm.mods.tabbychat.gui.settings;

import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

/**
 * Themed text input with a small label rendered just above the box.
 *
 * <p>Layout: {@code label} sits {@link #LABEL_GAP} pixels above the box's top
 * edge; the constructor shifts the box down by {@link #LABEL_LINE} plus
 * {@link #LABEL_GAP} to leave room for the label.
 */
public final class TcField extends EditBox {

    private static final int LABEL_GAP = 4;
    private static final int LABEL_LINE = 10;

    private final Font font = Minecraft.getInstance().font;
    private final Component label;
    @Nullable
    private Component description;

    public TcField(int x, int y, int width, int height, Component label) {
        // The box's real y is shifted down by 14. The y passed in is the top of the label, and
        // getY() is the top of the box.
        super(Minecraft.getInstance().font, x, y + LABEL_LINE + LABEL_GAP, width, height, label);
        this.label = label;
    }

    public void setDescription(@Nullable Component description) {
        this.description = description;
    }

    /**
     * Total vertical space the layout should reserve for this field at row
     * height {@code inputHeight} — the input plus the label gap and label line.
     */
    public static int totalHeight(int inputHeight) {
        return LABEL_LINE + LABEL_GAP + inputHeight;
    }

    /** Convenience: digits-only input that fires {@code onChange} on every non-empty change. */
    public TcField numeric(int initial, Consumer<Integer> onChange) {
        this.setValue(String.valueOf(initial));
        // Only digits are accepted, so negative numbers cannot be entered. An empty string is
        // allowed so the user can clear the field while typing.
        this.setFilter(t -> t.matches("\\d*"));
        this.setResponder(t -> {
            try {
                // An empty value is not reported, so the last number stays in effect. Numbers too
                // large for an int are also dropped by the catch.
                if (t.isEmpty()) return;
                onChange.accept(Integer.parseInt(t));
            } catch (NumberFormatException ignored) {
            }
        });
        return this;
    }

    /** Convenience: unfiltered free-text input. */
    public TcField text(String initial, Consumer<String> onChange) {
        // Null initial text becomes "".
        this.setValue(initial == null ? "" : initial);
        this.setResponder(onChange);
        return this;
    }

    /** Convenience: free-text input gated by a filter predicate. */
    public TcField filtered(String initial, Predicate<String> filter, Consumer<String> onChange) {
        this.setValue(initial == null ? "" : initial);
        this.setFilter(filter);
        this.setResponder(onChange);
        return this;
    }

    @Override
    public void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The hover area includes the label strip above the box.
        boolean hover = mouseX >= getX() && mouseX < getX() + getWidth()
                && mouseY >= getY() - LABEL_LINE - LABEL_GAP && mouseY < getY() + getHeight();
        int labelColor = (hover || isFocused()) ? TcTheme.TEXT_PRIMARY : TcTheme.TEXT_SECONDARY;
        g.drawString(font, label, getX(), getY() - LABEL_LINE - LABEL_GAP, labelColor, true);
        super.renderWidget(g, mouseX, mouseY, partialTick);
    }

    /** Description text to surface when hovering over the field (label + box). */
    @Nullable
    public Component getHoveredTooltip(int mouseX, int mouseY) {
        if (description == null) return null;
        boolean hover = mouseX >= getX() && mouseX < getX() + getWidth()
                && mouseY >= getY() - LABEL_LINE - LABEL_GAP && mouseY < getY() + getHeight();
        return hover ? description : null;
    }
}
