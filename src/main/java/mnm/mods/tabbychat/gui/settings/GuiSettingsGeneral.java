/*
 * Builds the general settings tab as a vertical list of rows grouped under section headers, bound
 * to two settings objects: the general settings handed to the superclass and the advanced settings
 * fetched from the mod instance. Each toggle, cycle or numeric field reads its current value once
 * when built and writes changes back through a setter reference or lambda. The timestamp color row
 * works differently: it opens a color picker and writes the settings to disk as soon as a color is
 * picked. Every widget is created at the position given by nextRowY() and then handed to addRow or
 * addColumns, so the order of these calls is the on-screen order.
 */
package mnm.mods.tabbychat.gui.settings;

import java.util.Arrays;

import mnm.mods.tabbychat.TabbyChat;
import mnm.mods.tabbychat.settings.AdvancedSettings;
import mnm.mods.tabbychat.settings.GeneralSettings;
import mnm.mods.tabbychat.util.ChatVisibility;
import mnm.mods.tabbychat.util.TimeStamps;
import mnm.mods.util.gui.config.SettingPanel;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/**
 * Settings sub-screen for the GENERAL tab.
 */
public class GuiSettingsGeneral extends SettingPanel<GeneralSettings> {

    public GuiSettingsGeneral() {
        // The general settings object passed here is what this.value holds in buildWidgets.
        super(TabbyChat.getInstance().settings.general);
    }

    @Override
    protected void buildWidgets() {
        GeneralSettings s = this.value;
        AdvancedSettings a = TabbyChat.getInstance().settings.advanced;
        // fieldH is the height of the two numeric fields at the bottom, and colGap is the spacing
        // between their two columns.
        int rowH = TcTheme.ROW_H;
        int fieldH = 18;
        int colGap = 12;

        section(Component.translatable("tabbychat.settings.general.logging"));
        TcToggle logChat = new TcToggle(this.x, nextRowY(), this.width, rowH,
                Component.translatable("tabbychat.settings.general.logchat"),
                s.logChat.get(),
                s.logChat::set);
        logChat.setDescription(Component.translatable("tabbychat.settings.general.logchat.desc"));
        addRow(logChat);

        // Only the setting is stored here; nothing in this panel reads splitLog to enable or
        // disable this row based on logChat.
        TcToggle splitLog = new TcToggle(this.x, nextRowY(), this.width, rowH,
                Component.translatable("tabbychat.settings.general.splitlog"),
                s.splitLog.get(),
                s.splitLog::set);
        splitLog.setDescription(Component.translatable("tabbychat.settings.general.splitlog.desc"));
        addRow(splitLog);

        section(Component.translatable("tabbychat.settings.general.timestamps"));
        TcToggle showTs = new TcToggle(this.x, nextRowY(), this.width, rowH,
                Component.translatable("tabbychat.settings.general.timestamp"),
                s.timestampChat.get(),
                s.timestampChat::set);
        showTs.setDescription(Component.translatable("tabbychat.settings.general.timestamp.desc"));
        addRow(showTs);

        // Timestamp style cycle — value list is the timestamp enum, label is the style name
        // followed by a preview of the formatted timestamp.
        TcCycle<TimeStamps> styleCycle = new TcCycle<>(this.x, nextRowY(), this.width, rowH,
                Component.translatable("tabbychat.settings.general.timestampstyle"),
                Arrays.asList(TimeStamps.values()),
                s.timestampStyle.get(),
                ts -> Component.translatable("tabbychat.timestamp.style." + ts.name().toLowerCase())
                        .copy().append("  ").append(Component.literal(ts.preview())),
                (cyc, v) -> s.timestampStyle.set(v));
        styleCycle.setDescription(Component.translatable("tabbychat.settings.general.timestampstyle.desc"));
        addRow(styleCycle);

        // Timestamp color picker. A null value shows the default label; otherwise a 24-bit RGB.
        Integer currentColor = s.timestampColor.get();
        // The mask keeps only the low 24 bits before formatting, so a stored 0x12FF8800 is shown
        // as "#FF8800". The label reflects the value at the time the panel was built.
        Component colorLabel = currentColor == null
                ? Component.translatable("tabbychat.color.picker.default")
                : Component.literal(String.format("#%06X", currentColor & 0xFFFFFF));
        TcButton colorBtn = new TcButton(this.x, nextRowY(), this.width, rowH,
                Component.translatable("tabbychat.settings.general.timestampcolor").copy()
                        .append(": ").append(colorLabel),
                TcButton.Style.SECONDARY,
                btn -> {
                    Minecraft mc = Minecraft.getInstance();
                    // The current screen becomes the picker's parent. The value is read again at
                    // click time rather than taken from currentColor captured above.
                    GuiColorPicker.openForTimestampColor(mc.screen, s.timestampColor.get(), rgb -> {
                        // A null result from the picker is stored as 0xFFFFFF, so after any pick
                        // the setting is no longer null and the label shows a hex value instead of
                        // the default text.
                        s.timestampColor.set(rgb == null ? 0xFFFFFF : rgb);
                        TabbyChat tc = TabbyChat.getInstance();
                        // Settings are written to the data folder immediately inside the picker
                        // callback, not deferred to a later save.
                        tc.settings.save(tc.getDataFolder());
                    });
                });
        colorBtn.setDescription(Component.translatable("tabbychat.settings.general.timestampcolor.desc"));
        addRow(colorBtn);

        section(Component.translatable("tabbychat.settings.general.notifications"));
        TcToggle unread = new TcToggle(this.x, nextRowY(), this.width, rowH,
                Component.translatable("tabbychat.settings.general.unreadflashing"),
                s.unreadFlashing.get(),
                s.unreadFlashing::set);
        unread.setDescription(Component.translatable("tabbychat.settings.general.unreadflashing.desc"));
        addRow(unread);

        TcToggle unreadCounter = new TcToggle(this.x, nextRowY(), this.width, rowH,
                Component.translatable("tabbychat.settings.general.unreadcounter"),
                s.unreadCounter.get(),
                s.unreadCounter::set);
        unreadCounter.setDescription(Component.translatable("tabbychat.settings.general.unreadcounter.desc"));
        addRow(unreadCounter);

        // From this section on, rows read and write the advanced settings object a, not s, even
        // though they appear on the general tab.
        section(Component.translatable("tabbychat.settings.advanced.visibilitySection"));
        TcToggle keepOpen = new TcToggle(this.x, nextRowY(), this.width, rowH,
                Component.translatable("tabbychat.settings.advanced.keepchatopen"),
                a.keepChatOpen.get(),
                a.keepChatOpen::set);
        keepOpen.setDescription(Component.translatable("tabbychat.settings.advanced.keepchatopen.desc"));
        addRow(keepOpen);
        TcToggle hideTag = new TcToggle(this.x, nextRowY(), this.width, rowH,
                Component.translatable("tabbychat.settings.advanced.hidetag"),
                a.hideTag.get(),
                a.hideTag::set);
        hideTag.setDescription(Component.translatable("tabbychat.settings.advanced.hidetag.desc"));
        addRow(hideTag);
        // Each option is labelled with its enum constant name in lower case, as a literal rather
        // than a translation key.
        TcCycle<ChatVisibility> visibility = new TcCycle<>(this.x, nextRowY(), this.width, rowH,
                Component.translatable("tabbychat.settings.advanced.visibility"),
                Arrays.asList(ChatVisibility.values()),
                a.visibility.get(),
                v -> Component.literal(v.name().toLowerCase()),
                (c, v) -> a.visibility.set(v));
        visibility.setDescription(Component.translatable("tabbychat.settings.advanced.visibility.desc"));
        addRow(visibility);

        // Chat history — two numeric fields laid out side by side.
        section(Component.translatable("tabbychat.settings.advanced.historySection"));
        // Both fields share one column width, derived from splitting the panel into two columns
        // separated by colGap.
        int colW = columnW(2, colGap);
        // numeric() seeds the field with the stored fade time and passes edits to its setter.
        // Field 0 takes the left column and field 1 the right.
        TcField fade = new TcField(columnX(0, 2, colGap), nextRowY(),
                colW, fieldH, Component.translatable("tabbychat.settings.advanced.fadetime"))
                .numeric(a.fadeTime.get(), a.fadeTime::set);
        fade.setDescription(Component.translatable("tabbychat.settings.advanced.fadetime.desc"));
        TcField histLen = new TcField(columnX(1, 2, colGap), nextRowY(),
                colW, fieldH, Component.translatable("tabbychat.settings.advanced.historylen"))
                .numeric(a.historyLen.get(), a.historyLen::set);
        histLen.setDescription(Component.translatable("tabbychat.settings.advanced.historylen.desc"));
        // Both fields are registered together as one row of columns instead of two separate rows.
        addColumns(fade, histLen);
    }
}
