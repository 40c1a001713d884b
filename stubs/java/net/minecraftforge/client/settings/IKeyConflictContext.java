// Stand-in for the one loader's key-conflict context interface (the game's KeyMapping takes one).
package net.minecraftforge.client.settings;

public interface IKeyConflictContext {
    /** Whether key mappings with this context may fire now. */
    boolean isActive();
}
