// Stand-in for the game's sound manager: there is no sound card, so a played sound is printed as "sound: <id>".
package net.minecraft.client.sounds;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraft.client.main.HostOutput;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class SoundManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(SoundManager.class);

    /** A sound the game does not know is not played, as in the game. */
    public void play(SoundInstance sound) {
        ResourceLocation id = sound.getLocation();
        if (!BuiltInRegistries.SOUND_EVENT.containsKey(id)) {
            // Warns every call; the game warns once per id.
            LOGGER.warn("Unable to play unknown soundEvent: {}", id);
            return;
        }
        HostOutput.print("sound: " + (id.getNamespace().equals(ResourceLocation.DEFAULT_NAMESPACE) ? id.getPath() : id));
    }
}
