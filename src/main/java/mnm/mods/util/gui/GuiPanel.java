package mnm.mods.util.gui;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

import mnm.mods.util.ILocation;

import net.minecraft.client.gui.GuiGraphics;

/**
 * A component that holds others and places them with a layout. Children are laid out again
 * before the next draw whenever they or the panel's size change.
 */
public class GuiPanel extends GuiComponent {

    private final ILayout layout;
    private final List<GuiComponent> components = new ArrayList<>();
    /**
     * The view follows later adds and removes, and no caller can change the list through it.
     */
    private final List<GuiComponent> componentsView = Collections.unmodifiableList(components);
    private boolean layoutDirty = true;

    public GuiPanel(ILayout layout) {
        this.layout = layout;
    }

    public void addComponent(GuiComponent comp) {
        addComponent(comp, null);
    }

    /**
     * @param constraint where the layout puts the child, e.g. a {@link BorderLayout.Position};
     *                   layouts without constraints ignore it
     */
    public void addComponent(GuiComponent comp, Object constraint) {
        components.add(comp);
        layout.addComponent(comp, constraint);
        markLayoutDirty();
    }

    public void removeComponent(GuiComponent comp) {
        // Only a child that was present reaches the layout, so removing it twice does nothing the
        // second time.
        if (components.remove(comp)) {
            layout.removeComponent(comp);
            markLayoutDirty();
        }
    }

    public void clearComponents() {
        // The constraints are dropped from the layout before the list is emptied, since the loop
        // needs the children.
        for (GuiComponent comp : components) {
            layout.removeComponent(comp);
        }
        components.clear();
        markLayoutDirty();
    }

    /** The children in the order they were added; read-only. */
    public List<GuiComponent> getComponents() {
        return componentsView;
    }

    public void markLayoutDirty() {
        layoutDirty = true;
    }

    /**
     * Lays the children out now, and the children's own panels after them, so every location
     * is current when this returns.
     */
    public void forceLayout() {
        layout.layoutComponents(this);
        // Cleared before the child panels are laid out, and only after this panel's own children
        // are placed.
        layoutDirty = false;
        for (GuiComponent comp : components) {
            // Hidden child panels are skipped here.
            if (comp instanceof GuiPanel panel && comp.isVisible()) {
                panel.forceLayout();
            }
        }
    }

    @Override
    public void setLocation(ILocation location) {
        super.setLocation(location);
        // A new size or place means the children have to be placed again.
        markLayoutDirty();
    }

    @Override
    public void drawComponent(GuiGraphics graphics, int mouseX, int mouseY) {
        if (layoutDirty) {
            forceLayout();
        }
        for (GuiComponent comp : components) {
            if (!comp.isVisible()) continue;
            ILocation loc = comp.getLocation();
            // The mouse moves into the child's coordinates: (50, 20) over a child at (40, 5)
            // becomes (10, 15).
            int localX = mouseX - loc.getXPos();
            int localY = mouseY - loc.getYPos();
            comp.updateHovered(localX, localY);
            // Push and pop keep one child's translation from reaching the next child.
            graphics.pose().pushPose();
            graphics.pose().translate(loc.getXPos(), loc.getYPos(), 0);
            comp.drawComponent(graphics, localX, localY);
            graphics.pose().popPose();
        }
    }

    @Override
    public void updateComponent() {
        // Updates reach hidden children too, unlike drawing.
        for (GuiComponent comp : components) {
            comp.updateComponent();
        }
    }

    @Override
    public void onClosed() {
        for (GuiComponent comp : components) {
            comp.onClosed();
        }
    }

    @Nonnull
    @Override
    public Dimension getMinimumSize() {
        // The layout size of the visible children, not the panel's current location size.
        return layout.getLayoutSize(this);
    }
}
