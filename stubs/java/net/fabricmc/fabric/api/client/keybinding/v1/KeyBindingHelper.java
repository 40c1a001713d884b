// Stand-in for the Fabric API: registration of a mod's key mappings.
package net.fabricmc.fabric.api.client.keybinding.v1;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;

public final class KeyBindingHelper {

    /**
     * The mods' mappings, which the real API appends to the game's options list (controls screen, options file).
     * The stand-in game has neither; a mapping counts its clicks once it exists, as the game's own mappings do.
     */
    private static final List<KeyMapping> MOD_KEY_MAPPINGS = new ArrayList<>();

    private KeyBindingHelper() {
    }

    public static synchronized KeyMapping registerKeyBinding(KeyMapping keyMapping) {
        // Same-named mappings pass here; Fabric refuses them.
        if (MOD_KEY_MAPPINGS.contains(keyMapping)) {
            throw new IllegalArgumentException("Attempted to register a key mapping twice: " + keyMapping.getName());
        }
        MOD_KEY_MAPPINGS.add(keyMapping);
        return keyMapping;
    }
}
