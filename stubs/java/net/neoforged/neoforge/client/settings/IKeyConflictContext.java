// Stand-in for the other loader's key-conflict context interface (the game's KeyMapping takes one).
package net.neoforged.neoforge.client.settings;

/**
 * NeoForge's interface also declares conflicts(IKeyConflictContext).
 */
public interface IKeyConflictContext {
    /** Whether key mappings with this context may fire now. */
    boolean isActive();
}
