// Stand-in for the Forge loader: the key mapping registration event, posted on each mod's bus before client setup.
package net.minecraftforge.client.event;

import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.eventbus.api.Event;

public class RegisterKeyMappingsEvent extends Event {

    private final List<KeyMapping> keyMappings;

    /** {@code keyMappings}: the loader's list of the mods' mappings, which this event adds to. */
    public RegisterKeyMappingsEvent(List<KeyMapping> keyMappings) {
        this.keyMappings = keyMappings;
    }

    public void register(KeyMapping keyMapping) {
        keyMappings.add(keyMapping);
    }
}
