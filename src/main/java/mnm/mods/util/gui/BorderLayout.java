package mnm.mods.util.gui;

import java.awt.Dimension;
import java.util.IdentityHashMap;
import java.util.Map;

import mnm.mods.util.Location;

/**
 * Puts an {@link Position#EAST} child at the right edge at its minimum width, and gives the
 * {@link Position#CENTER} child what is left. Both take the panel's full height. A hidden east
 * child leaves its room to the centre.
 */
public class BorderLayout implements ILayout {

    public enum Position {
        CENTER,
        EAST
    }

    /**
     * Keyed by identity, so each instance keeps its own position even if a subclass overrides
     * equals.
     */
    private final Map<GuiComponent, Position> positions = new IdentityHashMap<>();

    @Override
    public void addComponent(GuiComponent comp, Object constraint) {
        // A null or unknown constraint puts the child in the centre.
        positions.put(comp, constraint instanceof Position pos ? pos : Position.CENTER);
    }

    @Override
    public void removeComponent(GuiComponent comp) {
        positions.remove(comp);
    }

    @Override
    public void layoutComponents(GuiPanel panel) {
        int width = panel.getLocation().getWidth();
        int height = panel.getLocation().getHeight();
        int eastWidth = 0;
        for (GuiComponent comp : panel.getComponents()) {
            if (comp.isVisible() && positions.get(comp) == Position.EAST) {
                // Clamped to the panel width so the centre never gets a negative width: in a panel
                // 100 wide, an east child with a minimum of 120 gets 100 and the centre gets 0.
                eastWidth = Math.min(width, comp.getMinimumSize().width);
                comp.setLocation(new Location(width - eastWidth, 0, eastWidth, height));
            }
        }
        // The centre pass comes second because it needs the final eastWidth.
        for (GuiComponent comp : panel.getComponents()) {
            if (comp.isVisible() && positions.get(comp) == Position.CENTER) {
                comp.setLocation(new Location(0, 0, width - eastWidth, height));
            }
        }
    }

    @Override
    public Dimension getLayoutSize(GuiPanel panel) {
        int width = 0;
        int height = 0;
        for (GuiComponent comp : panel.getComponents()) {
            if (!comp.isVisible()) continue;
            Dimension size = comp.getMinimumSize();
            // Widths add up because the children sit side by side; the height is the tallest
            // child's.
            width += size.width;
            height = Math.max(height, size.height);
        }
        return new Dimension(width, height);
    }
}
