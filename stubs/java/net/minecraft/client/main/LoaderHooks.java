// Stand-in seam between the stand-in game and the loader stand-ins (real loaders patch the game instead).
package net.minecraft.client.main;

import net.minecraft.client.Minecraft;

/** Stand-in seam: the loader stand-ins hear the game through this (real loaders patch the game instead). */
public interface LoaderHooks {
    default void clientStarted(Minecraft mc) {}
    default void tickStart(Minecraft mc) {}
    default void tickEnd(Minecraft mc) {}
    default void joined(Minecraft mc) {}
    default void left(Minecraft mc) {}
    /** action is GLFW_PRESS / GLFW_RELEASE; fired for every key event, screen open or not. */
    default void keyInput(Minecraft mc, int key, int scanCode, int action, int modifiers) {}
}
