package mnm.mods.tabbychat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mnm.mods.tabbychat.api.Channel;
import mnm.mods.tabbychat.api.ChannelStatus;
import mnm.mods.tabbychat.settings.ServerSettings;

/**
 * The channels the chat window shows as tabs, in tab order, and which one is shown. The default
 * channel is always the first and is never removed.
 *
 * <p>While a server is joined, every change to the channel list is copied into the server's
 * settings and saved, so the channel files and the next join see it.</p>
 */
public class ChatManager {

    private final List<Channel> channels = new ArrayList<>();
    /**
     * A view, not a copy: it follows every later change to the list.
     */
    private final List<Channel> channelsView = Collections.unmodifiableList(channels);
    private Channel active = ChatChannel.DEFAULT_CHANNEL;

    public ChatManager() {
        channels.add(ChatChannel.DEFAULT_CHANNEL);
        ChatChannel.DEFAULT_CHANNEL.setStatus(ChannelStatus.ACTIVE);
    }

    /** The live channel list in tab order; read-only, change it through this class. */
    public List<Channel> getChannels() {
        return channelsView;
    }

    public Channel getActiveChannel() {
        return active;
    }

    /** The previous channel goes back to idle; the new one is shown and its unread count cleared. */
    public void setActiveChannel(Channel channel) {
        // The shown channel may be passed again. It then keeps ACTIVE, and its unread count is
        // cleared once more.
        if (active != channel && active.getStatus() == ChannelStatus.ACTIVE) {
            active.setStatus(null);
        }
        active = channel;
        channel.setStatus(ChannelStatus.ACTIVE);
    }

    /** Returns the channel with that name and kind, creating it (and its tab) when there is none. */
    public Channel getChannel(String name, boolean pm) {
        Channel found = find(name, pm);
        if (found == null) {
            found = new ChatChannel(name, pm);
            addChannel(found);
        }
        return found;
    }

    /** Adds a channel as the last tab; a channel already present stays where it is. */
    public void addChannel(Channel channel) {
        // Adding a channel that is already listed changes nothing and saves nothing.
        if (channels.contains(channel)) return;
        channels.add(channel);
        changed();
    }

    public void removeChannel(Channel channel) {
        // Removing a channel that is not listed changes nothing and saves nothing.
        if (channel == ChatChannel.DEFAULT_CHANNEL || !channels.remove(channel)) return;
        if (channel == active) {
            setActiveChannel(ChatChannel.DEFAULT_CHANNEL);
        }
        changed();
    }

    /** Moves a channel to a tab index; nothing moves before the default channel. */
    public void moveChannelTo(Channel channel, int index) {
        if (channel == ChatChannel.DEFAULT_CHANNEL || !channels.remove(channel)) return;
        // Clamped after the remove, so index 0 lands at 1 and an index past the end appends. For
        // example, with 4 tabs, index 10 becomes 3, the last tab.
        channels.add(Math.max(1, Math.min(index, channels.size())), channel);
        changed();
    }

    private Channel find(String name, boolean pm) {
        // Matched by name, so a saved default channel merges into the one shared object.
        if (!pm && name.equals(ChatChannel.DEFAULT_CHANNEL.getName())) {
            return ChatChannel.DEFAULT_CHANNEL;
        }
        for (Channel ch : channels) {
            if (ch.isPm() == pm && ch.getName().equals(name)) return ch;
        }
        return null;
    }

    /**
     * Replaces the channels with a server's saved ones. The saved default channel is a copy made by
     * Gson; its settings move onto the one default channel object.
     */
    void load(List<ChatChannel> saved) {
        // onJoin passes the server's own saved list, which copyToServerSettings clears and
        // refills.
        List<ChatChannel> copy = new ArrayList<>(saved);
        clearChannels();
        for (ChatChannel ch : copy) {
            // An entry without a name (a hand-edited file) cannot be matched to anything.
            if (ch == null || ch.getName() == null) continue;
            Channel existing = find(ch.getName(), ch.isPm());
            if (existing == ChatChannel.DEFAULT_CHANNEL) {
                ChatChannel.DEFAULT_CHANNEL.copySettings(ch);
            } else if (existing == null) {
                channels.add(ch);
            }
        }
        // The saved list now holds the shared default object in place of Gson's copy, with no
        // duplicates.
        copyToServerSettings();
    }

    /** Back to the default channel alone, with default settings, shown. */
    void reset() {
        ChatChannel.DEFAULT_CHANNEL.copySettings(new ChatChannel("*", false));
        clearChannels();
        copyToServerSettings();
    }

    private void clearChannels() {
        // Dropped channels keep no stale status. The default channel is set ACTIVE below.
        for (Channel ch : channels) {
            if (ch != ChatChannel.DEFAULT_CHANNEL) ch.setStatus(null);
        }
        channels.clear();
        channels.add(ChatChannel.DEFAULT_CHANNEL);
        active = ChatChannel.DEFAULT_CHANNEL;
        ChatChannel.DEFAULT_CHANNEL.setStatus(ChannelStatus.ACTIVE);
    }

    private void changed() {
        // The list is copied first, so the saved file has the current tabs.
        copyToServerSettings();
        TabbyChat tc = TabbyChat.getInstance();
        if (tc != null && tc.serverSettings != null) {
            tc.serverSettings.save(tc.getDataFolder());
        }
    }

    private void copyToServerSettings() {
        TabbyChat tc = TabbyChat.getInstance();
        ServerSettings ss = tc != null ? tc.serverSettings : null;
        // With no server joined there is nothing to keep in step. This is why onLeave clears
        // serverSettings before reset().
        if (ss == null) return;
        List<ChatChannel> saved = ss.channels.get();
        saved.clear();
        for (Channel ch : channels) {
            // Only ChatChannel can be saved. Other Channel kinds show as tabs but are not kept.
            if (ch instanceof ChatChannel cc) saved.add(cc);
        }
    }
}
