// Stand-in for the Forge loader: the side the game runs as.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public final class FMLEnvironment {

    /** The stand-in is a game client. */
    public static final Dist dist = Dist.CLIENT;

    private FMLEnvironment() {
    }
}
