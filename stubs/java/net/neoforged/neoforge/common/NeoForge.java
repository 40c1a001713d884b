// Stand-in for the NeoForge loader: holds the game's event bus.
package net.neoforged.neoforge.common;

import net.neoforged.bus.EventBus;
import net.neoforged.bus.api.IEventBus;

public final class NeoForge {

    /** The game's events (ticks, input, connection); the stand-in loader posts them from the game's hooks. */
    public static final IEventBus EVENT_BUS = new EventBus();

    private NeoForge() {
    }
}
