// Stand-in for the Fabric loader: the loader's public face (only the config directory is used).
package net.fabricmc.loader.api;

import java.nio.file.Path;

import net.fabricmc.loader.impl.FabricLoaderImpl;

public interface FabricLoader {

    static FabricLoader getInstance() {
        return FabricLoaderImpl.INSTANCE;
    }

    /** {@code <game directory>/config}; the loader creates it at launch. */
    Path getConfigDir();
}
