// Stand-in for the game's scrolling list of selectable rows (entries of itemHeight, wheel scrolling, click selects).
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/**
 * Mirrors the game's selection list, but rows here start at the list's left edge and span its
 * whole width minus the scroll bar, whereas the game centres rows of a fixed default width (220)
 * in the list.
 */
public abstract class ObjectSelectionList<E extends ObjectSelectionList.Entry<E>> extends AbstractWidget {

    /** Rows start this far below the top edge. */
    private static final int TOP_PADDING = 4;
    private static final int SCROLLBAR_WIDTH = 6;

    protected final Minecraft minecraft;
    protected final int itemHeight;
    private final List<E> children = new ArrayList<>();
    @Nullable private E selected;
    private double scrollAmount;

    public ObjectSelectionList(Minecraft minecraft, int width, int height, int y, int itemHeight) {
        super(0, y, width, height, Component.empty());
        this.minecraft = minecraft;
        this.itemHeight = itemHeight;
    }

    public List<E> children() {
        return children;
    }

    protected void clearEntries() {
        children.clear();
        selected = null;
    }

    protected int addEntry(E entry) {
        children.add(entry);
        return children.size() - 1;
    }

    @Nullable
    public E getSelected() {
        return selected;
    }

    public void setSelected(@Nullable E entry) {
        selected = entry;
    }

    public double getScrollAmount() {
        return scrollAmount;
    }

    public void setScrollAmount(double amount) {
        scrollAmount = Math.clamp(amount, 0, getMaxScroll());
    }

    public int getMaxScroll() {
        return Math.max(0, children.size() * itemHeight + TOP_PADDING - (height - TOP_PADDING));
    }

    public int getRowWidth() {
        return width - SCROLLBAR_WIDTH;
    }

    public int getRowLeft() {
        return getX();
    }

    protected int getRowTop(int index) {
        return getY() + TOP_PADDING - (int) scrollAmount + index * itemHeight;
    }

    @Nullable
    protected E getEntryAtPosition(double mouseX, double mouseY) {
        int offset = (int) Math.floor(mouseY - getY()) + (int) scrollAmount - TOP_PADDING;
        int index = offset / itemHeight;
        boolean inRow = mouseX >= getRowLeft() && mouseX < getRowLeft() + getRowWidth();
        return inRow && offset >= 0 && index < children.size() && mouseY < getY() + height ? children.get(index) : null;
    }

    /** A left click on a row selects it; the click is handed to the entry as well. */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (!isMouseOver(mouseX, mouseY)) return false;
        E entry = getEntryAtPosition(mouseX, mouseY);
        if (entry == null) return false;
        if (button == 0) setSelected(entry);
        return entry.mouseClicked(mouseX, mouseY, button) || button == 0;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        setScrollAmount(scrollAmount - scrollY * itemHeight / 2.0);
        return true;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        setScrollAmount(scrollAmount);
        E hovered = isMouseOver(mouseX, mouseY) ? getEntryAtPosition(mouseX, mouseY) : null;
        int bottom = getY() + height;
        graphics.enableScissor(getX(), getY(), getX() + width, bottom);
        for (int i = 0; i < children.size(); i++) {
            int top = getRowTop(i);
            if (top + itemHeight < getY() || top > bottom) continue;
            E entry = children.get(i);
            entry.render(graphics, i, top, getRowLeft(), getRowWidth(), itemHeight - 4, mouseX, mouseY,
                    entry == hovered, partialTick);
        }
        graphics.disableScissor();
        int maxScroll = getMaxScroll();
        if (maxScroll > 0) {
            int barX = getX() + width - SCROLLBAR_WIDTH;
            int thumbH = Math.min(height, Math.max(32, height * height / (children.size() * itemHeight + TOP_PADDING)));
            int thumbY = getY() + (int) (scrollAmount * (height - thumbH) / maxScroll);
            graphics.fill(barX, getY(), barX + SCROLLBAR_WIDTH, bottom, 0xFF000000);
            graphics.fill(barX, thumbY, barX + SCROLLBAR_WIDTH, thumbY + thumbH, 0xFF808080);
            graphics.fill(barX, thumbY, barX + SCROLLBAR_WIDTH - 1, thumbY + thumbH - 1, 0xFFC0C0C0);
        }
    }

    /**
     * Empty here, so no entry is ever narrated; the game's list narrates the selected or hovered
     * entry.
     */
    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
    }

    public abstract static class Entry<E extends Entry<E>> {

        public abstract Component getNarration();

        public abstract void render(GuiGraphics graphics, int index, int top, int left, int width, int height,
                                    int mouseX, int mouseY, boolean hovering, float partialTick);

        public boolean mouseClicked(double mouseX, double mouseY, int button) {
            return false;
        }
    }
}
