package mnm.mods.util;

import java.awt.Rectangle;

/**
 * A rectangle in GUI pixels: a component's place inside its parent.
 */
public interface ILocation {

    int getXPos();

    int getYPos();

    int getWidth();

    int getHeight();

    /**
     * A new AWT rectangle on every call, so changing it does not move the component.
     */
    default Rectangle asRectangle() {
        return new Rectangle(getXPos(), getYPos(), getWidth(), getHeight());
    }
}
