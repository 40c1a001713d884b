package mnm.mods.tabbychat;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;

/**
 * Starts the stand-in game with the mod through a loader's own start, as the example start does, in a
 * fresh game directory. Each test class runs in a JVM of its own (see the pom), so one start per class.
 */
public final class TestGame {

    private TestGame() {
    }

    public static Minecraft start(String loader) throws IOException {
        // A fresh temporary directory each start, so no files carry over from earlier runs.
        File gameDir = Files.createTempDirectory("tabbychat-test").toFile();
        return Main.startGame(loader, gameDir);
    }

    /** {@code <gameDir>/config/tabbychat}, where the mod keeps its files. */
    public static File dataFolder(Minecraft mc) {
        // Relative to the started game's own directory.
        return new File(mc.gameDirectory, "config/tabbychat");
    }

    /** The lines the host printed from {@code mark} (an earlier {@code hostOutput().size()}) on. */
    public static List<String> outputSince(int mark) {
        List<String> out = Minecraft.hostOutput();
        // Copied, because subList is a view that later output would change. mark must not exceed
        // the current size.
        return List.copyOf(out.subList(mark, out.size()));
    }
}
