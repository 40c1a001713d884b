/*
 * Adapts an EditBox to the GuiComponent interface. Value and focus calls go straight to the
 * wrapped box, while drawing and per-tick updates do nothing here.
 */
package mnm.mods.util.gui;

import java.awt.Dimension;

import javax.annotation.Nonnull;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;

/**
 * A {@link GuiComponent} backed by a vanilla {@link EditBox}.
 */
public class GuiText extends GuiComponent {

    private final EditBox textField;

    public GuiText(EditBox textField) {
        this.textField = textField;
    }

    @Override
    public void drawComponent(GuiGraphics graphics, int mouseX, int mouseY) {
    }

    @Override
    public void updateComponent() {
    }

    public EditBox getTextField() {
        return textField;
    }

    /**
     * Returns the same box as getTextField, since both accessors share one instance.
     */
    public EditBox getEditBox() {
        return textField;
    }

    public String getValue() {
        return textField.getValue();
    }

    public void setValue(String text) {
        textField.setValue(text);
    }

    public boolean isFocused() {
        return textField.isFocused();
    }

    public void setFocused(boolean f) {
        textField.setFocused(f);
    }

    @Override
    @Nonnull
    public Dimension getMinimumSize() {
        // The box is 100 pixels wide and one font line plus 4 pixels of padding tall, so a 9 pixel
        // line height gives 100 by 13.
        return new Dimension(100, mc.font.lineHeight + 4);
    }
}
