// Stand-in for the game's window: a real GLFW window (no graphics API) of 1280x720 at GUI scale 2.
package com.mojang.blaze3d.platform;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWErrorCallback;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Window {

    private static final Logger LOGGER = LoggerFactory.getLogger(Window.class);
    private static boolean glfwStarted;
    private static boolean glfwFailed;
    private static String lastError = "";

    private final long window;
    private final int width;
    private final int height;
    private final double guiScale;

    /**
     * Opens the window. Without a display GLFW cannot start; that is logged once and the game runs
     * on with handle 0 (no key state from GLFW then).
     */
    public Window(int width, int height, double guiScale, String title) {
        this.width = width;
        this.height = height;
        this.guiScale = guiScale;
        this.window = open(width, height, title);
    }

    private static synchronized long open(int width, int height, String title) {
        if (!startGlfw()) return 0L;
        GLFW.glfwDefaultWindowHints();
        // No OpenGL context is made, unlike the game's window, so nothing can be drawn into it.
        GLFW.glfwWindowHint(GLFW.GLFW_CLIENT_API, GLFW.GLFW_NO_API);
        // Fixed size and GUI scale; the game's window can be resized and rescaled.
        GLFW.glfwWindowHint(GLFW.GLFW_RESIZABLE, GLFW.GLFW_FALSE);
        // Shown, so that the window can take the keyboard focus (X only sends keys to a mapped window).
        GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_TRUE);
        long handle = GLFW.glfwCreateWindow(width, height, title, 0L, 0L);
        if (handle == 0L) LOGGER.warn("Could not open the game window ({}); running without one", lastError);
        return handle;
    }

    private static boolean startGlfw() {
        if (glfwStarted) return true;
        if (glfwFailed) return false;
        GLFW.glfwSetErrorCallback((code, description) -> {
            lastError = GLFWErrorCallback.getDescription(description);
            if (glfwStarted) LOGGER.warn("GLFW error {}: {}", code, lastError);
        });
        // Key presses are sent through the X server, so X is asked for unless there is only Wayland.
        if (isSet("DISPLAY") || !isSet("WAYLAND_DISPLAY")) GLFW.glfwInitHint(GLFW.GLFW_PLATFORM, GLFW.GLFW_PLATFORM_X11);
        if (GLFW.glfwInit()) {
            glfwStarted = true;
            return true;
        }
        glfwFailed = true;
        LOGGER.warn("No display: GLFW could not start ({}); the game runs without a window", lastError);
        return false;
    }

    private static boolean isSet(String variable) {
        String value = System.getenv(variable);
        return value != null && !value.isEmpty();
    }

    /** The GLFW window handle; 0 when there is no display. */
    public long getWindow() {
        return window;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public double getGuiScale() {
        return guiScale;
    }

    public int getGuiScaledWidth() {
        return (int) Math.ceil(width / guiScale);
    }

    public int getGuiScaledHeight() {
        return (int) Math.ceil(height / guiScale);
    }

    public void close() {
        if (window != 0L) GLFW.glfwDestroyWindow(window);
    }
}
