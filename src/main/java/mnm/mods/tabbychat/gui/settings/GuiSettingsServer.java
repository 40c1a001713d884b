/*
 * Builds the server settings panel as rows of widgets bound to the general server settings:
 * feature toggles, pattern cycles and command fields, a comma-separated ignored-channels field,
 * and a button that opens the chat log folder. Each widget takes its starting value from a setting
 * and writes edits back through a setter callback. When no server settings are loaded, the panel
 * builds no widgets and render draws only a "no server" message. A failed folder open stores a
 * status string with an expiry time, and render keeps drawing it until that time passes.
 */
package mnm.mods.tabbychat.gui.settings;

import java.io.File;
import java.util.Arrays;

import mnm.mods.tabbychat.TabbyChat;
import mnm.mods.tabbychat.settings.GeneralServerSettings;
import mnm.mods.tabbychat.settings.ServerSettings;
import mnm.mods.tabbychat.util.ChannelPatterns;
import mnm.mods.tabbychat.util.MessagePatterns;
import mnm.mods.util.gui.config.SettingPanel;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class GuiSettingsServer extends SettingPanel<GeneralServerSettings> {

    /** Feedback message + expiry for the "Open Chat Folder" button. */
    private String chatFolderStatus = "";
    private long chatFolderStatusUntil = 0;

    /**
     * With no server settings loaded the panel value is null, which is the case buildWidgets and
     * render both check for.
     */
    public GuiSettingsServer() {
        super(TabbyChat.getInstance().serverSettings != null
                ? TabbyChat.getInstance().serverSettings.general : null);
    }

    @Override
    protected void buildWidgets() {
        // No server loaded: leave the panel empty so render shows the no-server message in its
        // place.
        if (value == null) return;
        GeneralServerSettings s = value;
        final int rowH = TcTheme.ROW_H;
        final int fieldH = 18;
        final int colGap = 12;

        // ---- Features: big toggles first ----
        section(Component.translatable("tabbychat.settings.server.features"));
        TcToggle channelsEnabled = new TcToggle(x, nextRowY(), width, rowH,
                Component.translatable("tabbychat.settings.server.channels"),
                s.channelsEnabled.get(), s.channelsEnabled::set);
        channelsEnabled.setDescription(Component.translatable("tabbychat.settings.server.channels.desc"));
        addRow(channelsEnabled);
        TcToggle pmEnabled = new TcToggle(x, nextRowY(), width, rowH,
                Component.translatable("tabbychat.settings.server.pms"),
                s.pmEnabled.get(), s.pmEnabled::set);
        pmEnabled.setDescription(Component.translatable("tabbychat.settings.server.pms.desc"));
        addRow(pmEnabled);
        TcToggle useDefault = new TcToggle(x, nextRowY(), width, rowH,
                Component.translatable("tabbychat.settings.server.usedefaulttab"),
                s.useDefaultTab.get(), s.useDefaultTab::set);
        useDefault.setDescription(Component.translatable("tabbychat.settings.server.usedefaulttab.desc"));
        addRow(useDefault);

        // ---- Detection / commands ----
        section(Component.translatable("tabbychat.settings.server.detection"));
        // Width of each of two columns split by colGap, shared by the two side-by-side rows below.
        final int colW = columnW(2, colGap);
        // Row 1: patterns side-by-side
        TcCycle<ChannelPatterns> chanPattern = new TcCycle<>(
                columnX(0, 2, colGap), nextRowY(), colW, rowH,
                Component.translatable("tabbychat.settings.server.channelpattern"),
                Arrays.asList(ChannelPatterns.values()), s.channelPattern.get(),
                p -> Component.literal(p.name().toLowerCase()),
                (cyc, v) -> s.channelPattern.set(v));
        chanPattern.setDescription(Component.translatable("tabbychat.settings.server.channelpattern.desc"));
        TcCycle<MessagePatterns> msgPattern = new TcCycle<>(
                columnX(1, 2, colGap), nextRowY(), colW, rowH,
                Component.translatable("tabbychat.settings.server.messagepattern"),
                Arrays.asList(MessagePatterns.values()), s.messegePattern.get(),
                p -> Component.literal(p.name().toLowerCase()),
                (cyc, v) -> s.messegePattern.set(v));
        msgPattern.setDescription(Component.translatable("tabbychat.settings.server.messagepattern.desc"));
        // Both cycles go on one row together rather than on two separate rows.
        addColumns(chanPattern, msgPattern);
        // Row 2: default channel + channel command side-by-side
        TcField defChan = new TcField(columnX(0, 2, colGap), nextRowY(), colW, fieldH,
                Component.translatable("tabbychat.settings.server.defaultchannel"))
                .text(s.defaultChannel.get(), s.defaultChannel::set);
        TcField chanCmd = new TcField(columnX(1, 2, colGap), nextRowY(), colW, fieldH,
                Component.translatable("tabbychat.settings.server.channelcommand"))
                .text(s.channelCommand.get(), s.channelCommand::set);
        chanCmd.setDescription(Component.translatable("tabbychat.settings.server.channelCommand.desc"));
        addColumns(defChan, chanCmd);
        // Full-width: message command
        TcField msgCmd = new TcField(x, nextRowY(), width, fieldH,
                Component.translatable("tabbychat.settings.server.messagecommand"))
                .text(s.messageCommand.get(), s.messageCommand::set);
        addRow(msgCmd);

        // ---- Filters ----
        section(Component.translatable("tabbychat.settings.server.filtersSection"));
        // The field shows the list joined with ", ", so a list of [a, b] reads "a, b".
        TcField ignored = new TcField(x, nextRowY(), width, fieldH,
                Component.translatable("tabbychat.settings.server.ignored"))
                .text(String.join(", ", s.ignoredChannels.get()), t -> {
                    // The setting's own list is cleared and refilled in place from the text split
                    // on commas, with each part trimmed and empty parts dropped, so "a, ,b,"
                    // becomes [a, b].
                    s.ignoredChannels.get().clear();
                    for (String p : t.split(",")) {
                        String tr = p.trim();
                        if (!tr.isEmpty()) s.ignoredChannels.get().add(tr);
                    }
                });
        ignored.setDescription(Component.translatable("tabbychat.settings.server.ignored.desc"));
        addRow(ignored);

        // ---- Tools: open chat folder in the OS file manager ----
        int btnW = 180;
        // The extra 4 pixels leave a gap between the filters row and the button.
        TcButton openFolder = new TcButton(x, nextRowY() + 4, btnW, rowH,
                Component.translatable("tabbychat.chat.openFolder"),
                TcButton.Style.SECONDARY, btn -> openChatFolder());
        openFolder.setDescription(Component.translatable("tabbychat.chat.openFolder.desc"));
        addRow(openFolder);
    }

    /** Opens the folder where chat-log files for this server are stored. */
    private void openChatFolder() {
        // Throwable is caught so any failure, including one from the platform open call, is logged
        // and shown as a status message instead of leaving the button callback.
        try {
            ServerSettings ss = TabbyChat.getInstance().serverSettings;
            File chatDir;
            // Uses the folder that holds the settings file only when both the settings and their
            // file are present.
            if (ss != null && ss.getFile() != null) {
                // `chat/` next to the server settings file.
                chatDir = new File(ss.getFile().getParentFile(), "chat");
            } else {
                // Fallback: use the generic `chat/` at TabbyChat root.
                chatDir = new File(TabbyChat.getInstance().getDataFolder(), "chat");
            }
            // Creates the folder when it is missing, so the file manager is handed a directory
            // that exists.
            if (!chatDir.isDirectory()) chatDir.mkdirs();
            Util.getPlatform().openFile(chatDir);
        } catch (Throwable t) {
            TabbyChat.getLogger().warn("Failed to open chat folder", t);
            flashChatFolderStatus(Component.translatable("tabbychat.chat.openFolderFailed").getString());
        }
    }

    /**
     * The message stays up for 4000 ms from now; render compares the clock against the stored
     * expiry.
     */
    private void flashChatFolderStatus(String msg) {
        chatFolderStatus = msg;
        chatFolderStatusUntil = System.currentTimeMillis() + 4000L;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        // Drawn after super.render at the panel's top-left corner; nothing else is drawn while no
        // server is loaded.
        if (value == null) {
            graphics.drawString(Minecraft.getInstance().font,
                    Component.translatable("tabbychat.settings.server.noserver"), x, y, TcTheme.TEXT_PRIMARY, true);
            return;
        }
        // Status text after a failed Open Chat Folder attempt.
        if (!chatFolderStatus.isEmpty() && System.currentTimeMillis() < chatFolderStatusUntil) {
            graphics.drawString(Minecraft.getInstance().font, chatFolderStatus,
                    x + 200, y, TcTheme.TEXT_ACCENT, true);
        }
    }
}
