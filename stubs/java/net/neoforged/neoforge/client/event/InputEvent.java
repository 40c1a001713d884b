// Stand-in for the NeoForge loader: input events, posted on NeoForge.EVENT_BUS.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class InputEvent extends Event {

    /** Every key press and release, whether a screen is open or not. */
    public static class Key extends InputEvent {

        private final int key;
        private final int scanCode;
        private final int action;
        private final int modifiers;

        public Key(int key, int scanCode, int action, int modifiers) {
            this.key = key;
            this.scanCode = scanCode;
            this.action = action;
            this.modifiers = modifiers;
        }

        /** The GLFW key code. */
        public int getKey() {
            return key;
        }

        public int getScanCode() {
            return scanCode;
        }

        /** GLFW_PRESS, GLFW_RELEASE or GLFW_REPEAT. */
        public int getAction() {
            return action;
        }

        /** GLFW modifier bits. */
        public int getModifiers() {
            return modifiers;
        }
    }
}
