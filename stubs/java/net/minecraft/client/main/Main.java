// Stand-in for the game's launcher: the example start, which plays the host's part (loader, player, server) for the stand-in game.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;

import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.client.Minecraft;

/**
 * {@code Main LOADER [GAMEDIR]} starts the game with the mod loaded through LOADER (fabric, forge or neoforge),
 * then reads host events from standard input, one a line, until {@code quit} or the end of the input:
 * <pre>
 * join HOST PORT              connect to a server
 * leave                       disconnect
 * recv TEXT                   the server sends a chat message
 * chat [TEXT]                 press the chat key: the chat screen opens with TEXT
 * key CODE [MODS]             press and release a key (GLFW key code and modifier bits)
 * type TEXT                   type characters into the open screen
 * click X Y [BUTTON] [MODS]   press and release a mouse button (GUI-scaled coordinates)
 * drag X1 Y1 X2 Y2 [BUTTON]   press at 1, drag to 2, release
 * scroll X Y AMOUNT [MODS]    turn the mouse wheel
 * tick [N]                    run N client ticks
 * frame FILE                  render a frame to a PNG file
 * quit
 * </pre>
 * Empty lines and lines starting with # are skipped. A bad line prints {@code error: <message>} and the start
 * goes on. The game draws one frame after each event, as it renders continuously.
 */
public final class Main {

    private static final List<String> LOADERS = List.of("fabric", "forge", "neoforge");

    private Main() {
    }

    /** Creates the game in {@code gameDir}, loads the mod through the named loader, and starts the client. */
    public static Minecraft startGame(String loader, File gameDir) {
        if (!LOADERS.contains(loader)) {
            throw new IllegalArgumentException("unknown loader: " + loader + " (fabric, forge or neoforge)");
        }
        Minecraft mc = Minecraft.create(gameDir);
        switch (loader) {
            case "fabric" -> FabricLoaderImpl.INSTANCE.launch(mc);
            case "forge" -> net.minecraftforge.fml.loading.FMLLoader.launch(mc);
            default -> net.neoforged.fml.loading.FMLLoader.launch(mc);
        }
        mc.started();
        return mc;
    }

    public static void main(String[] args) {
        if (args.length < 1 || !LOADERS.contains(args[0])) {
            System.err.println("usage: Main fabric|forge|neoforge [GAMEDIR]");
            System.exit(2);
        }
        String loader = args[0];
        try {
            Minecraft mc = startGame(loader, new File(args.length > 1 ? args[1] : "run"));
            System.out.println("ready: " + loader);
            readEvents(mc, new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
            mc.getWindow().close();
        } catch (Throwable e) {
            // A failure of the game or the mod itself ends the start, as a crash ends the game; a bad line does not.
            e.printStackTrace();
            System.exit(1);
        }
        // The game's window and toolkit threads would keep the JVM alive.
        System.exit(0);
    }

    private static void readEvents(Minecraft mc, BufferedReader in) throws IOException {
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            line = line.stripLeading();
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            int space = line.indexOf(' ');
            String command = (space < 0 ? line : line.substring(0, space)).toLowerCase(Locale.ROOT);
            String rest = space < 0 ? "" : line.substring(space + 1);
            if (command.equals("quit")) {
                return;
            }
            try {
                run(mc, command, rest);
            } catch (IllegalArgumentException | IOException e) {
                System.out.println("error: " + e.getMessage());
            }
        }
    }

    /** One host event; {@code rest} is the line after the command word. */
    private static void run(Minecraft mc, String command, String rest) throws IOException {
        String[] words = rest.isBlank() ? new String[0] : rest.strip().split("\\s+");
        switch (command) {
            case "join" -> {
                arguments(words, 2, 2, "join HOST PORT");
                mc.join(words[0], Integer.parseInt(words[1]));
            }
            case "leave" -> {
                arguments(words, 0, 0, "leave");
                mc.leave();
            }
            case "recv" -> mc.receiveChat(rest);
            case "chat" -> mc.openChat(rest);
            case "key" -> {
                arguments(words, 1, 2, "key CODE [MODS]");
                mc.pressKey(Integer.parseInt(words[0]), words.length > 1 ? Integer.parseInt(words[1]) : 0);
            }
            case "type" -> {
                if (rest.isEmpty()) {
                    throw new IllegalArgumentException("usage: type TEXT");
                }
                mc.typeText(rest);
            }
            case "click" -> {
                arguments(words, 2, 4, "click X Y [BUTTON] [MODS]");
                mc.click(Double.parseDouble(words[0]), Double.parseDouble(words[1]),
                        words.length > 2 ? Integer.parseInt(words[2]) : 0,
                        words.length > 3 ? Integer.parseInt(words[3]) : 0);
            }
            case "drag" -> {
                arguments(words, 4, 5, "drag X1 Y1 X2 Y2 [BUTTON]");
                mc.drag(Double.parseDouble(words[0]), Double.parseDouble(words[1]),
                        Double.parseDouble(words[2]), Double.parseDouble(words[3]),
                        words.length > 4 ? Integer.parseInt(words[4]) : 0);
            }
            case "scroll" -> {
                arguments(words, 3, 4, "scroll X Y AMOUNT [MODS]");
                mc.scroll(Double.parseDouble(words[0]), Double.parseDouble(words[1]),
                        Double.parseDouble(words[2]), words.length > 3 ? Integer.parseInt(words[3]) : 0);
            }
            case "tick" -> {
                arguments(words, 0, 1, "tick [N]");
                int ticks = words.length > 0 ? Integer.parseInt(words[0]) : 1;
                for (int i = 0; i < ticks; i++) {
                    mc.runTick();
                }
            }
            case "frame" -> {
                if (rest.isBlank()) {
                    throw new IllegalArgumentException("usage: frame FILE");
                }
                File png = new File(rest.strip());
                mc.writeFrame(png);
                System.out.println("frame: " + png.getPath());
            }
            default -> throw new IllegalArgumentException("unknown command: " + command);
        }
    }

    private static void arguments(String[] words, int min, int max, String usage) {
        if (words.length < min || words.length > max) {
            throw new IllegalArgumentException("usage: " + usage);
        }
    }
}
