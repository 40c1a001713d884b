package mnm.mods.util.gui;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.annotation.Nonnull;

import mnm.mods.util.ILocation;
import mnm.mods.util.Location;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

/**
 * Base of the chat window's parts. A component draws in its own coordinates: whoever draws it
 * translates the pose to the component's location first and passes the mouse position in the
 * same local coordinates.
 */
public class GuiComponent {

    // Set here, not in a constructor, because subclasses read it in their own field initialisers.
    protected final Minecraft mc = Minecraft.getInstance();

    /**
     * Starts at zero size, so until a layout places it the component's default minimum size is 0x0
     * and it is never hovered.
     */
    private ILocation location = new Location(0, 0, 0, 0);
    private boolean visible = true;
    private boolean hovered;

    /**
     * Draws the component at (0, 0); nothing by default.
     *
     * @param mouseX the mouse position relative to this component
     * @param mouseY the mouse position relative to this component
     */
    public void drawComponent(GuiGraphics graphics, int mouseX, int mouseY) {
    }

    /** Called once per update for state that does not depend on drawing. */
    public void updateComponent() {
    }

    /** Called when the chat window closes, so the component can drop what it was doing. */
    public void onClosed() {
    }

    public ILocation getLocation() {
        return location;
    }

    public void setLocation(ILocation location) {
        this.location = location;
    }

    /** Whether the mouse was over this component when it was last drawn. */
    public boolean isHovered() {
        return hovered;
    }

    /**
     * Works out the hover state from a mouse position relative to this component. Panels call it
     * before they draw a child; a component drawn by hand calls it itself.
     */
    protected void updateHovered(int mouseX, int mouseY) {
        // A hidden component is never hovered. The right and bottom edges are outside, so a
        // component 10 wide is hovered for x 0 to 9.
        hovered = isVisible()
                && mouseX >= 0 && mouseY >= 0
                && mouseX < location.getWidth() && mouseY < location.getHeight();
    }

    /**
     * Draws a one-pixel frame whose edges lie on x1, y1, x2 and y2 (all inclusive), so a frame
     * from 1 to 8 leaves the same gap on both sides of a 10-pixel box.
     */
    protected static void drawBorders(GuiGraphics graphics, int x1, int y1, int x2, int y2, int color) {
        // fill takes exclusive ends, hence the +1. The top and bottom rows span x1 to x2; the
        // sides run from y1+1 to y2-1, so no corner pixel is drawn twice.
        graphics.fill(x1, y1, x2 + 1, y1 + 1, color);
        graphics.fill(x1, y2, x2 + 1, y2 + 1, color);
        graphics.fill(x1, y1 + 1, x1 + 1, y2, color);
        graphics.fill(x2, y1 + 1, x2 + 1, y2, color);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    /** The size a layout gives this component; by default the size it has now. */
    @Nonnull
    public Dimension getMinimumSize() {
        // A new Dimension on every call, so a caller may change it without touching this
        // component.
        return new Dimension(location.getWidth(), location.getHeight());
    }

    public Rectangle getBounds() {
        return getLocation().asRectangle();
    }
}
