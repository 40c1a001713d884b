// Stand-in for the NeoForge loader: the game's directories.
package net.neoforged.fml.loading;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public enum FMLPaths {
    /**
     * Only the config directory; NeoForge's FMLPaths also lists the game and mods directories.
     */
    CONFIGDIR("config");

    private static Path gameDir;

    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    /** Called by the loader at launch; creates the directories. */
    static void setup(Path gameDirectory) throws IOException {
        gameDir = gameDirectory;
        for (FMLPaths path : values()) {
            Files.createDirectories(path.get());
        }
    }

    public Path get() {
        if (gameDir == null) {
            throw new IllegalStateException("the loader has not been launched");
        }
        return gameDir.resolve(relative);
    }
}
