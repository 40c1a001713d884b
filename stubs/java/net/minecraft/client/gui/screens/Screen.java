// Stand-in for the game's screen: holds widgets, renders them, and routes mouse and keyboard input to them with focus.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import org.lwjgl.glfw.GLFW;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

/**
 * Mirrors the game's screen, but keys only reach Escape handling and the focused widget; the
 * game's screen also moves focus with Tab and the arrow keys.
 */
public abstract class Screen {

    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    private final List<AbstractWidget> children = new ArrayList<>();
    private final List<AbstractWidget> renderables = new ArrayList<>();
    @Nullable private AbstractWidget focused;
    private boolean dragging;
    @Nullable private Component deferredTooltip;

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }

    /** Called by the game when the screen is shown: widgets are dropped and built again by init(). */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        clearWidgets();
        init();
    }

    protected void init() {
    }

    public void tick() {
    }

    /** Called when another screen (or none) replaces this one. */
    public void removed() {
    }

    public void onClose() {
        minecraft.setScreen(null);
    }

    public boolean shouldCloseOnEsc() {
        return true;
    }

    public boolean isPauseScreen() {
        return true;
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        children.add(widget);
        renderables.add(widget);
        return widget;
    }

    protected void clearWidgets() {
        children.clear();
        renderables.clear();
        setFocused(null);
    }

    public List<AbstractWidget> children() {
        return children;
    }

    @Nullable
    public AbstractWidget getFocused() {
        return focused;
    }

    public void setFocused(@Nullable AbstractWidget widget) {
        if (focused != null && focused != widget) focused.setFocused(false);
        if (widget != null) widget.setFocused(true);
        focused = widget;
    }

    protected void setInitialFocus(AbstractWidget widget) {
        setFocused(widget);
    }

    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (AbstractWidget widget : List.copyOf(renderables)) {
            widget.render(graphics, mouseX, mouseY, partialTick);
        }
    }

    /** The game's frame: render, then the tooltip asked for during it. */
    public void renderWithTooltip(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        render(graphics, mouseX, mouseY, partialTick);
        if (deferredTooltip != null) {
            graphics.renderTooltip(font, font.split(deferredTooltip, 170), mouseX, mouseY);
            deferredTooltip = null;
        }
    }

    /** Dims whatever is behind the screen. */
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // A single flat fill; the game's screen draws its background as a gradient or textures
        // instead.
        graphics.fill(0, 0, width, height, 0xC0101010);
    }

    public void setTooltipForNextRenderPass(Component tooltip) {
        deferredTooltip = tooltip;
    }

    /** The first widget that takes the click gets the focus; a left click starts a drag on it. */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        for (AbstractWidget child : List.copyOf(children)) {
            if (child.mouseClicked(mouseX, mouseY, button)) {
                // The click may have rebuilt the screen; a widget no longer on it keeps no focus.
                if (children.contains(child)) setFocused(child);
                if (button == 0) dragging = true;
                return true;
            }
        }
        return false;
    }

    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (button == 0 && dragging) {
            dragging = false;
            if (focused != null) return focused.mouseReleased(mouseX, mouseY, button);
        }
        return false;
    }

    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return focused != null && dragging && button == 0
                && focused.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    /** The wheel goes to the widget under the mouse. */
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        for (AbstractWidget child : List.copyOf(children)) {
            if (child.isMouseOver(mouseX, mouseY)) return child.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        }
        return false;
    }

    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE && shouldCloseOnEsc()) {
            onClose();
            return true;
        }
        return focused != null && focused.keyPressed(keyCode, scanCode, modifiers);
    }

    public boolean charTyped(char codePoint, int modifiers) {
        return focused != null && focused.charTyped(codePoint, modifiers);
    }

    /**
     * Reads the modifier bits of the current event; the game's screen checks whether a Ctrl key is
     * held, and on macOS checks the Command keys instead.
     */
    public static boolean hasControlDown() {
        return (heldModifiers() & GLFW.GLFW_MOD_CONTROL) != 0;
    }

    public static boolean hasShiftDown() {
        return (heldModifiers() & GLFW.GLFW_MOD_SHIFT) != 0;
    }

    public static boolean hasAltDown() {
        return (heldModifiers() & GLFW.GLFW_MOD_ALT) != 0;
    }

    private static int heldModifiers() {
        Minecraft mc = Minecraft.getInstance();
        return mc == null ? 0 : mc.eventModifiers();
    }
}
