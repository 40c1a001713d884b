/*
 * Shows a modal prompt over a parent screen that records one key plus modifier combination and
 * reports it through a result callback, or reports a null pair to clear the bind. It starts in a
 * waiting state where keyPressed ignores bare modifier keys, can insist on a modifier, and asks a
 * conflict resolver whether another owner already holds the combination. On a conflict it stores
 * the pending key and switches to a confirm state; confirming lets the resolver take the bind away
 * from its owner before the result is reported. Render lays out the box and buttons each frame and
 * stores their rectangles in fields, which mouseClicked then hit-tests, so clicks act on the
 * layout of the most recent frame.
 */
package mnm.mods.tabbychat.gui.settings;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;

import javax.annotation.Nullable;

import mnm.mods.tabbychat.ChatChannel;
import mnm.mods.tabbychat.TabbyChat;
import mnm.mods.tabbychat.api.Channel;
import mnm.mods.util.gui.GuiUtils;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public class KeyCaptureScreen extends Screen {

    /**
     * Lets the screen check a captured combination against existing binds: findConflict returns
     * the display name of the current owner, or null when the combination is free, and
     * applyTakeover is called only after the user confirms, before the result callback.
     */
    public interface ConflictResolver {
        @Nullable
        Component findConflict(int keyCode, int mods);

        void applyTakeover(int keyCode, int mods);
    }

    /**
     * WAITING accepts key presses and clear clicks; CONFIRM_CONFLICT ignores capture and only
     * answers confirm, cancel and Escape.
     */
    private enum State {
        WAITING,
        CONFIRM_CONFLICT
    }

    private final Screen parent;
    private final Component targetName;
    private final BooleanSupplier hasBindSupplier;
    private final BiConsumer<Integer, Integer> onResult;
    @Nullable
    private final ConflictResolver conflictResolver;
    private final boolean requireModifier;

    /**
     * The pending key, mods and owner name only matter in CONFIRM_CONFLICT; cancel resets them to
     * the unknown key, zero and null.
     */
    private State state = State.WAITING;
    private int pendingKey = InputConstants.UNKNOWN.getValue();
    private int pendingMods = 0;
    @Nullable
    private Component conflictOwnerName;
    /**
     * Set when a key without modifiers is rejected; once set it stays visible in the waiting view.
     */
    @Nullable
    private Component warning;

    /**
     * Hit rectangles written by render and its helpers and read by mouseClicked; until the first
     * frame all are zero, so no rectangle contains the mouse.
     */
    private int boxX;
    private int boxY;
    private int boxW;
    private int boxH;
    private int confirmX;
    private int confirmY;
    private int confirmW;
    private int confirmH;
    private int cancelX;
    private int cancelY;
    private int cancelW;
    private int cancelH;
    private int clearX;
    private int clearY;
    private int clearW;
    private int clearH;

    /**
     * hasBindSupplier only styles the clear button, and requireModifier both rejects bare keys and
     * picks the prompt text.
     */
    public KeyCaptureScreen(Screen parent, Component targetName, BooleanSupplier hasBindSupplier,
            BiConsumer<Integer, Integer> onResult, @Nullable ConflictResolver conflictResolver,
            boolean requireModifier) {
        super(Component.translatable("tabbychat.keybind.capture.title", targetName));
        this.parent = parent;
        this.targetName = targetName;
        this.hasBindSupplier = hasBindSupplier;
        this.onResult = onResult;
        this.conflictResolver = conflictResolver;
        this.requireModifier = requireModifier;
    }

    // ----- Channel-flavored convenience constructor -----

    public KeyCaptureScreen(Screen parent, ChatChannel target, BiConsumer<Integer, Integer> onResult) {
        // Channel variant: the label is the channel alias, a bind counts as present when the
        // channel's key is non-null, a modifier is required, and conflicts are checked against the
        // other chat channels.
        this(parent,
                Component.literal(target.getAlias()),
                () -> target.getKeyBind() != null,
                onResult,
                buildChannelResolver(target),
                true);
    }

    /**
     * applyTakeover runs the search again instead of reusing the owner found by findConflict, then
     * clears both key and modifiers on that owner so it keeps no partial bind.
     */
    private static ConflictResolver buildChannelResolver(ChatChannel target) {
        return new ConflictResolver() {
            @Override
            @Nullable
            public Component findConflict(int keyCode, int mods) {
                ChatChannel owner = findChannelConflict(target, keyCode, mods);
                return owner == null ? null : Component.literal(owner.getAlias());
            }

            @Override
            public void applyTakeover(int keyCode, int mods) {
                ChatChannel owner = findChannelConflict(target, keyCode, mods);
                if (owner != null) {
                    owner.setKeyBind(null);
                    owner.setKeyBindMods(null);
                }
                // Saving is skipped when there is no instance or no server settings; the target's
                // own new bind is not set here but by the result callback that runs afterwards.
                TabbyChat tc = TabbyChat.getInstance();
                if (tc != null && tc.serverSettings != null) {
                    tc.serverSettings.save(tc.getDataFolder());
                }
            }
        };
    }

    /**
     * Returns the first other ChatChannel whose key code equals keyCode and whose modifiers match
     * under the low four bits; the target and channels that are not ChatChannel are skipped, and
     * null comes back when TabbyChat or its chat is not available.
     */
    @Nullable
    private static ChatChannel findChannelConflict(ChatChannel target, int keyCode, int mods) {
        TabbyChat tc = TabbyChat.getInstance();
        if (tc == null || tc.getChat() == null) {
            return null;
        }
        // Masking with 0xF keeps only the GLFW shift, control, alt and super bits, so lock-key
        // flags do not affect matching; Ctrl+Shift arrives as 0x3, and a stored 0x13 masks to 0x3
        // and matches.
        int wanted = mods & 0xF;
        for (Channel ch : tc.getChat().getChannels()) {
            if (ch == target || !(ch instanceof ChatChannel)) {
                continue;
            }
            ChatChannel cc = (ChatChannel) ch;
            Integer b = cc.getKeyBind();
            // A channel without a key is never a conflict.
            if (b == null || b != keyCode) {
                continue;
            }
            Integer m = cc.getKeyBindMods();
            // A null stored modifier set counts as no modifiers, so it matches only a wanted value
            // of 0.
            int existing = (m == null ? 0 : m) & 0xF;
            if (existing == wanted) {
                return cc;
            }
        }
        return null;
    }

    // ----- Input -----

    @Override
    public boolean keyPressed(int key, int scanCode, int modifiers) {
        // Escape with no modifiers always cancels, and in the confirm state any Escape does.
        // Otherwise Escape with a modifier goes on to be captured like any other key.
        if (key == GLFW.GLFW_KEY_ESCAPE && ((modifiers & 0xF) == 0 || state == State.CONFIRM_CONFLICT)) {
            minecraft.setScreen(parent);
            return true;
        }

        // In the confirm state, keys other than Escape are not captured; they go to the base
        // screen handling.
        if (state == State.CONFIRM_CONFLICT) {
            return super.keyPressed(key, scanCode, modifiers);
        }

        // Pressing only Shift, Ctrl, Alt or Super is consumed without ending the capture, so the
        // user can hold it and then press the main key.
        if (isModifier(key)) {
            return true;
        }

        int mods = modifiers & 0xF;
        // With modifiers required, a bare key is refused and the screen keeps waiting with a
        // warning.
        if (requireModifier && mods == 0) {
            warning = Component.translatable("tabbychat.keybind.capture.modifierRequired");
            return true;
        }

        // Without a resolver every non-modifier key is accepted directly.
        if (conflictResolver != null) {
            Component conflictName = conflictResolver.findConflict(key, mods);
            if (conflictName != null) {
                this.pendingKey = key;
                this.pendingMods = mods;
                this.conflictOwnerName = conflictName;
                this.state = State.CONFIRM_CONFLICT;
                return true;
            }
        }

        // The result is reported before switching back, so the parent already holds the new bind
        // when it reappears.
        onResult.accept(key, mods);
        minecraft.setScreen(parent);
        return true;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (state == State.WAITING) {
            // A right click anywhere, or a click on the clear button, reports a null pair; this
            // happens whether or not a bind exists, since the button's greyed look only affects
            // drawing.
            if (button == 1 || inRect(mouseX, mouseY, clearX, clearY, clearW, clearH)) {
                onResult.accept(null, null);
                minecraft.setScreen(parent);
                return true;
            }
            // A left click outside the dialog box closes it without reporting anything.
            if (!inRect(mouseX, mouseY, boxX, boxY, boxW, boxH)) {
                minecraft.setScreen(parent);
                return true;
            }
            return super.mouseClicked(mouseX, mouseY, button);
        }

        // Confirm runs the takeover first, so the previous owner is unbound before the callback
        // stores the combination on the target.
        if (inRect(mouseX, mouseY, confirmX, confirmY, confirmW, confirmH)) {
            if (conflictResolver != null) {
                conflictResolver.applyTakeover(pendingKey, pendingMods);
            }
            onResult.accept(pendingKey, pendingMods);
            minecraft.setScreen(parent);
            return true;
        }
        // Cancel returns to waiting without leaving the screen, so the user can press a different
        // key.
        if (inRect(mouseX, mouseY, cancelX, cancelY, cancelW, cancelH)) {
            state = State.WAITING;
            pendingKey = InputConstants.UNKNOWN.getValue();
            pendingMods = 0;
            conflictOwnerName = null;
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * Half-open bounds: a 100-wide rectangle at x=10 covers 10 through 109.
     */
    private static boolean inRect(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    private static boolean isModifier(int key) {
        return key == GLFW.GLFW_KEY_LEFT_SHIFT
                || key == GLFW.GLFW_KEY_RIGHT_SHIFT
                || key == GLFW.GLFW_KEY_LEFT_CONTROL
                || key == GLFW.GLFW_KEY_RIGHT_CONTROL
                || key == GLFW.GLFW_KEY_LEFT_ALT
                || key == GLFW.GLFW_KEY_RIGHT_ALT
                || key == GLFW.GLFW_KEY_LEFT_SUPER
                || key == GLFW.GLFW_KEY_RIGHT_SUPER;
    }

    /**
     * Builds a readable label with modifiers in the fixed order Ctrl, Alt, Shift, Super; for mods
     * 0x3 (shift and control) the text is "Ctrl + Shift + " followed by the key's display name
     * from InputConstants.
     */
    public static Component formatBind(int keyCode, int mods) {
        StringBuilder sb = new StringBuilder();
        if ((mods & GLFW.GLFW_MOD_CONTROL) != 0) {
            sb.append("Ctrl + ");
        }
        if ((mods & GLFW.GLFW_MOD_ALT) != 0) {
            sb.append("Alt + ");
        }
        if ((mods & GLFW.GLFW_MOD_SHIFT) != 0) {
            sb.append("Shift + ");
        }
        if ((mods & GLFW.GLFW_MOD_SUPER) != 0) {
            sb.append("Super + ");
        }
        sb.append(InputConstants.Type.KEYSYM.getOrCreate(keyCode).getDisplayName().getString());
        return Component.literal(sb.toString());
    }

    /**
     * Keeps the game running while the prompt is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        this.renderBackground(g, mouseX, mouseY, partialTick);

        // Translucent black over the whole screen dims the parent behind the dialog.
        g.fill(0, 0, width, height, 0xA0000000);

        boxW = 320;
        // The conflict view is taller to fit two warning lines and a button row; on an 854-wide
        // screen the 320-wide box starts at x=(854-320)/2=267.
        boxH = state == State.CONFIRM_CONFLICT ? 140 : 116;
        boxX = (width - boxW) / 2;
        boxY = (height - boxH) / 2;

        GuiUtils.fillRounded(g, boxX, boxY, boxX + boxW, boxY + boxH, 0xFF202020);
        int borderCol = 0xFF505050;
        // Four one-pixel strips draw the border along the top, bottom, left and right edges.
        g.fill(boxX, boxY, boxX + boxW, boxY + 1, borderCol);
        g.fill(boxX, boxY + boxH - 1, boxX + boxW, boxY + boxH, borderCol);
        g.fill(boxX, boxY, boxX + 1, boxY + boxH, borderCol);
        g.fill(boxX + boxW - 1, boxY, boxX + boxW, boxY + boxH, borderCol);

        Component title = Component.translatable("tabbychat.keybind.capture.title", targetName);
        g.drawCenteredString(font, title, boxX + boxW / 2, boxY + 10, 0xFFFFFFFF);

        if (state == State.WAITING) {
            renderWaitingState(g, mouseX, mouseY);
        } else {
            renderConflictState(g, mouseX, mouseY);
        }
    }

    private void renderWaitingState(GuiGraphics g, int mouseX, int mouseY) {
        Component prompt = Component.translatable(requireModifier
                ? "tabbychat.keybind.capture.prompt"
                : "tabbychat.keybind.capture.promptOptional");
        Component hint = Component.translatable("tabbychat.keybind.capture.hint");
        g.drawCenteredString(font, prompt, boxX + boxW / 2, boxY + 36, 0xFFE0E0E0);
        g.drawCenteredString(font, hint, boxX + boxW / 2, boxY + 52, 0xFF808080);

        if (warning != null) {
            g.drawCenteredString(font, warning, boxX + boxW / 2, boxY + 70, 0xFFFFCC55);
        }

        // The supplier is read each frame, so the clear button greys out as soon as the bind is
        // gone.
        boolean hasBind = hasBindSupplier.getAsBoolean();
        clearW = 100;
        clearH = 18;
        // The clear button sits 10 pixels in from the bottom-right corner: boxX+210 and boxY+88
        // for the 116-high waiting box.
        clearX = boxX + boxW - clearW - 10;
        clearY = boxY + boxH - clearH - 10;
        // Hover tint is suppressed when there is no bind.
        boolean clearHover = hasBind && inRect(mouseX, mouseY, clearX, clearY, clearW, clearH);
        int clearBg = !hasBind ? 0xFF353535 : (clearHover ? 0xFF6A3030 : 0xFF4A2525);
        GuiUtils.fillRounded(g, clearX, clearY, clearX + clearW, clearY + clearH, clearBg);
        Component clearLbl = Component.translatable("tabbychat.keybind.capture.clear");
        g.drawCenteredString(font, clearLbl,
                clearX + clearW / 2, clearY + (clearH - font.lineHeight) / 2 + 1,
                hasBind ? 0xFFFFFFFF : 0xFF808080);
    }

    private void renderConflictState(GuiGraphics g, int mouseX, int mouseY) {
        Component keyName = formatBind(pendingKey, pendingMods);
        Component warnLine1 = Component.translatable("tabbychat.keybind.capture.conflict.line1",
                keyName,
                conflictOwnerName != null ? conflictOwnerName : Component.literal("?"));
        Component warnLine2 = Component.translatable("tabbychat.keybind.capture.conflict.line2");

        g.drawCenteredString(font, warnLine1, boxX + boxW / 2, boxY + 40, 0xFFFFCC55);
        g.drawCenteredString(font, warnLine2, boxX + boxW / 2, boxY + 58, 0xFFE0E0E0);

        confirmW = 130;
        confirmH = 20;
        cancelW = 130;
        cancelH = 20;
        int gap = 12;
        int totalW = confirmW + gap + cancelW;
        // Two 130-wide buttons with a 12-pixel gap span 272 pixels, so confirm starts at boxX+24
        // and cancel at boxX+166, both at boxY+104, 16 pixels above the bottom edge.
        confirmX = boxX + (boxW - totalW) / 2;
        confirmY = boxY + boxH - confirmH - 16;
        cancelX = confirmX + confirmW + gap;
        cancelY = confirmY;

        boolean confirmHover = inRect(mouseX, mouseY, confirmX, confirmY, confirmW, confirmH);
        boolean cancelHover = inRect(mouseX, mouseY, cancelX, cancelY, cancelW, cancelH);

        int confirmBg = confirmHover ? 0xFFB03030 : 0xFF802020;
        int cancelBg = cancelHover ? 0xFF606060 : 0xFF404040;
        GuiUtils.fillRounded(g, confirmX, confirmY, confirmX + confirmW, confirmY + confirmH, confirmBg);
        GuiUtils.fillRounded(g, cancelX, cancelY, cancelX + cancelW, cancelY + cancelH, cancelBg);

        Component confirmLbl = Component.translatable("tabbychat.keybind.capture.confirm");
        Component cancelLbl = Component.translatable("tabbychat.keybind.capture.cancel");
        g.drawCenteredString(font, confirmLbl,
                confirmX + confirmW / 2, confirmY + (confirmH - font.lineHeight) / 2 + 1, 0xFFFFFFFF);
        g.drawCenteredString(font, cancelLbl,
                cancelX + cancelW / 2, cancelY + (cancelH - font.lineHeight) / 2 + 1, 0xFFFFFFFF);
    }
}
