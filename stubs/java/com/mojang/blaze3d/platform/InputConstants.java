// Stand-in for the game's input constants: keys by GLFW key code, with lang-file names for display.
package com.mojang.blaze3d.platform;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.lwjgl.glfw.GLFW;

import net.minecraft.network.chat.Component;

public class InputConstants {

    public static final Key UNKNOWN = Type.KEYSYM.getOrCreate(GLFW.GLFW_KEY_UNKNOWN);

    /**
     * This stub has only KEYSYM, whereas the game's InputConstants also has SCANCODE and MOUSE
     * types.
     */
    public enum Type {
        KEYSYM("key.keyboard");

        private final String prefix;
        private final Map<Integer, Key> keys = new ConcurrentHashMap<>();

        Type(String prefix) {
            this.prefix = prefix;
        }

        public Key getOrCreate(int keyCode) {
            return keys.computeIfAbsent(keyCode, code -> new Key(prefix + "." + keyName(code), this, code));
        }
    }

    public static final class Key {
        private final String name;
        private final Type type;
        private final int value;

        private Key(String name, Type type, int value) {
            this.name = name;
            this.type = type;
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public Type getType() {
            return type;
        }

        /** The lang key, e.g. key.keyboard.y. */
        public String getName() {
            return name;
        }

        /**
         * This stub always returns the translatable lang key, whereas the game gives printable
         * keyboard keys the name GLFW reports for the keyboard layout.
         */
        public Component getDisplayName() {
            return Component.translatable(name);
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /** The part of a key's lang key after "key.keyboard.", as the game names them. */
    private static String keyName(int code) {
        if (code >= GLFW.GLFW_KEY_A && code <= GLFW.GLFW_KEY_Z) return String.valueOf((char) (code + 32));
        if (code >= GLFW.GLFW_KEY_0 && code <= GLFW.GLFW_KEY_9) return String.valueOf((char) code);
        if (code >= GLFW.GLFW_KEY_F1 && code <= GLFW.GLFW_KEY_F25) return "f" + (code - GLFW.GLFW_KEY_F1 + 1);
        if (code >= GLFW.GLFW_KEY_KP_0 && code <= GLFW.GLFW_KEY_KP_9) return "keypad." + (code - GLFW.GLFW_KEY_KP_0);
        return switch (code) {
            case GLFW.GLFW_KEY_SPACE -> "space";
            case GLFW.GLFW_KEY_APOSTROPHE -> "apostrophe";
            case GLFW.GLFW_KEY_COMMA -> "comma";
            case GLFW.GLFW_KEY_MINUS -> "minus";
            case GLFW.GLFW_KEY_PERIOD -> "period";
            case GLFW.GLFW_KEY_SLASH -> "slash";
            case GLFW.GLFW_KEY_SEMICOLON -> "semicolon";
            case GLFW.GLFW_KEY_EQUAL -> "equal";
            case GLFW.GLFW_KEY_LEFT_BRACKET -> "left.bracket";
            case GLFW.GLFW_KEY_BACKSLASH -> "backslash";
            case GLFW.GLFW_KEY_RIGHT_BRACKET -> "right.bracket";
            case GLFW.GLFW_KEY_GRAVE_ACCENT -> "grave.accent";
            case GLFW.GLFW_KEY_ESCAPE -> "escape";
            case GLFW.GLFW_KEY_ENTER -> "enter";
            case GLFW.GLFW_KEY_TAB -> "tab";
            case GLFW.GLFW_KEY_BACKSPACE -> "backspace";
            case GLFW.GLFW_KEY_INSERT -> "insert";
            case GLFW.GLFW_KEY_DELETE -> "delete";
            case GLFW.GLFW_KEY_RIGHT -> "right";
            case GLFW.GLFW_KEY_LEFT -> "left";
            case GLFW.GLFW_KEY_DOWN -> "down";
            case GLFW.GLFW_KEY_UP -> "up";
            case GLFW.GLFW_KEY_PAGE_UP -> "page.up";
            case GLFW.GLFW_KEY_PAGE_DOWN -> "page.down";
            case GLFW.GLFW_KEY_HOME -> "home";
            case GLFW.GLFW_KEY_END -> "end";
            case GLFW.GLFW_KEY_CAPS_LOCK -> "caps.lock";
            case GLFW.GLFW_KEY_KP_ENTER -> "keypad.enter";
            case GLFW.GLFW_KEY_LEFT_SHIFT -> "left.shift";
            case GLFW.GLFW_KEY_LEFT_CONTROL -> "left.control";
            case GLFW.GLFW_KEY_LEFT_ALT -> "left.alt";
            case GLFW.GLFW_KEY_LEFT_SUPER -> "left.win";
            case GLFW.GLFW_KEY_RIGHT_SHIFT -> "right.shift";
            case GLFW.GLFW_KEY_RIGHT_CONTROL -> "right.control";
            case GLFW.GLFW_KEY_RIGHT_ALT -> "right.alt";
            case GLFW.GLFW_KEY_RIGHT_SUPER -> "right.win";
            case GLFW.GLFW_KEY_MENU -> "menu";
            default -> "unknown";
        };
    }
}
