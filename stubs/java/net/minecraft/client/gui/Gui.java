// Stand-in for the game's in-game HUD: counts GUI ticks and draws the chat component each frame.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.gui.screens.ChatScreen;

public class Gui {

    private final Minecraft minecraft;
    /** Final as in the game; mods replace it by reflection, so it is read afresh on every use. */
    private final ChatComponent chat;
    private int tickCount;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
        this.chat = new ChatComponent(minecraft);
    }

    public ChatComponent getChat() {
        return chat;
    }

    public int getGuiTicks() {
        return tickCount;
    }

    public void tick() {
        tickCount++;
    }

    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Only the chat is drawn here, where the game's HUD draws far more.
        chat.render(graphics, tickCount, mouseX, mouseY, minecraft.screen instanceof ChatScreen);
    }
}
