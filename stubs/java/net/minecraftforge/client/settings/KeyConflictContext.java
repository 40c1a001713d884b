// Stand-in for the Forge loader: when a key mapping is in force.
package net.minecraftforge.client.settings;

import net.minecraft.client.Minecraft;

public enum KeyConflictContext implements IKeyConflictContext {
    /** While the player is in the world, with no screen open. */
    IN_GAME;

    @Override
    public boolean isActive() {
        return Minecraft.getInstance().screen == null;
    }
}
