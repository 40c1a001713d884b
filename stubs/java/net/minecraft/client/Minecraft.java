// Stand-in for the game client: the singleton the mod talks to, plus the control API that plays the host's part.
package net.minecraft.client;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.Nullable;
import javax.imageio.ImageIO;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.main.HostOutput;
import net.minecraft.client.main.LoaderHooks;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;

public class Minecraft {

    private static final Logger LOGGER = LoggerFactory.getLogger(Minecraft.class);
    /** What is drawn where the game world would be. */
    private static final int BACKDROP = 0xFF4A5A48;
    private static final int DRAG_STEP = 4;

    private static volatile Minecraft instance;

    public final File gameDirectory;
    public final Font font;
    public final Options options;
    public final Gui gui;
    public final KeyboardHandler keyboardHandler;
    @Nullable
    public Screen screen;

    private final Window window;
    private final SoundManager soundManager = new SoundManager();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final List<LoaderHooks> hooks = new CopyOnWriteArrayList<>();
    @Nullable
    private ClientPacketListener connection;
    /** Modifier bits of the host event being dispatched (what Screen.hasControlDown() and friends read). */
    private int eventModifiers;
    private double mouseX;
    private double mouseY;
    /** Scratch image for the frames drawn between events. */
    @Nullable
    private BufferedImage scratchFrame;

    private Minecraft(File gameDirectory) {
        instance = this;
        this.gameDirectory = gameDirectory;
        gameDirectory.mkdirs();
        this.window = new Window(1280, 720, 2.0, "Game (stand-in)");
        this.font = new Font();
        this.options = new Options();
        this.keyboardHandler = new KeyboardHandler(this);
        this.gui = new Gui(this);
    }

    public static Minecraft getInstance() {
        return instance;
    }

    // ---- the game's own API ------------------------------------------------------------------------

    /** Closes the old screen (removed()), opens the new one at the window's GUI size. */
    public void setScreen(@Nullable Screen newScreen) {
        Screen old = screen;
        if (old != null) old.removed();
        // A null screen stays null here; outside a world the game opens its title screen instead.
        screen = newScreen;
        HostOutput.print("screen: " + (newScreen == null ? "none" : newScreen.getClass().getName()));
        if (newScreen != null) newScreen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    /** Queues the task for the client thread; it runs at the start of the next tick. */
    public void execute(Runnable task) {
        // Always queued here; the game runs a task at once when called on its own thread outside
        // another task.
        tasks.add(task);
    }

    @Nullable
    public ClientPacketListener getConnection() {
        return connection;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public Window getWindow() {
        return window;
    }

    /** Stand-in seam: the modifier bits of the input event being handled now, 0 outside one. */
    public int eventModifiers() {
        return eventModifiers;
    }

    // ---- host control API (the stand-in's, not the game's) -----------------------------------------

    /** Builds the game (getInstance() returns it from now on) and opens its window; a previous one is closed. */
    public static Minecraft create(File gameDirectory) {
        Minecraft old = instance;
        if (old != null) old.window.close();
        return new Minecraft(gameDirectory);
    }

    public void addLoaderHooks(LoaderHooks loaderHooks) {
        hooks.add(loaderHooks);
    }

    /** The client has started: after the loader's setup. */
    public void started() {
        hooks.forEach(h -> h.clientStarted(this));
    }

    /**
     * One client tick: tasks queued so far, loader tick start, GUI tick, screen tick, loader tick end;
     * then a frame is drawn, as the game's own tick is followed by one.
     */
    public void runTick() {
        for (int n = tasks.size(); n > 0; n--) {
            Runnable task = tasks.poll();
            if (task == null) break;
            try {
                task.run();
            } catch (RuntimeException e) {
                LOGGER.error("Error executing task", e);
            }
        }
        hooks.forEach(h -> h.tickStart(this));
        gui.tick();
        if (screen != null) screen.tick();
        hooks.forEach(h -> h.tickEnd(this));
        drawFrame();
    }

    public void join(String host, int port) {
        if (connection != null) leave();
        connection = new ClientPacketListener(new Connection(new InetSocketAddress(host, port)));
        hooks.forEach(h -> h.joined(this));
        drawFrame();
    }

    public void leave() {
        // Fired even when not joined, with a null handler; Fabric fires it only when a connection
        // closes.
        hooks.forEach(h -> h.left(this));
        connection = null;
        drawFrame();
    }

    /** A chat message from the server, as the game hands it to its chat HUD. */
    public void receiveChat(String text) {
        gui.getChat().addMessage(Component.literal(text));
        drawFrame();
    }

    /** What the chat key does. */
    public void openChat(String initial) {
        setScreen(new ChatScreen(initial));
        drawFrame();
    }

    /**
     * Press and release: the key goes down in the window (when there is a display), the game handles
     * the press, one tick runs while it is held, then it comes up and one tick runs with it up (the game
     * ticks on between two presses, so what polls the key state sees it released before the next press).
     */
    public void pressKey(int key, int mods) {
        int scanCode = keyboardHandler.scanCode(key);
        keyboardHandler.pressInWindow(key, mods);
        keyPress(key, scanCode, GLFW.GLFW_PRESS, mods);
        runTick();
        keyboardHandler.releaseInWindow(key, mods);
        keyPress(key, scanCode, GLFW.GLFW_RELEASE, mods);
        runTick();
    }

    private void keyPress(int key, int scanCode, int action, int mods) {
        eventModifiers = action == GLFW.GLFW_PRESS ? mods : 0;
        try {
            if (action == GLFW.GLFW_PRESS) {
                if (screen != null) {
                    screen.keyPressed(key, scanCode, mods);
                } else {
                    // Mappings first: an in-game context must still count the key that opens the chat.
                    KeyMapping.click(key);
                    // Fixed keys, opened at once; the game reads its rebindable chat and command
                    // mappings during the next tick.
                    if (key == GLFW.GLFW_KEY_T) {
                        openChat("");
                    } else if (key == GLFW.GLFW_KEY_SLASH) {
                        openChat("/");
                    }
                }
            }
            hooks.forEach(h -> h.keyInput(this, key, scanCode, action, mods));
        } finally {
            eventModifiers = 0;
        }
    }

    /** Each character goes to the open screen; with none, typing goes nowhere. */
    public void typeText(String text) {
        for (char c : text.toCharArray()) {
            // Modifiers are always 0 here; the game passes those of the character event.
            if (screen != null) screen.charTyped(c, 0);
        }
        drawFrame();
    }

    public void click(double x, double y, int button, int mods) {
        mouseX = x;
        mouseY = y;
        eventModifiers = mods;
        try {
            if (screen != null) screen.mouseClicked(x, y, button);
            if (screen != null) screen.mouseReleased(x, y, button);
        } finally {
            eventModifiers = 0;
        }
        drawFrame();
    }

    /** Press at (x1, y1), move to (x2, y2) a few GUI pixels at a time, release there. */
    public void drag(double x1, double y1, double x2, double y2, int button) {
        mouseX = x1;
        mouseY = y1;
        if (screen != null) screen.mouseClicked(x1, y1, button);
        int steps = Math.max(1, (int) Math.ceil(Math.hypot(x2 - x1, y2 - y1) / DRAG_STEP));
        for (int i = 1; i <= steps; i++) {
            double x = x1 + (x2 - x1) * i / steps;
            double y = y1 + (y2 - y1) * i / steps;
            double dx = x - mouseX;
            double dy = y - mouseY;
            mouseX = x;
            mouseY = y;
            if (screen != null) screen.mouseDragged(x, y, button, dx, dy);
        }
        if (screen != null) screen.mouseReleased(x2, y2, button);
        drawFrame();
    }

    public void scroll(double x, double y, double amount, int mods) {
        mouseX = x;
        mouseY = y;
        eventModifiers = mods;
        try {
            // Horizontal scroll is always 0 and the amount unscaled; the game applies the wheel
            // sensitivity option.
            if (screen != null) screen.mouseScrolled(x, y, 0, amount);
        } finally {
            eventModifiers = 0;
        }
        drawFrame();
    }

    /** One frame: the HUD (with the chat), then the open screen, at the last mouse position. */
    public BufferedImage renderFrame() {
        BufferedImage image = new BufferedImage(window.getWidth(), window.getHeight(), BufferedImage.TYPE_INT_ARGB);
        renderInto(image);
        return image;
    }

    /**
     * The game draws frames all the time, so whatever it does while drawing happens between any two
     * input events; the stand-in draws one (and throws it away) after every host event and tick.
     */
    private void drawFrame() {
        if (scratchFrame == null) {
            scratchFrame = new BufferedImage(window.getWidth(), window.getHeight(), BufferedImage.TYPE_INT_ARGB);
        }
        renderInto(scratchFrame);
    }

    private void renderInto(BufferedImage image) {
        GuiGraphics graphics = new GuiGraphics(this, image);
        int mx = (int) Math.floor(mouseX);
        int my = (int) Math.floor(mouseY);
        graphics.fill(0, 0, graphics.guiWidth(), graphics.guiHeight(), BACKDROP);
        gui.render(graphics, mx, my, 0f);
        if (screen != null) screen.renderWithTooltip(graphics, mx, my, 0f);
        graphics.flush();
    }

    public void writeFrame(File png) throws IOException {
        BufferedImage image = renderFrame();
        File parent = png.getAbsoluteFile().getParentFile();
        if (parent != null) parent.mkdirs();
        if (!ImageIO.write(image, "png", png)) throw new IOException("No PNG writer");
    }

    /** Every line the host printed so far (send:, command:, sound:, audio:, open:, screen:, clipboard:). */
    public static List<String> hostOutput() {
        return HostOutput.lines();
    }
}
