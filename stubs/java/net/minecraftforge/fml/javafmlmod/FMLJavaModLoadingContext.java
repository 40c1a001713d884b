// Stand-in for the Forge loader: what a mod's constructor reaches of its own loading (its mod bus).
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.api.IEventBus;

public final class FMLJavaModLoadingContext {

    /** Set only while a mod's constructor runs (FMLModContainer.constructMod). */
    static FMLJavaModLoadingContext active;

    private final FMLModContainer container;

    FMLJavaModLoadingContext(FMLModContainer container) {
        this.container = container;
    }

    /** The context of the mod being constructed. */
    public static FMLJavaModLoadingContext get() {
        if (active == null) {
            throw new IllegalStateException("no mod is being constructed");
        }
        return active;
    }

    public IEventBus getModEventBus() {
        return container.getEventBus();
    }
}
