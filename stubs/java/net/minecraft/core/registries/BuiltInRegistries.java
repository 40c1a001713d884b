// Stand-in for the game's built-in registries: a short plain list of the game's sound ids.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

/**
 * Holds only the sound registry with these twelve ids, while the game registers every sound and
 * many other registries.
 */
public final class BuiltInRegistries {

    public static final Registry<SoundEvent> SOUND_EVENT = new Registry<>();

    static {
        for (String path : new String[] {
                "block.anvil.land", "block.note_block.bell", "block.note_block.chime", "block.note_block.harp",
                "block.note_block.pling", "entity.arrow.hit_player", "entity.experience_orb.pickup",
                "entity.item.pickup", "entity.player.levelup", "entity.villager.yes", "ui.button.click",
                "ui.toast.in"}) {
            ResourceLocation id = ResourceLocation.withDefaultNamespace(path);
            Registry.register(SOUND_EVENT, id, SoundEvent.createVariableRangeEvent(id));
        }
    }

    private BuiltInRegistries() {
    }
}
