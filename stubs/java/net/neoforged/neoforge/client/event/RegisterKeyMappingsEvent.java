// Stand-in for the NeoForge loader: the key mapping registration event, posted on each mod's bus before client setup.
package net.neoforged.neoforge.client.event;

import java.util.List;

import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterKeyMappingsEvent extends Event implements IModBusEvent {

    private final List<KeyMapping> keyMappings;

    /** {@code keyMappings}: the loader's list of the mods' mappings, which this event adds to. */
    public RegisterKeyMappingsEvent(List<KeyMapping> keyMappings) {
        this.keyMappings = keyMappings;
    }

    public void register(KeyMapping keyMapping) {
        keyMappings.add(keyMapping);
    }
}
