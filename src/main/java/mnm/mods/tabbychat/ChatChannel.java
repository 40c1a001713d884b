package mnm.mods.tabbychat;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import mnm.mods.tabbychat.api.Channel;
import mnm.mods.tabbychat.api.ChannelStatus;

/**
 * A channel with its own settings, saved with the server's settings by Gson, and its messages,
 * status and unread count, which live only as long as the game runs.
 */
public class ChatChannel implements Channel {

    /** The channel every message without another place goes to. Always the first tab. */
    public static final ChatChannel DEFAULT_CHANNEL = new ChatChannel("*", false);

    private String name;
    private boolean pm;
    @Nullable
    private String alias;
    private String prefix = "";
    private boolean prefixHidden;
    private String command = "";
    // The overrides below are null while the channel follows the global setting.
    @Nullable
    private Boolean flashOnUnread;
    @Nullable
    private Integer tabColor;
    @Nullable
    private Integer historyLimit;
    @Nullable
    private String notifySound;
    @Nullable
    private Integer keyBind;
    @Nullable
    private Integer keyBindMods;

    /** Newest first. */
    private transient List<ChatMessage> messages = new ArrayList<>();
    @Nullable
    private transient ChannelStatus status;
    private transient int unread;

    /** For Gson, so the transient fields get their initial values. */
    private ChatChannel() {
    }

    /**
     * Channels are matched by name and PM flag together. The same name can therefore exist once as
     * a channel and once as a PM.
     */
    public ChatChannel(String name, boolean pm) {
        this.name = name;
        this.pm = pm;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isPm() {
        return pm;
    }

    @Override
    public String getAlias() {
        // An empty alias counts as none, just like null, so the tab shows the channel's name.
        return alias == null || alias.isEmpty() ? name : alias;
    }

    @Override
    public void setAlias(String alias) {
        this.alias = alias;
    }

    @Override
    public String getPrefix() {
        // The field is null after setPrefix(null) or a saved null; callers always get a string, at
        // worst empty.
        return prefix == null ? "" : prefix;
    }

    @Override
    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public boolean isPrefixHidden() {
        return prefixHidden;
    }

    @Override
    public void setPrefixHidden(boolean prefixHidden) {
        this.prefixHidden = prefixHidden;
    }

    @Override
    public String getCommand() {
        // Same rule as the prefix: callers always get a string, so isBlank() checks need no null
        // check.
        return command == null ? "" : command;
    }

    @Override
    public void setCommand(String command) {
        this.command = command;
    }

    @Nullable
    @Override
    public ChannelStatus getStatus() {
        return status;
    }

    @Override
    public void setStatus(@Nullable ChannelStatus status) {
        this.status = status;
        // Showing the channel is reading it.
        if (status == ChannelStatus.ACTIVE) {
            unread = 0;
        }
    }

    public int getUnreadCount() {
        return unread;
    }

    /** Null: the global unread-flashing setting applies. */
    @Nullable
    public Boolean getFlashOnUnread() {
        return flashOnUnread;
    }

    public void setFlashOnUnread(@Nullable Boolean flashOnUnread) {
        this.flashOnUnread = flashOnUnread;
    }

    /** RGB of the tab; null for the theme's colour. */
    @Nullable
    public Integer getTabColor() {
        return tabColor;
    }

    public void setTabColor(@Nullable Integer tabColor) {
        this.tabColor = tabColor;
    }

    /** Null: the global history length applies. */
    @Nullable
    public Integer getHistoryLimit() {
        return historyLimit;
    }

    public void setHistoryLimit(@Nullable Integer historyLimit) {
        this.historyLimit = historyLimit;
    }

    @Nullable
    public String getNotifySound() {
        return notifySound;
    }

    public void setNotifySound(@Nullable String notifySound) {
        this.notifySound = notifySound;
    }

    @Nullable
    public Integer getKeyBind() {
        return keyBind;
    }

    public void setKeyBind(@Nullable Integer keyBind) {
        this.keyBind = keyBind;
    }

    @Nullable
    public Integer getKeyBindMods() {
        return keyBindMods;
    }

    public void setKeyBindMods(@Nullable Integer keyBindMods) {
        this.keyBindMods = keyBindMods;
    }

    /** The live list, newest first. */
    public List<ChatMessage> getMessages() {
        return messages;
    }

    /** Adds a message at the front and drops the oldest ones beyond the history limit. */
    public void addMessage(ChatMessage message) {
        messages.add(0, message);
        // The channel's own limit overrides the global one, even when it is smaller.
        int limit = historyLimit != null ? historyLimit : globalHistoryLength();
        // A limit of zero or below still keeps the message just added. For example, a limit of 0
        // keeps 1 message.
        while (messages.size() > Math.max(limit, 1)) {
            // Newest first means the oldest message is at the tail. Removing from the end also
            // shifts nothing in the ArrayList.
            messages.remove(messages.size() - 1);
        }
    }

    private static int globalHistoryLength() {
        TabbyChat tc = TabbyChat.getInstance();
        Integer len = tc != null && tc.settings != null ? tc.settings.advanced.historyLen.get() : null;
        // Falls back to 100 while the mod or its settings are not built yet, or the setting holds
        // null.
        return len != null ? len : 100;
    }

    /** Counts a message that arrived while another channel was shown. */
    void markUnread(boolean ping) {
        // The count only grows here. Only setStatus(ACTIVE) clears it.
        unread++;
        // A ping outranks plain unread until the channel is shown.
        if (ping) {
            status = ChannelStatus.PINGED;
        } else if (status != ChannelStatus.PINGED) {
            status = ChannelStatus.UNREAD;
        }
    }

    /** Takes over another channel's settings (not its name, messages or state). */
    void copySettings(ChatChannel from) {
        // Keep this in step with the saved fields above. A field left out here is lost when a
        // server's default channel loads, and it is not reset by reset().
        alias = from.alias;
        prefix = from.prefix;
        prefixHidden = from.prefixHidden;
        command = from.command;
        flashOnUnread = from.flashOnUnread;
        tabColor = from.tabColor;
        historyLimit = from.historyLimit;
        notifySound = from.notifySound;
        keyBind = from.keyBind;
        keyBindMods = from.keyBindMods;
    }
}
