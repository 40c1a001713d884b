package mnm.mods.tabbychat.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

import mnm.mods.tabbychat.ChatChannel;
import mnm.mods.tabbychat.ChatMessage;
import mnm.mods.tabbychat.TabbyChat;
import mnm.mods.tabbychat.api.Channel;
import mnm.mods.tabbychat.api.Message;
import mnm.mods.tabbychat.settings.AdvancedSettings;
import mnm.mods.tabbychat.util.ChatVisibility;
import mnm.mods.util.gui.GuiComponent;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;

/**
 * The active channel's messages, wrapped to the area's width, newest at the bottom. Open, it shows
 * the whole history and scrolls; closed, it shows the recent lines per the visibility setting.
 */
public class ChatArea extends GuiComponent {

    private static final int TEXT_X = 2;
    // Keeps the text clear of the scroll bar at the right edge.
    private static final int RIGHT_MARGIN = 6;
    private static final int TICKS_PER_SECOND = 20;
    /**
     * Alpha 0x80 in the top byte, so the highlight is half transparent over the text.
     */
    private static final int SELECTION_COLOR = 0x803050a0;

    /** Lines scrolled up from the newest one. */
    private int scrollPos;
    /**
     * The channel drawn last frame; when the active one differs, the scroll and selection reset.
     */
    @Nullable
    private Channel shownChannel;

    // Alt+click selects a whole message (every line of the same source), Ctrl+click one line.
    @Nullable
    private Message selectedSource;
    @Nullable
    private Message selectedLine;
    @Nullable
    private String selectedText;

    /**
     * The active channel's messages as wrapped lines, newest first: the first entry is the bottom
     * line of the newest message.
     */
    public List<Message> getChat() {
        // Only a ChatChannel has a message list; any other channel, or none, shows no lines.
        if (!(activeChannel() instanceof ChatChannel channel)) {
            return Collections.emptyList();
        }
        int width = getTextWidth();
        List<Message> lines = new ArrayList<>();
        for (ChatMessage message : channel.getMessages()) {
            // The split list is bottom line first as well, so appending keeps newest-first order.
            lines.addAll(message.getCachedSplitMessages(width));
        }
        return lines;
    }

    public int getScrollPos() {
        return scrollPos;
    }

    /** Sets the scroll, kept between 0 (newest line at the bottom) and the oldest line at the top. */
    public void setScrollPos(int pos) {
        scrollPos = clampScroll(pos, getChat().size());
    }

    private int clampScroll(int pos, int totalLines) {
        // E.g. 50 lines with 10 visible gives a max of 40, which puts the oldest line in the top
        // row. Fewer lines than rows gives a max of 0.
        int max = Math.max(0, totalLines - getVisibleLineCount());
        return Math.max(0, Math.min(pos, max));
    }

    /** Scrolls by a number of lines; positive goes back to older lines. */
    public void scroll(int lines) {
        setScrollPos(scrollPos + lines);
    }

    /** How many whole lines fit in the area, the same count the scroll bar works with. */
    public int getVisibleLineCount() {
        // Integer division drops a partly fitting row: height 100 with 9-pixel lines gives 11.
        return getLocation().getHeight() / mc.font.lineHeight;
    }

    @Override
    public void drawComponent(GuiGraphics graphics, int mouseX, int mouseY) {
        // Picks up time-stamp setting changes, which re-wraps every message.
        ChatMessage.refreshSharedKey();
        // Runs before getChat and the clamp, so a channel switch resets the scroll before it is
        // used.
        followActiveChannel();
        TabbyChat tc = TabbyChat.getInstance();
        float opacity = mc.options.chatOpacity().get().floatValue();
        List<Message> lines = getChat();
        int width = getLocation().getWidth();
        int height = getLocation().getHeight();
        int lineHeight = mc.font.lineHeight;
        int visible = getVisibleLineCount();

        if (tc.isChatOpen()) {
            // Lines may have gone (history limit, narrower width) since the scroll was set.
            scrollPos = clampScroll(scrollPos, lines.size());
            // The background is half the chat opacity: opacity 1.0 gives alpha 127.
            int bgAlpha = (int) (opacity * 0.5f * 255) & 0xff;
            if (bgAlpha > 0) {
                graphics.fill(0, 0, width, height, bgAlpha << 24);
            }
            // Row 0 is the bottom row. The loop stops early when the history runs out.
            for (int row = 0; row < visible && scrollPos + row < lines.size(); row++) {
                Message line = lines.get(scrollPos + row);
                int y = height - (row + 1) * lineHeight;
                if (isSelected(line)) {
                    graphics.fill(0, y, width, y + lineHeight, SELECTION_COLOR);
                }
                drawLine(graphics, line, y, opacity);
            }
            return;
        }

        AdvancedSettings settings = tc.settings.advanced;
        ChatVisibility visibility = settings.visibility.get();
        if (visibility == ChatVisibility.HIDDEN) {
            return;
        }
        // The setting is in seconds: 10 s gives 200 ticks.
        int fadeTicks = settings.fadeTime.get() * TICKS_PER_SECOND;
        int now = mc.gui.getGuiTicks();
        // Closed chat always shows the newest lines; the scroll only applies while open.
        for (int row = 0; row < visible && row < lines.size(); row++) {
            Message line = lines.get(row);
            float strength = visibility == ChatVisibility.ALWAYS
                    ? 1.0f
                    : fade(now - line.getCounter(), fadeTicks);
            float alpha = strength * opacity;
            // A line faded to an alpha of 3/255 or less draws nothing, not even its background.
            if (alpha * 255 <= 3) {
                continue;
            }
            int y = height - (row + 1) * lineHeight;
            // The background is half the line's alpha, as in the open chat.
            graphics.fill(0, y, width, y + lineHeight, ((int) (alpha * 0.5f * 255) & 0xff) << 24);
            drawLine(graphics, line, y, alpha);
        }
    }

    /**
     * Strength of a closed-chat line of the given age: full until the last tenth of the fade time,
     * then a quick fade to nothing.
     */
    private static float fade(int ageTicks, int fadeTicks) {
        // A zero or negative fade time hides every line. A line at or past the fade time is gone.
        if (fadeTicks <= 0 || ageTicks >= fadeTicks) {
            return 0;
        }
        // A negative age, with the counter ahead of the clock, counts as brand new.
        float left = 1.0f - Math.max(0, ageTicks) / (float) fadeTicks;
        // E.g. with a fade of 200 ticks, age 180 leaves 0.1, which gives full strength. Age 190
        // leaves 0.05, which gives 0.5, squared to 0.25.
        float strength = Math.min(1.0f, left * 10.0f);
        return strength * strength;
    }

    private void drawLine(GuiGraphics graphics, Message line, int y, float alpha) {
        int a = (int) (alpha * 255) & 0xff;
        // Text with almost no alpha would be drawn opaque by the font, so it is left out instead.
        if (a <= 3) {
            return;
        }
        graphics.drawString(mc.font, line.getVisualOrderText(), TEXT_X, y + 1, (a << 24) | 0xffffff, true);
    }

    /**
     * The line drawn at a point of the open chat, in the area's own coordinates, or null where
     * there is none.
     */
    @Nullable
    public Message getLineAt(int x, int y) {
        int height = getLocation().getHeight();
        if (x < 0 || x >= getLocation().getWidth() || y < 0 || y >= height) {
            return null;
        }
        // Flips y so row 0 is the bottom row: with height 90 and 9-pixel lines, y 81 to 89 is row
        // 0 and y 80 is row 1.
        int row = (height - 1 - y) / mc.font.lineHeight;
        // A partial row at the top is never drawn, so it has no line.
        if (row >= getVisibleLineCount()) {
            return null;
        }
        List<Message> lines = getChat();
        int index = scrollPos + row;
        return index < lines.size() ? lines.get(index) : null;
    }

    /** Selects every line of the message the given line belongs to. */
    public void selectMessage(Message line) {
        Message source = sourceOf(line);
        selectedSource = source;
        selectedLine = null;
        // The copied text is the whole source message, not just the clicked line.
        selectedText = plainText(source);
    }

    /** Selects the text of one wrapped line, as it is shown. */
    public void selectLine(Message line) {
        selectedSource = null;
        selectedLine = line;
        selectedText = plainText(line);
    }

    public void clearSelection() {
        selectedSource = null;
        selectedLine = null;
        selectedText = null;
    }

    /** The selected text without formatting codes, or null when nothing is selected. */
    @Nullable
    public String getSelectedText() {
        return selectedText;
    }

    private boolean isSelected(Message line) {
        // Compared by identity: lines and sources are matched as objects, not by their text.
        return line == selectedLine || (selectedSource != null && sourceOf(line) == selectedSource);
    }

    private static Message sourceOf(Message line) {
        // A wrapped ChatMessage line points at its source; any other message is its own source.
        return line instanceof ChatMessage cm ? cm.getSourceMessage() : line;
    }

    private static String plainText(Message message) {
        String text = ChatFormatting.stripFormatting(message.getMessage().getString());
        // Never null, so a selection always holds a string.
        return text == null ? "" : text;
    }

    /** A different channel starts at its newest line with nothing selected. */
    private void followActiveChannel() {
        Channel active = activeChannel();
        if (active != shownChannel) {
            shownChannel = active;
            scrollPos = 0;
            clearSelection();
        }
    }

    @Nullable
    private static Channel activeChannel() {
        TabbyChat tc = TabbyChat.getInstance();
        // Null while the mod or its chat manager is not set up.
        return tc != null && tc.getChat() != null ? tc.getChat().getActiveChannel() : null;
    }

    private int getTextWidth() {
        // At least 20 pixels so a very narrow window still wraps. E.g. width 320 gives 312.
        return Math.max(20, getLocation().getWidth() - TEXT_X - RIGHT_MARGIN);
    }

    @Override
    public void onClosed() {
        // As the game's chat does: a closed chat is back at the newest line.
        scrollPos = 0;
        clearSelection();
    }
}
