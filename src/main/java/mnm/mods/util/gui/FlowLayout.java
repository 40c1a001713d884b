package mnm.mods.util.gui;

import java.awt.Dimension;

import mnm.mods.util.Location;

/**
 * Lays the visible children out left to right at their minimum sizes, with a fixed gap between
 * neighbours.
 */
public class FlowLayout implements ILayout {

    private final int gap;

    public FlowLayout() {
        this(0);
    }

    public FlowLayout(int gap) {
        this.gap = gap;
    }

    @Override
    public void layoutComponents(GuiPanel panel) {
        int x = 0;
        for (GuiComponent comp : panel.getComponents()) {
            if (!comp.isVisible()) continue;
            Dimension size = comp.getMinimumSize();
            // Every child starts at y 0 and keeps its own height rather than the row's.
            comp.setLocation(new Location(x, 0, size.width, size.height));
            // Widths 30 and 20 with a gap of 2 put the children at x 0 and x 32.
            x += size.width + gap;
        }
    }

    /**
     * The children's summed widths plus the gaps between them: the width the laid-out row really
     * takes, which the tab strip compares with its visible width to know when it overflows.
     */
    @Override
    public Dimension getLayoutSize(GuiPanel panel) {
        int width = 0;
        int height = 0;
        int count = 0;
        for (GuiComponent comp : panel.getComponents()) {
            if (!comp.isVisible()) continue;
            Dimension size = comp.getMinimumSize();
            width += size.width;
            height = Math.max(height, size.height);
            count++;
        }
        // Gaps lie only between neighbours: widths 30 and 20 with a gap of 2 give 52. One child or
        // none adds no gap.
        if (count > 1) {
            width += gap * (count - 1);
        }
        return new Dimension(width, height);
    }
}
