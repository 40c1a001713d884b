// Stand-in for the game's keyboard handler: the clipboard, and real key presses in the GLFW window via xdotool.
package net.minecraft.client;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWNativeX11;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraft.client.main.HostOutput;

/**
 * Holds the clipboard and, on X11, puts real key presses into the GLFW window by running xdotool,
 * then polls GLFW until the key changes state or a second passes; the game's real handler does
 * none of this and receives key events as GLFW callbacks.
 */
public class KeyboardHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(KeyboardHandler.class);
    /** How long a key may take to reach the window through the X server. */
    private static final long KEY_WAIT_NANOS = TimeUnit.MILLISECONDS.toNanos(1000);

    private final Minecraft minecraft;
    private String clipboard = "";
    private Boolean hasXdotool;

    KeyboardHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void setClipboard(String text) {
        // Unlike the game, which only hands the text to GLFW, the stub also prints it to the host
        // output and keeps a copy, so getClipboard can still answer when there is no window.
        HostOutput.print("clipboard: " + text);
        clipboard = text;
        long window = minecraft.getWindow().getWindow();
        if (window != 0L) GLFW.glfwSetClipboardString(window, text);
    }

    public String getClipboard() {
        long window = minecraft.getWindow().getWindow();
        if (window != 0L) {
            String text = GLFW.glfwGetClipboardString(window);
            if (text != null) return text;
        }
        return clipboard;
    }

    /** The key's scan code on this keyboard; 0 without a window. */
    int scanCode(int key) {
        return minecraft.getWindow().getWindow() != 0L ? Math.max(0, GLFW.glfwGetKeyScancode(key)) : 0;
    }

    /**
     * Puts the key (and the modifiers' keys) down in the window through the X server, then waits
     * until GLFW sees it down. False when there is no display or xdotool, or GLFW never saw it.
     */
    boolean pressInWindow(int key, int mods) {
        List<String> keysyms = keysyms(key, mods);
        if (keysyms == null || !canUseX()) return false;
        long window = minecraft.getWindow().getWindow();
        GLFW.glfwPollEvents();
        if (GLFW.glfwGetWindowAttrib(window, GLFW.GLFW_FOCUSED) == GLFW.GLFW_FALSE) {
            GLFW.glfwFocusWindow(window);
            xdotool("windowfocus", "--sync", Long.toString(GLFWNativeX11.glfwGetX11Window(window)));
        }
        List<String> args = new ArrayList<>(List.of("keydown"));
        args.addAll(keysyms);
        xdotool(args.toArray(String[]::new));
        return waitForKey(window, key, GLFW.GLFW_PRESS);
    }

    /** Lets the key and modifiers go up again, in reverse order. */
    boolean releaseInWindow(int key, int mods) {
        List<String> keysyms = keysyms(key, mods);
        if (keysyms == null || !canUseX()) return false;
        List<String> args = new ArrayList<>(List.of("keyup"));
        // Releasing in reverse order lets the key come up before its modifiers, so ctrl+c goes up
        // as c and then Control_L.
        args.addAll(keysyms.reversed());
        xdotool(args.toArray(String[]::new));
        return waitForKey(minecraft.getWindow().getWindow(), key, GLFW.GLFW_RELEASE);
    }

    private boolean waitForKey(long window, int key, int state) {
        long deadline = System.nanoTime() + KEY_WAIT_NANOS;
        while (true) {
            GLFW.glfwPollEvents();
            if (GLFW.glfwGetKey(window, key) == state) return true;
            if (System.nanoTime() > deadline) {
                LOGGER.warn("Key {} did not {} in the window in time", key, state == GLFW.GLFW_PRESS ? "go down" : "come up");
                return false;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    private boolean canUseX() {
        if (minecraft.getWindow().getWindow() == 0L || GLFW.glfwGetPlatform() != GLFW.GLFW_PLATFORM_X11) return false;
        if (hasXdotool == null) {
            hasXdotool = false;
            String path = System.getenv("PATH");
            if (path != null) {
                for (String dir : path.split(File.pathSeparator)) {
                    if (new File(dir, "xdotool").canExecute()) hasXdotool = true;
                }
            }
            if (!hasXdotool) LOGGER.warn("xdotool not found: key presses go to the game without the window");
        }
        return hasXdotool;
    }

    private static void xdotool(String... args) {
        List<String> command = new ArrayList<>(List.of("xdotool"));
        command.addAll(List.of(args));
        try {
            Process p = new ProcessBuilder(command).redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            if (!p.waitFor(3, TimeUnit.SECONDS)) {
                p.destroyForcibly();
                LOGGER.warn("xdotool {} did not finish", String.join(" ", args));
            } else if (p.exitValue() != 0) {
                LOGGER.warn("xdotool {} failed ({})", String.join(" ", args), p.exitValue());
            }
        } catch (IOException e) {
            LOGGER.warn("Could not run xdotool: {}", e.getMessage());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The X keysyms for the modifier bits (shift 1, ctrl 2, alt 4, super 8) and then the key; null if unmapped. */
    private static List<String> keysyms(int key, int mods) {
        String keysym = keysym(key);
        if (keysym == null) return null;
        List<String> out = new ArrayList<>();
        String[] modKeys = {"Shift_L", "Control_L", "Alt_L", "Super_L"};
        for (int bit = 0; bit < 4; bit++) {
            // A modifier bit that names the key itself is skipped, so left shift pressed with mods
            // 1 gives Shift_L only once.
            if ((mods & (1 << bit)) != 0 && !modKeys[bit].equals(keysym)) out.add(modKeys[bit]);
        }
        out.add(keysym);
        return out;
    }

    private static String keysym(int key) {
        // GLFW letter codes equal uppercase ASCII, so adding 32 gives the lowercase keysym:
        // GLFW_KEY_A (65) becomes "a".
        if (key >= GLFW.GLFW_KEY_A && key <= GLFW.GLFW_KEY_Z) return String.valueOf((char) (key + 32));
        if (key >= GLFW.GLFW_KEY_0 && key <= GLFW.GLFW_KEY_9) return String.valueOf((char) key);
        if (key >= GLFW.GLFW_KEY_F1 && key <= GLFW.GLFW_KEY_F12) return "F" + (key - GLFW.GLFW_KEY_F1 + 1);
        return switch (key) {
            case GLFW.GLFW_KEY_SPACE -> "space";
            case GLFW.GLFW_KEY_APOSTROPHE -> "apostrophe";
            case GLFW.GLFW_KEY_COMMA -> "comma";
            case GLFW.GLFW_KEY_MINUS -> "minus";
            case GLFW.GLFW_KEY_PERIOD -> "period";
            case GLFW.GLFW_KEY_SLASH -> "slash";
            case GLFW.GLFW_KEY_SEMICOLON -> "semicolon";
            case GLFW.GLFW_KEY_EQUAL -> "equal";
            case GLFW.GLFW_KEY_LEFT_BRACKET -> "bracketleft";
            case GLFW.GLFW_KEY_BACKSLASH -> "backslash";
            case GLFW.GLFW_KEY_RIGHT_BRACKET -> "bracketright";
            case GLFW.GLFW_KEY_GRAVE_ACCENT -> "grave";
            case GLFW.GLFW_KEY_ESCAPE -> "Escape";
            case GLFW.GLFW_KEY_ENTER -> "Return";
            case GLFW.GLFW_KEY_TAB -> "Tab";
            case GLFW.GLFW_KEY_BACKSPACE -> "BackSpace";
            case GLFW.GLFW_KEY_INSERT -> "Insert";
            case GLFW.GLFW_KEY_DELETE -> "Delete";
            case GLFW.GLFW_KEY_RIGHT -> "Right";
            case GLFW.GLFW_KEY_LEFT -> "Left";
            case GLFW.GLFW_KEY_DOWN -> "Down";
            case GLFW.GLFW_KEY_UP -> "Up";
            case GLFW.GLFW_KEY_PAGE_UP -> "Prior";
            case GLFW.GLFW_KEY_PAGE_DOWN -> "Next";
            case GLFW.GLFW_KEY_HOME -> "Home";
            case GLFW.GLFW_KEY_END -> "End";
            case GLFW.GLFW_KEY_LEFT_SHIFT -> "Shift_L";
            case GLFW.GLFW_KEY_LEFT_CONTROL -> "Control_L";
            case GLFW.GLFW_KEY_LEFT_ALT -> "Alt_L";
            case GLFW.GLFW_KEY_LEFT_SUPER -> "Super_L";
            case GLFW.GLFW_KEY_RIGHT_SHIFT -> "Shift_R";
            case GLFW.GLFW_KEY_RIGHT_CONTROL -> "Control_R";
            case GLFW.GLFW_KEY_RIGHT_ALT -> "Alt_R";
            case GLFW.GLFW_KEY_RIGHT_SUPER -> "Super_R";
            default -> null;
        };
    }
}
