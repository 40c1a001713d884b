// Stand-in for the game's single-line text field: value, cursor, selection, filter, max length, responder, clipboard keys.
package net.minecraft.client.gui.components;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import org.lwjgl.glfw.GLFW;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Mirrors the game's single-line text field, but Left, Right and Backspace act on one code point
 * even with Ctrl held, whereas the game's field jumps over or deletes a whole word with Ctrl.
 */
public class EditBox extends AbstractWidget {

    private static final int TEXT_COLOR = 0xFFE0E0E0;
    private static final int TEXT_COLOR_UNEDITABLE = 0xFF707070;

    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private boolean bordered = true;
    private boolean canLoseFocus = true;
    private boolean isEditable = true;
    /** First character shown: the field scrolls so the cursor stays in view. */
    private int displayPos;
    private int cursorPos;
    /** The other end of the selection; equal to cursorPos when nothing is selected. */
    private int highlightPos;
    @Nullable private Consumer<String> responder;
    private Predicate<String> filter = Objects::nonNull;
    @Nullable private Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() {
        return value;
    }

    /** Replaces the text (cut to the max length) when the filter accepts it; the cursor goes to the end. */
    public void setValue(String text) {
        if (!filter.test(text)) return;
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        moveCursorTo(value.length(), false);
        onValueChange(value);
    }

    public void setResponder(@Nullable Consumer<String> responder) {
        this.responder = responder;
    }

    public void setFilter(Predicate<String> filter) {
        this.filter = filter;
    }

    public void setHint(@Nullable Component hint) {
        this.hint = hint;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            value = value.substring(0, maxLength);
            onValueChange(value);
        }
        moveCursorTo(Math.min(cursorPos, value.length()), true);
        setHighlightPos(highlightPos);
    }

    public void setBordered(boolean bordered) {
        this.bordered = bordered;
    }

    public void setEditable(boolean editable) {
        this.isEditable = editable;
    }

    public void setCanLoseFocus(boolean canLoseFocus) {
        this.canLoseFocus = canLoseFocus;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public int getCursorPosition() {
        return cursorPos;
    }

    public void setCursorPosition(int pos) {
        cursorPos = Math.clamp(pos, 0, value.length());
        scrollTo(cursorPos);
    }

    public void setHighlightPos(int pos) {
        highlightPos = Math.clamp(pos, 0, value.length());
    }

    public String getHighlighted() {
        return value.substring(Math.min(cursorPos, highlightPos), Math.max(cursorPos, highlightPos));
    }

    /** Focus can only be taken away when canLoseFocus is set. */
    @Override
    public void setFocused(boolean focused) {
        if (canLoseFocus || focused) super.setFocused(focused);
    }

    /** Replaces the selection (or inserts at the cursor) with text, within the max length and filter. */
    public void insertText(String text) {
        int start = Math.min(cursorPos, highlightPos);
        int end = Math.max(cursorPos, highlightPos);
        int room = maxLength - value.length() + (end - start);
        if (room <= 0) return;
        String insert = filterText(text);
        if (insert.length() > room) {
            int cut = room;
            if (Character.isHighSurrogate(insert.charAt(cut - 1))) cut--;
            insert = insert.substring(0, cut);
        }
        String next = new StringBuilder(value).replace(start, end, insert).toString();
        if (!filter.test(next)) return;
        value = next;
        moveCursorTo(start + insert.length(), false);
        onValueChange(value);
    }

    @Override
    public boolean charTyped(char c, int modifiers) {
        if (!canConsumeInput()) return false;
        if (isAllowedChatCharacter(c)) {
            if (isEditable) insertText(Character.toString(c));
            return true;
        }
        return false;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!canConsumeInput()) return false;
        boolean ctrlOnly = Screen.hasControlDown() && !Screen.hasShiftDown() && !Screen.hasAltDown();
        boolean shift = Screen.hasShiftDown();
        var keyboard = Minecraft.getInstance().keyboardHandler;
        if (ctrlOnly && keyCode == GLFW.GLFW_KEY_A) {
            moveCursorTo(value.length(), false);
            setHighlightPos(0);
            return true;
        }
        if (ctrlOnly && keyCode == GLFW.GLFW_KEY_C) {
            keyboard.setClipboard(getHighlighted());
            return true;
        }
        if (ctrlOnly && keyCode == GLFW.GLFW_KEY_V) {
            if (isEditable) insertText(keyboard.getClipboard());
            return true;
        }
        if (ctrlOnly && keyCode == GLFW.GLFW_KEY_X) {
            keyboard.setClipboard(getHighlighted());
            if (isEditable) insertText("");
            return true;
        }
        switch (keyCode) {
            case GLFW.GLFW_KEY_BACKSPACE -> {
                if (isEditable) deleteChars(-1);
                return true;
            }
            case GLFW.GLFW_KEY_DELETE -> {
                if (isEditable) deleteChars(1);
                return true;
            }
            case GLFW.GLFW_KEY_RIGHT -> {
                moveCursorTo(value.offsetByCodePoints(cursorPos, cursorPos < value.length() ? 1 : 0), shift);
                return true;
            }
            case GLFW.GLFW_KEY_LEFT -> {
                moveCursorTo(value.offsetByCodePoints(cursorPos, cursorPos > 0 ? -1 : 0), shift);
                return true;
            }
            case GLFW.GLFW_KEY_HOME -> {
                moveCursorTo(0, shift);
                return true;
            }
            case GLFW.GLFW_KEY_END -> {
                moveCursorTo(value.length(), shift);
                return true;
            }
            default -> {
                return false;
            }
        }
    }

    /** A click puts the cursor under the mouse (Shift extends the selection). */
    @Override
    public void onClick(double mouseX, double mouseY) {
        int offset = (int) Math.floor(mouseX) - getX() - (bordered ? 4 : 0);
        String shown = font.plainSubstrByWidth(value.substring(displayPos), innerWidth());
        moveCursorTo(displayPos + font.plainSubstrByWidth(shown, offset).length(), Screen.hasShiftDown());
    }

    @Override
    public void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (!visible) return;
        int x = getX();
        int y = getY();
        if (bordered) {
            graphics.fill(x - 1, y - 1, x + width + 1, y + height + 1, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
            graphics.fill(x, y, x + width, y + height, 0xFF000000);
        }
        int textX = bordered ? x + 4 : x;
        int textY = bordered ? y + (height - 8) / 2 : y;
        int color = isEditable ? TEXT_COLOR : TEXT_COLOR_UNEDITABLE;
        String shown = font.plainSubstrByWidth(value.substring(displayPos), innerWidth());
        int shownEnd = displayPos + shown.length();

        int selStart = Math.clamp(Math.min(cursorPos, highlightPos), displayPos, shownEnd);
        int selEnd = Math.clamp(Math.max(cursorPos, highlightPos), displayPos, shownEnd);
        if (selStart != selEnd) {
            int x1 = textX + font.width(value.substring(displayPos, selStart));
            int x2 = textX + font.width(value.substring(displayPos, selEnd));
            graphics.fill(x1, textY - 1, x2, textY + font.lineHeight, 0xFF0000AA);
        }
        if (!shown.isEmpty()) {
            graphics.drawString(font, shown, textX, textY, color, true);
        } else if (hint != null && !isFocused()) {
            graphics.drawString(font, hint, textX, textY, 0xFF808080, true);
        }
        boolean cursorInView = cursorPos >= displayPos && cursorPos <= shownEnd;
        boolean blinkOn = Minecraft.getInstance().gui.getGuiTicks() / 6 % 2 == 0;
        if (isFocused() && cursorInView && blinkOn) {
            int cx = textX + font.width(value.substring(displayPos, cursorPos));
            if (cursorPos < value.length()) {
                graphics.fill(cx, textY - 1, cx + 1, textY + 1 + font.lineHeight, 0xFFD0D0D0);
            } else {
                graphics.drawString(font, "_", cx, textY, color, true);
            }
        }
    }

    /**
     * Empty here, so the field is never narrated; the game's field narrates its current value.
     */
    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
    }

    private boolean canConsumeInput() {
        return visible && isFocused();
    }

    private void deleteChars(int count) {
        if (value.isEmpty()) return;
        if (highlightPos != cursorPos) {
            insertText("");
            return;
        }
        int target = count < 0
                ? value.offsetByCodePoints(cursorPos, cursorPos > 0 ? -1 : 0)
                : value.offsetByCodePoints(cursorPos, cursorPos < value.length() ? 1 : 0);
        int start = Math.min(target, cursorPos);
        int end = Math.max(target, cursorPos);
        if (start == end) return;
        String next = new StringBuilder(value).delete(start, end).toString();
        if (!filter.test(next)) return;
        value = next;
        moveCursorTo(start, false);
        onValueChange(value);
    }

    private void moveCursorTo(int pos, boolean extendSelection) {
        setCursorPosition(pos);
        if (!extendSelection) setHighlightPos(cursorPos);
    }

    private void onValueChange(String text) {
        if (responder != null) responder.accept(text);
    }

    private int innerWidth() {
        return bordered ? width - 8 : width;
    }

    private void scrollTo(int pos) {
        displayPos = Math.min(displayPos, value.length());
        if (pos < displayPos) {
            displayPos = pos;
        } else {
            while (displayPos < pos && font.width(value.substring(displayPos, pos)) > innerWidth()) displayPos++;
        }
    }

    private static boolean isAllowedChatCharacter(char c) {
        return c != '\u00a7' && c >= ' ' && c != 127;
    }

    private static String filterText(String text) {
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (isAllowedChatCharacter(c)) sb.append(c);
        }
        return sb.toString();
    }
}
