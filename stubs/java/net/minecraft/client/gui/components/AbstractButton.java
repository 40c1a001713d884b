// Stand-in for the game's pressable widget base: a click or Enter/Space while focused presses it; drawn as a plain button.
package net.minecraft.client.gui.components;

import org.lwjgl.glfw.GLFW;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractButton extends AbstractWidget {

    public AbstractButton(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public abstract void onPress();

    @Override
    public void onClick(double mouseX, double mouseY) {
        onPress();
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (active && visible && (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_SPACE
                || keyCode == GLFW.GLFW_KEY_KP_ENTER)) {
            onPress();
            return true;
        }
        return false;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int x = getX();
        int y = getY();
        boolean lit = active && (isHovered || isFocused());
        graphics.fill(x, y, x + width, y + height, lit ? 0xFFFFFFFF : 0xFF000000);
        graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, !active ? 0xFF2C2C2C : lit ? 0xFF8C8C8C : 0xFF6F6F6F);
        var font = Minecraft.getInstance().font;
        int color = active ? 0xFFFFFFFF : 0xFFA0A0A0;
        // A label wider than the button is cut at its edges.
        graphics.enableScissor(x + 2, y, x + width - 2, y + height);
        // The game scrolls a label that is too wide for its button back and forth; this stub keeps
        // it centred and only cuts it at the edges.
        graphics.drawCenteredString(font, getMessage(), x + width / 2, y + (height - 8) / 2, color);
        graphics.disableScissor();
    }
}
