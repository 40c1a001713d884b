// Stand-in for the NeoForge loader: when a key mapping is in force.
package net.neoforged.neoforge.client.settings;

import net.minecraft.client.Minecraft;

/**
 * Only IN_GAME; NeoForge also has UNIVERSAL and GUI.
 */
public enum KeyConflictContext implements IKeyConflictContext {
    /** While the player is in the world, with no screen open. */
    IN_GAME;

    @Override
    public boolean isActive() {
        return Minecraft.getInstance().screen == null;
    }
}
