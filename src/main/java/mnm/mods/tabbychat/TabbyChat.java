package mnm.mods.tabbychat;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import mnm.mods.tabbychat.api.Channel;
import mnm.mods.tabbychat.api.TabbyAPI;
import mnm.mods.tabbychat.api.filters.Filter;
import mnm.mods.tabbychat.api.filters.FilterEvent;
import mnm.mods.tabbychat.api.filters.FilterSettings;
import mnm.mods.tabbychat.extra.ChannelSidecarWriter;
import mnm.mods.tabbychat.extra.ChatFolderWatcher;
import mnm.mods.tabbychat.extra.SoundNotifier;
import mnm.mods.tabbychat.extra.filters.ChannelFilter;
import mnm.mods.tabbychat.extra.filters.MessageFilter;
import mnm.mods.tabbychat.extra.filters.UserFilter;
import mnm.mods.tabbychat.gui.ChatBox;
import mnm.mods.tabbychat.gui.GuiChatScreen;
import mnm.mods.tabbychat.gui.TextBox;
import mnm.mods.tabbychat.gui.settings.GuiSettingsScreen;
import mnm.mods.tabbychat.settings.GeneralServerSettings;
import mnm.mods.tabbychat.settings.ServerSettings;
import mnm.mods.tabbychat.settings.TabbySettings;
import mnm.mods.tabbychat.util.ChatTextUtils;
import mnm.mods.util.gui.config.SettingPanel;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;

/**
 * The mod: its settings, the chat's channels, the routing of received messages into channels,
 * sending through the shown channel, and the per-server lifecycle.
 */
public class TabbyChat extends TabbyAPI {

    private static final Logger LOGGER = LoggerFactory.getLogger("TabbyChat");
    private static final DateTimeFormatter LOG_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private static TabbyChat instance;

    public TabbySettings settings;
    /** The joined server's settings; null while no server is joined. */
    @Nullable
    public ServerSettings serverSettings;

    private final File dataFolder;
    private final ChatManager chat;
    // The mod's own filters, run before the server's user filters.
    private final ChannelFilter channelFilter = new ChannelFilter();
    private final MessageFilter messageFilter = new MessageFilter();
    @Nullable
    private ChatFolderWatcher watcher;
    /**
     * One id per received message, shared by every channel's copy of it.
     */
    private int nextMessageId;

    public TabbyChat(File configDir) {
        // The instance and its settings must exist before anything loads ChatMessage, whose
        // static initialiser reads them.
        instance = this;
        this.dataFolder = new File(configDir, "tabbychat");
        this.settings = TabbySettings.load(configDir);
        this.chat = new ChatManager();
    }

    /** Null until the bootstrap has built the mod. */
    public static TabbyChat getInstance() {
        return instance;
    }

    public static Logger getLogger() {
        return LOGGER;
    }

    @Override
    public ChatManager getChat() {
        return chat;
    }

    /** {@code <config>/tabbychat}: tabbychat.json, the sounds folder and one folder per server. */
    public File getDataFolder() {
        return dataFolder;
    }

    public void init() {
        // Nothing to set up before the game's window exists: the constructor loaded the settings.
    }

    public void postInit() {
        new ChatBox(Minecraft.getInstance()).install();
    }

    public boolean isChatOpen() {
        return Minecraft.getInstance().screen instanceof GuiChatScreen;
    }

    public void openSettings(@Nullable SettingPanel<?> panel) {
        Minecraft.getInstance().setScreen(new GuiSettingsScreen(panel));
    }

    // ---- Per-server lifecycle ----------------------------------------------

    public void onJoin(@Nullable InetSocketAddress address) {
        // A join without a leave first saves the previous server and resets the channels.
        if (serverSettings != null) {
            onLeave();
        }
        serverSettings = ServerSettings.load(dataFolder, address);
        chat.load(serverSettings.channels.get());
        ChannelSidecarWriter.writeAll();
        watcher = new ChatFolderWatcher(chatFolder(serverSettings));
        watcher.start();
    }

    public void onLeave() {
        if (watcher != null) {
            watcher.stop();
            watcher = null;
        }
        if (serverSettings != null) {
            // Saved while serverSettings is still set, since the reset below needs it null.
            serverSettings.save(dataFolder);
        }
        // Cleared before the reset, so the reset does not empty the saved channel list.
        serverSettings = null;
        chat.reset();
    }

    /** The {@code chat/} folder beside the server's settings file: channel files and chat logs. */
    private static File chatFolder(ServerSettings server) {
        return new File(server.getFile().getParentFile(), "chat");
    }

    // ---- Receiving -----------------------------------------------------------

    /**
     * Routes one message from the server: the channel filter, the PM filter, then the server's
     * user filters pick the channels; a message no filter routes goes to the default channel.
     */
    public void onChatReceived(Component message) {
        String formatted = message.getString();
        String plain = ChatFormatting.stripFormatting(formatted);
        // Read once, so the whole message uses one server's settings. While it is null, no filter
        // runs.
        ServerSettings server = serverSettings;

        Set<Channel> targets = new LinkedHashSet<>();
        Set<Channel> pinged = new HashSet<>();
        Set<String> sounds = new LinkedHashSet<>();
        Set<Channel> tagged = Set.of();
        int tagStart = -1, tagEnd = -1;
        Component shown = message;
        boolean remove = false;

        for (Filter filter : activeFilters(server)) {
            // Only a user filter with raw off sees formatting codes. The mod's own filters always
            // match plain text.
            boolean matchFormatted = filter instanceof UserFilter uf && !uf.getSettings().isRaw();
            String text = matchFormatted ? formatted : plain;
            Matcher m = filter.getPattern().matcher(text);
            if (!m.find()) continue;
            // An ignored tag counts as no match. server is never null here, because activeFilters
            // returns none without one.
            if (filter == channelFilter && isIgnored(m.group(), server.general)) continue;

            // Each filter gets a fresh set, so its own channels are known for tagging and pinging.
            FilterEvent event = new FilterEvent(m, new LinkedHashSet<>());
            // Positions are taken before action(), which is handed the same matcher.
            int start = m.start(), end = m.end();
            filter.action(event);
            targets.addAll(event.channels);

            if (filter == channelFilter) {
                tagged = event.channels;
                tagStart = start;
                tagEnd = end;
            } else if (filter instanceof UserFilter uf) {
                FilterSettings fs = uf.getSettings();
                // One removing filter is enough to hide the message everywhere.
                remove |= fs.isRemove();
                Integer color = fs.getHighlightColor();
                if (color != null) {
                    // Highlights stack: each filter colours the text earlier filters already
                    // coloured.
                    shown = highlightAll(shown, m, start, end, formatted, matchFormatted, color);
                }
                boolean sound = fs.isSoundNotification() && fs.getSoundName().isPresent();
                if (sound) {
                    sounds.add(fs.getSoundName().get());
                }
                if (color != null || sound) {
                    // A filter that routes nowhere pings the default channel, where the message shows.
                    pinged.addAll(event.channels.isEmpty() ? Set.of(ChatChannel.DEFAULT_CHANNEL) : event.channels);
                }
            }
        }
        // A removed message is not stored, logged, marked unread or sounded.
        if (remove) return;

        Set<Channel> destinations = new LinkedHashSet<>();
        // The default tab gets the message when nothing routed it, when no server is joined, or
        // when useDefaultTab is on.
        if (targets.isEmpty() || server == null || server.general.useDefaultTab.get()) {
            destinations.add(ChatChannel.DEFAULT_CHANNEL);
        }
        destinations.addAll(targets);

        int ticks = Minecraft.getInstance().gui.getGuiTicks();
        int id = nextMessageId++;
        ChatMessage full = new ChatMessage(ticks, shown, id, true);
        ChatMessage inTagChannel = full;
        // The tag says which channel the message is from, which its own tab already shows.
        if (tagStart >= 0 && settings.advanced.hideTag.get()) {
            while (tagEnd < plain.length() && plain.charAt(tagEnd) == ' ') tagEnd++;
            // The tag was matched in plain text, so tagStart and tagEnd are plain positions. For
            // example, "[G] hi" cuts 0..4, leaving "hi".
            inTagChannel = new ChatMessage(ticks, ChatTextUtils.cut(shown, tagStart, tagEnd), id, true);
        }

        for (Channel ch : destinations) {
            // Only channels the channel filter picked get the tag-cut copy. The default tab and
            // user-filter channels get the full text.
            ChatMessage msg = tagged.contains(ch) ? inTagChannel : full;
            if (ch instanceof ChatChannel cc) {
                cc.addMessage(msg);
                // The shown channel is never marked unread.
                if (ch != chat.getActiveChannel()) {
                    cc.markUnread(pinged.contains(ch));
                }
                // Sounds gather in a set, so each sound plays at most once per message.
                if (cc.getNotifySound() != null) {
                    sounds.add(cc.getNotifySound());
                }
            }
            // A split log gets one line per channel, with that channel's text. A single log gets
            // one line per message, with the full text.
            if (settings.general.logChat.get() && settings.general.splitLog.get()) {
                log(server, logName(ch), msg.getMessage());
            }
        }
        if (settings.general.logChat.get() && !settings.general.splitLog.get()) {
            log(server, "chat.log", full.getMessage());
        }
        for (String sound : sounds) {
            SoundNotifier.play(sound);
        }
    }

    /** The filters in the order they run; none without a server. */
    private List<Filter> activeFilters(@Nullable ServerSettings server) {
        List<Filter> filters = new ArrayList<>();
        if (server == null) return filters;
        if (server.general.channelsEnabled.get()) filters.add(channelFilter);
        if (server.general.pmEnabled.get()) filters.add(messageFilter);
        for (UserFilter f : server.filters.get()) {
            // An empty pattern would match every message.
            if (!f.getSettings().isExpired() && !f.getPatternString().isEmpty()) filters.add(f);
        }
        return filters;
    }

    private static boolean isIgnored(String tag, GeneralServerSettings general) {
        // Brackets and angle brackets are dropped and case is ignored, so "[Trade]" matches an
        // ignored "trade".
        String name = tag.replaceAll("[\\[\\]<>]", "").trim();
        for (String ignored : general.ignoredChannels.get()) {
            if (ignored.equalsIgnoreCase(name)) return true;
        }
        return false;
    }

    /**
     * Colours every match of the filter. Matches found in the formatted text are moved to plain
     * text positions, which is what the highlighting counts in.
     */
    private static Component highlightAll(Component text, Matcher m, int start, int end,
            String formatted, boolean inFormatted, int color) {
        do {
            // For example, in "§cHi Bob" the match "Bob" at 5..8 maps to plain 3..6.
            int s = inFormatted ? plainIndex(formatted, start) : start;
            int e = inFormatted ? plainIndex(formatted, end) : end;
            // A match made only of formatting codes maps to an empty range and is not coloured.
            if (e > s) text = ChatTextUtils.highlight(text, s, e, color);
            // An empty match would find itself again.
            if (end == start) break;
            // The first match came from the caller. This continues after the current one.
            if (!m.find()) break;
            start = m.start();
            end = m.end();
        } while (true);
        return text;
    }

    /** The number of drawn characters before {@code index}; a formatting code is two that are not drawn. */
    private static int plainIndex(String formatted, int index) {
        int plain = 0;
        for (int i = 0; i < index && i < formatted.length(); i++) {
            if (formatted.charAt(i) == '\u00a7') {
                // Skips the code character and the one after it. For example, index 3 in "§aB"
                // gives 1.
                i++;
            } else {
                plain++;
            }
        }
        return plain;
    }

    // ---- Chat log ------------------------------------------------------------

    /** The channel's log file: the name its channel file has, with {@code .log}. */
    private static String logName(Channel ch) {
        // A fixed name, rather than one built from the default channel's name.
        if (ch == ChatChannel.DEFAULT_CHANNEL) return "__default.log";
        // Characters outside letters, digits, _ and - become _, so "a.b" gives "a_b.log". "@"
        // keeps a PM apart from a channel of the same name.
        return (ch.isPm() ? "@" : "") + ch.getName().replaceAll("[^A-Za-z0-9_-]", "_") + ".log";
    }

    /**
     * Appends a line to a log file in the server's chat folder. The {@code .log} extension keeps
     * the channel-file writer and the folder watcher, which look only at {@code .json}, away from it.
     */
    private static void log(@Nullable ServerSettings server, String fileName, Component text) {
        // With no server or no settings file, nothing is logged.
        if (server == null || server.getFile() == null) return;
        File dir = chatFolder(server);
        String line = "[" + LocalDateTime.now().format(LOG_TIME) + "] "
                + ChatFormatting.stripFormatting(text.getString()) + "\n";
        try {
            Files.createDirectories(dir.toPath());
            Files.writeString(new File(dir, fileName).toPath(), line, StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            // A failed write is only logged, and the message is still delivered.
            LOGGER.warn("Could not write chat log {}: {}", fileName, e.getMessage());
        }
    }

    // ---- Sending -------------------------------------------------------------

    /**
     * Sends what the user typed: a command as one command cut to the game's length, anything else
     * through the shown channel, in pieces that fit the game's length with the channel's prefix or
     * command in front.
     */
    public void sendChat(String text) {
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        if (connection == null || text.isBlank()) return;
        if (text.startsWith("/")) {
            // The typed text, slash included, is cut to VANILLA_LIMIT characters, and then the
            // slash is dropped.
            connection.sendCommand(text.substring(1, Math.min(text.length(), TextBox.VANILLA_LIMIT)));
            return;
        }
        // Every branch of throughChannel ends with the text, so what it puts in front is its head.
        String head = throughChannel(chat.getActiveChannel(), "");
        // The room is at least 1, so the loop always advances. For example, a 10-character head
        // leaves VANILLA_LIMIT - 10 characters per piece.
        int room = Math.max(1, TextBox.VANILLA_LIMIT - head.length());
        for (int i = 0; i < text.length(); i += room) {
            String out = head + text.substring(i, Math.min(text.length(), i + room));
            // A head that is a command makes every piece a command sent without its slash.
            if (out.startsWith("/")) {
                connection.sendCommand(out.substring(1));
            } else {
                connection.sendChat(out);
            }
        }
    }

    private String throughChannel(Channel ch, String text) {
        String body = ch.isPrefixHidden() ? text : ch.getPrefix() + text;
        GeneralServerSettings general = serverSettings != null ? serverSettings.general : null;
        // The order decides which wins: the server's PM command, then the channel's own command,
        // then the server's channel command with a name, then the plain body.
        if (ch.isPm() && general != null && !general.messageCommand.get().isBlank()) {
            return general.messageCommand.get() + " " + ch.getName() + " " + body;
        }
        if (!ch.getCommand().isBlank()) {
            return ch.getCommand() + " " + body;
        }
        if (!ch.isPm() && general != null && !general.channelCommand.get().isBlank()) {
            // The default tab talks in the server's default channel, when one is named.
            String name = ch == ChatChannel.DEFAULT_CHANNEL ? general.defaultChannel.get() : ch.getName();
            // A blank name falls through to sending the body alone.
            if (!name.isBlank()) return general.channelCommand.get() + " " + name + " " + body;
        }
        return body;
    }
}
