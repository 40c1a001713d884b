/*
 * Wraps one chat component with its id, counter and optional creation date, and adds cached
 * timestamp rendering and width-wrapped line fragments. getMessageWithOptionalTimestamp puts a
 * colored timestamp before the text when the message has a date and timestamps are enabled, and
 * getVisualOrderText and getCachedSplitMessages cache results built from it. Both caches depend on
 * shared static state: refreshSharedKey replaces the settings key string and bumps a generation
 * counter when a timestamp setting changes, so every instance's cache is stale on its next use.
 * Split fragments point back to the message they came from.
 */
package mnm.mods.tabbychat;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import mnm.mods.tabbychat.api.Message;
import mnm.mods.tabbychat.settings.GeneralSettings;
import mnm.mods.tabbychat.util.ChatTextUtils;
import mnm.mods.tabbychat.util.TimeStamps;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;
import net.minecraft.util.FormattedCharSequence;

public class ChatMessage implements Message {

    @Expose
    private Component message;
    @Expose
    private int id;
    private transient int counter;
    @Expose
    private Date date;
    private transient FormattedCharSequence cachedVisual;
    private transient String cachedVisualKey;
    // Per-(message, contentWidth) cache of the word-wrapped split messages
    // computed by getCachedSplitMessages. Invalidated when width or general settings change.
    private transient int cachedSplitWidth = -1;
    private transient List<Message> cachedSplitMessages;
    private transient int cachedSplitGen = -1;
    /**
     * Raising this makes every instance's split cache stale at once, without visiting each
     * instance.
     */
    private static int splitCacheGeneration = 0;
    // For split messages, points to the original (un-split) ChatMessage that
    // produced this fragment.
    private transient Message sourceMessage;
    // Rebuilt whenever any setting that affects a message's rendered output
    // (timestamp toggle/style/color) is changed. Cache lookups compare this
    // reference instead of allocating a fresh signature key each frame.
    private static String sharedSettingsKey = buildSettingsKey();
    /**
     * Setting values from the last refreshSharedKey call, compared by identity to detect a change.
     */
    private static Object lastTsChat, lastTsStyle, lastTsColor;

    public static void invalidateAllSplitCaches() {
        splitCacheGeneration++;
    }

    /**
     * Returns the cached list only when width and generation both match. The fragments are added
     * in reverse, so the last wrapped line comes first. Each fragment is built with isNew false,
     * so it has no date and renders its text as split, without adding a second timestamp.
     */
    public List<Message> getCachedSplitMessages(int width) {
        if (cachedSplitMessages != null && cachedSplitWidth == width
                && cachedSplitGen == splitCacheGeneration) {
            return cachedSplitMessages;
        }
        List<Component> components = ChatTextUtils.split(getMessageWithOptionalTimestamp(), width);
        List<Message> wrapped = new ArrayList<>(components.size());
        for (int i = components.size() - 1; i >= 0; i--) {
            ChatMessage line = new ChatMessage(counter, components.get(i), id, false);
            line.sourceMessage = this;
            wrapped.add(line);
        }
        cachedSplitMessages = wrapped;
        cachedSplitWidth = width;
        cachedSplitGen = splitCacheGeneration;
        return wrapped;
    }

    /**
     * Clears only this instance's cache. The shared generation is left as it is.
     */
    public void invalidateSplitCache() {
        cachedSplitMessages = null;
        cachedSplitWidth = -1;
    }

    public Message getSourceMessage() {
        return sourceMessage != null ? sourceMessage : this;
    }

    public static void refreshSharedKey() {
        GeneralSettings s = TabbyChat.getInstance().settings.general;
        Object chat = s.timestampChat.get();
        Object style = s.timestampStyle.get();
        Object color = s.timestampColor.get();
        // With no change, the key object stays the same, so visual caches keyed by reference stay
        // valid.
        if (chat == lastTsChat && style == lastTsStyle && color == lastTsColor) return;
        lastTsChat = chat;
        lastTsStyle = style;
        lastTsColor = color;
        // A new String object is always created here, so reference checks in getVisualOrderText
        // fail even if the content is equal.
        sharedSettingsKey = buildSettingsKey();
        invalidateAllSplitCaches();
    }

    /**
     * The NUL separators keep the three values distinct when joined. This runs at class
     * initialization, so the TabbyChat instance and its settings must exist before the class is
     * first used.
     */
    private static String buildSettingsKey() {
        GeneralSettings s = TabbyChat.getInstance().settings.general;
        return String.valueOf(s.timestampChat.get())
                + '\0'
                + String.valueOf(s.timestampStyle.get())
                + '\0'
                + String.valueOf(s.timestampColor.get());
    }

    public ChatMessage(int updatedCounter, Component chat, int id, boolean isNew) {
        this.message = chat;
        this.id = id;
        this.counter = updatedCounter;
        // Only new messages get a date, and messages without one never show a timestamp.
        if (isNew) {
            this.date = Calendar.getInstance().getTime();
        }
    }

    @Override
    public Component getMessage() {
        return this.message;
    }

    @Override
    public Component getMessageWithOptionalTimestamp() {
        GeneralSettings settings = TabbyChat.getInstance().settings.general;
        if (this.date != null && settings.timestampChat.get()) {
            TimeStamps stamp = settings.timestampStyle.get();
            // Coerce null to white and mask to 24-bit RGB.
            Integer rgb = settings.timestampColor.get();
            // For example, 0x80FF0000 becomes 0xFF0000 once the alpha byte is masked off.
            final int color = (rgb == null ? 0xFFFFFF : rgb) & 0xFFFFFF;
            Component tsComp = Component.literal(stamp.format(this.date) + " ")
                    .withStyle(s -> s.withColor(TextColor.fromRgb(color)));

            return Component.empty()
                    .append(tsComp)
                    .append(this.getMessage());
        }
        return this.getMessage();
    }

    @Override
    public FormattedCharSequence getVisualOrderText() {
        // Skip the timestamp formatting when there is no date.
        if (this.date == null) {
            if (cachedVisual == null) {
                cachedVisual = this.getMessage().getVisualOrderText();
            }
            return cachedVisual;
        }
        // Reuse a shared reference for the cache key (set by refreshSharedKey
        // when a timestamp setting changes) instead of allocating a new key string
        // every frame.
        String key = ChatMessage.sharedSettingsKey;
        if (cachedVisual == null || cachedVisualKey != key) {
            cachedVisualKey = key;
            cachedVisual = getMessageWithOptionalTimestamp().getVisualOrderText();
        }
        return cachedVisual;
    }

    @Override
    public int getCounter() {
        return this.counter;
    }

    @Override
    public int getID() {
        return id;
    }

    @Override
    public Date getDate() {
        return date;
    }

}
