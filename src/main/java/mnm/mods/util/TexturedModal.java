/*
 * Keeps one texture region in final fields fixed by the constructor and read back only through
 * getters, so a region never changes once made.
 */
package mnm.mods.util;

import net.minecraft.resources.ResourceLocation;

/**
 * A region of a GUI texture: the texture and the rectangle inside it, in texture pixels.
 */
public class TexturedModal {

    private final ResourceLocation resource;
    /**
     * These coordinates are texture pixels inside the resource, unlike a Location's, which are GUI
     * pixels inside a parent component.
     */
    private final int xPos;
    private final int yPos;
    private final int width;
    private final int height;

    public TexturedModal(ResourceLocation resource, int xPos, int yPos, int width, int height) {
        this.resource = resource;
        this.xPos = xPos;
        this.yPos = yPos;
        this.width = width;
        this.height = height;
    }

    public ResourceLocation getResourceLocation() {
        return resource;
    }

    public int getXPos() {
        return xPos;
    }

    public int getYPos() {
        return yPos;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
