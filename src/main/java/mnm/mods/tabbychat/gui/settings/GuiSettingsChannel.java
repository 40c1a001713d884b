/*
 * Builds the editor for one channel. Its rows read values from the channel and write user edits
 * back through setters or callbacks. Identity rows apply to any Channel. Appearance and behavior
 * rows appear only when the channel is a ChatChannel. The filter and remove sections are skipped
 * for the default channel. Tab color and keybind changes are saved to serverSettings only when
 * that object is loaded. Opening filters works only when the panel is hosted in GuiSettingsScreen.
 * Removing a channel also returns the user to the channel list when the panel sits inside that
 * screen.
 */
package mnm.mods.tabbychat.gui.settings;

import java.util.Arrays;

import mnm.mods.tabbychat.ChatChannel;
import mnm.mods.tabbychat.TabbyChat;
import mnm.mods.tabbychat.api.Channel;
import mnm.mods.tabbychat.extra.SoundNotifier;
import mnm.mods.util.gui.config.SettingPanel;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Channel editor panel. Every channel gets alias / prefix / prefix-hidden
 * controls. A {@link ChatChannel} additionally gets an appearance section
 * (unread flash, tab color) and a behavior section (history limit, notify
 * sound with a test button, keybind, and — except for the default channel —
 * a command field).
 *
 * <p>Channels other than {@link ChatChannel#DEFAULT_CHANNEL} also get a
 * Filters button, which opens {@link GuiChannelFilters} as a sub-panel, and a
 * Remove button. After removal the settings screen returns to the channel
 * list via {@link GuiSettingsScreen#popOrOpen}; outside the settings screen
 * the current screen is closed.
 */
public class GuiSettingsChannel extends SettingPanel<Channel> {

    /**
     * The channel becomes the panel value, which buildWidgets reads back through the value field.
     */
    public GuiSettingsChannel(Channel channel) {
        super(channel);
    }

    @Override
    protected void buildWidgets() {
        Channel ch = value;
        final int rowH = TcTheme.ROW_H;
        final int fieldH = 18;

        // ---- Alias / Prefix row (2-col) ----
        section(Component.translatable("tabbychat.settings.channel.identitySection"));
        final int colGap = 12;
        // columnW(2, colGap) gives the width of one of two columns separated by a 12-pixel gap;
        // the alias and prefix fields each take one.
        int colW = columnW(2, colGap);

        // text() receives the channel's current alias and ch::setAlias as the write-back callback,
        // so edits go straight to the channel.
        TcField alias = new TcField(columnX(0, 2, colGap), nextRowY(), colW, fieldH,
                Component.translatable("tabbychat.settings.channel.alias"))
                .text(ch.getAlias(), ch::setAlias);
        alias.setDescription(Component.translatable("tabbychat.settings.channel.alias.desc"));

        TcField prefix = new TcField(columnX(1, 2, colGap), nextRowY(), colW, fieldH,
                Component.translatable("tabbychat.settings.channel.prefix"))
                .text(ch.getPrefix(), ch::setPrefix);
        prefix.setDescription(Component.translatable("tabbychat.settings.channel.prefix.desc"));

        addColumns(alias, prefix);

        // Prefix-hidden toggle (full width)
        TcToggle hidePrefix = new TcToggle(x, nextRowY(), width, rowH,
                Component.translatable("tabbychat.settings.channel.prefixhidden"),
                ch.isPrefixHidden(), ch::setPrefixHidden);
        hidePrefix.setDescription(Component.translatable("tabbychat.settings.channel.prefixhidden.desc"));
        addRow(hidePrefix);

        // The pattern match binds cc only for ChatChannel. Any other Channel gets just the
        // identity rows above, plus the filter and remove sections if it is not the default
        // channel.
        if (ch instanceof ChatChannel cc) {
            // Appearance: flash-on-unread cycle
            section(Component.translatable("tabbychat.settings.channel.appearanceSection"));
            // Flash is a three-state Boolean: null means inherit the global setting, so it cannot
            // be shown as a plain toggle.
            Boolean flashCurrent = cc.getFlashOnUnread();
            // The starting option is mapped from the stored value: null becomes "inherit", true
            // becomes "on" and false becomes "off".
            TcCycle<String> flash = new TcCycle<>(x, nextRowY(), width, rowH,
                    Component.translatable("tabbychat.settings.channel.flash"),
                    Arrays.asList("inherit", "on", "off"),
                    flashCurrent == null ? "inherit" : flashCurrent ? "on" : "off",
                    s -> Component.translatable("tabbychat.settings.channel.flash." + s),
                    (cyc, v) -> {
                        // This maps each option back to the Boolean. The default branch covers
                        // "inherit", storing null.
                        switch (v) {
                            case "on" -> cc.setFlashOnUnread(true);
                            case "off" -> cc.setFlashOnUnread(false);
                            default -> cc.setFlashOnUnread(null);
                        }
                    });
            flash.setDescription(Component.translatable("tabbychat.settings.channel.flash.desc"));
            addRow(flash);

            // Appearance: Tab color
            Integer currentCol = cc.getTabColor();
            // The mask drops any alpha byte before formatting, so 0xFF55FFFF shows as "#55FFFF".
            // With no color set, the translated default label is shown instead.
            Component colorLabel = currentCol == null
                    ? Component.translatable("tabbychat.color.picker.default")
                    : Component.literal(String.format("#%06X", currentCol & 0xFFFFFF));
            // The click reads cc.getTabColor() fresh rather than reusing currentCol. The current
            // screen becomes the picker's parent, so Done or Cancel returns here.
            TcButton colorBtn = new TcButton(x, nextRowY(), width, rowH,
                    Component.translatable("tabbychat.settings.channel.color").copy()
                            .append(": ").append(colorLabel),
                    TcButton.Style.SECONDARY,
                    b -> GuiColorPicker.openForTabColor(
                            Minecraft.getInstance().screen,
                            cc.getTabColor(),
                            rgb -> {
                                // The committed value may be null when the picker's Clear was
                                // used, which removes the channel's tab color.
                                cc.setTabColor(rgb);
                                TabbyChat tc = TabbyChat.getInstance();
                                if (tc.serverSettings != null) tc.serverSettings.save(tc.getDataFolder());
                            }));
            colorBtn.setDescription(Component.translatable("tabbychat.settings.channel.color.desc"));
            addRow(colorBtn);

            // Behavior: History
            section(Component.translatable("tabbychat.settings.channel.behaviorSection"));
            TcField history = new TcField(x, nextRowY(), width, fieldH,
                    Component.translatable("tabbychat.settings.channel.history"));
            // A blank field stands for no per-channel limit.
            history.setValue(cc.getHistoryLimit() == null ? "" : String.valueOf(cc.getHistoryLimit()));
            // The filter admits digits only, so signs, spaces and letters are rejected while
            // typing.
            history.setFilter(t -> t.matches("\\d*"));
            history.setResponder(s -> {
                String t = s.trim();
                if (t.isEmpty()) { cc.setHistoryLimit(null); return; }
                try {
                    // Zero becomes null, and so does a digit string too long for an int, which
                    // throws. For example, "250" stores 250, while "0" and "99999999999" both
                    // store null.
                    int n = Integer.parseInt(t);
                    cc.setHistoryLimit(n > 0 ? n : null);
                } catch (NumberFormatException ignored) { cc.setHistoryLimit(null); }
            });
            history.setDescription(Component.translatable("tabbychat.settings.channel.history.desc"));
            addRow(history);

            // Behavior: Notify sound + Test button (split row: 2 cols, ratio 2:1)
            String currentSound = cc.getNotifySound();
            String soundLabel = currentSound == null
                    ? Component.translatable("tabbychat.settings.channel.notifySound.none").getString()
                    : currentSound;
            // Long sound ids keep their last 21 characters after "...", so the label never exceeds
            // 24 characters. A 30-character id shows "..." followed by characters 9 through 29.
            if (soundLabel.length() > 24) soundLabel = "..." + soundLabel.substring(soundLabel.length() - 21);
            final int notifyGap = 4;
            // The row splits about 2:1. With width 300, notifyW is 200 - 4 = 196 and testW is 300
            // - 196 - 4 = 100; the 4-pixel gap sits between them.
            final int notifyW = width * 2 / 3 - notifyGap;
            final int testW = width - notifyW - notifyGap;
            TcButton notifyBtn = new TcButton(x, nextRowY(), notifyW, rowH,
                    Component.translatable("tabbychat.settings.channel.notifySound").copy()
                            .append(": ").append(Component.literal(soundLabel)),
                    TcButton.Style.SECONDARY,
                    b -> Minecraft.getInstance().setScreen(
                            new GuiSoundPicker(Minecraft.getInstance().screen, cc)));
            notifyBtn.setDescription(Component.translatable("tabbychat.settings.channel.notifySound.desc"));

            // The test plays whatever sound the channel holds at click time, not the label
            // captured when the panel was built.
            TcButton testBtn = new TcButton(x + notifyW + notifyGap, nextRowY(), testW, rowH,
                    Component.translatable("tabbychat.settings.channel.testSound"),
                    TcButton.Style.SECONDARY,
                    b -> SoundNotifier.play(cc.getNotifySound()));
            testBtn.setDescription(Component.translatable("tabbychat.settings.channel.testSound.desc"));
            addColumns(notifyBtn, testBtn);

            // Behavior: Keybind row (full-width button showing current binding)
            Integer currentKey = cc.getKeyBind();
            // A missing modifier mask is formatted as 0, which means no modifiers.
            Integer currentMods = cc.getKeyBindMods();
            String keyLabel = currentKey == null
                    ? Component.translatable("tabbychat.settings.channel.keybind.none").getString()
                    : KeyCaptureScreen.formatBind(currentKey, currentMods == null ? 0 : currentMods).getString();
            TcButton keybindBtn = new TcButton(x, nextRowY(), width, rowH,
                    Component.translatable("tabbychat.settings.channel.keybind").copy()
                            .append(": ").append(Component.literal(keyLabel)),
                    TcButton.Style.SECONDARY, b -> {
                // The current screen is captured before it is replaced, so the capture screen has
                // a parent to return to.
                Screen current = Minecraft.getInstance().screen;
                Minecraft.getInstance().setScreen(
                        new KeyCaptureScreen(current, cc, (newCode, newMods) -> {
                            // Key code and modifiers are stored together, then settings are saved
                            // when loaded, and only then is the panel rebuilt.
                            cc.setKeyBind(newCode);
                            cc.setKeyBindMods(newMods);
                            TabbyChat tc = TabbyChat.getInstance();
                            if (tc.serverSettings != null) tc.serverSettings.save(tc.getDataFolder());
                            // Refresh the panel so the "Keybind:" label shows the new binding.
                            if (screen instanceof GuiSettingsScreen gss) {
                                gss.refreshActivePanel();
                            }
                        }));
            });
            keybindBtn.setDescription(Component.translatable("tabbychat.settings.channel.keybind.desc"));
            addRow(keybindBtn);

            // Behavior: channel command
            if (ch != ChatChannel.DEFAULT_CHANNEL) {
                // The command field appears only for ChatChannels other than the default channel,
                // and edits write back through ch::setCommand.
                TcField command = new TcField(x, nextRowY(), width, fieldH,
                        Component.translatable("tabbychat.settings.channel.command"))
                        .text(ch.getCommand(), ch::setCommand);
                command.setDescription(Component.translatable("tabbychat.settings.channel.command.desc"));
                addRow(command);
            }
        }

        // ---- Per-channel filter button ----
        // Not offered for the default channel.
        if (ch != ChatChannel.DEFAULT_CHANNEL) {
            section(Component.translatable("tabbychat.settings.channel.filtersSection"));
            // Button width capped at 220 px.
            int btnW = Math.min(220, Math.max(120, width));
            // The width is clamped to 120–220 pixels. A 100-pixel panel still gets a 120-pixel
            // button, and a 300-pixel panel gets 220.
            TcButton filtersBtn = new TcButton(x, nextRowY(), btnW, rowH,
                    Component.translatable("tabbychat.settings.channel.filters"),
                    TcButton.Style.SECONDARY, b -> {
                // Outside GuiSettingsScreen there is no sub-panel stack, so this click does
                // nothing there.
                if (screen instanceof GuiSettingsScreen gss) {
                    gss.openSubPanel(new GuiChannelFilters(ch));
                }
            });
            filtersBtn.setDescription(Component.translatable("tabbychat.settings.channel.filters.desc"));
            addRow(filtersBtn);
        }

        // ---- DANGER (Channel deletion) ----
        if (ch != ChatChannel.DEFAULT_CHANNEL) {
            section(Component.translatable("tabbychat.settings.channel.dangerSection"));
            int btnW = Math.min(220, Math.max(120, width));
            TcButton remove = new TcButton(x, nextRowY(), btnW, rowH,
                    Component.translatable("tabbychat.settings.channel.remove"),
                    TcButton.Style.DANGER, b -> {
                // The channel is removed before navigating away, so the channel list that follows
                // no longer contains it.
                TabbyChat.getInstance().getChat().removeChannel(ch);
                if (screen instanceof GuiSettingsScreen gss) {
                    // Returns to a GuiChannelList, passing GuiChannelList::new as the way to build
                    // a new one.
                    gss.popOrOpen(GuiChannelList.class, GuiChannelList::new);
                } else {
                    Minecraft.getInstance().setScreen(null);
                }
            });
            remove.setDescription(Component.translatable("tabbychat.settings.channel.remove.desc"));
            addRow(remove);
        }
    }
}
