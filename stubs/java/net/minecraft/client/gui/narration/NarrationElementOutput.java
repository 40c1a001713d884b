// Stand-in for the game's narration output (screen reader); the stand-in has no narrator, so nothing is ever added.
package net.minecraft.client.gui.narration;

public interface NarrationElementOutput {
}
