package mnm.mods.util.gui;

import java.awt.Dimension;

/**
 * Places the children of a {@link GuiPanel}. A layout that takes constraints remembers them per
 * child; the panel keeps the children themselves.
 */
public interface ILayout {

    /**
     * No-op for layouts that keep nothing per child, such as FlowLayout.
     */
    default void addComponent(GuiComponent comp, Object constraint) {
    }

    default void removeComponent(GuiComponent comp) {
    }

    /** Sets the location of each visible child of the panel, inside the panel's own size. */
    void layoutComponents(GuiPanel panel);

    /** The smallest size that holds the visible children. */
    Dimension getLayoutSize(GuiPanel panel);
}
