/*
 * Builds the advanced settings panel over the shared advanced settings object. buildWidgets adds a
 * visibility section with two toggles and a chat-visibility cycle in one column, then a history
 * section where two numeric fields share a row. Each control starts from its setting's current
 * value and writes changes straight back through the setting's set method.
 */
package mnm.mods.tabbychat.gui.settings;

import java.util.Arrays;

import mnm.mods.tabbychat.TabbyChat;
import mnm.mods.tabbychat.settings.AdvancedSettings;
import mnm.mods.tabbychat.util.ChatVisibility;
import mnm.mods.util.gui.config.SettingPanel;

import net.minecraft.network.chat.Component;

public class GuiAdvancedSettings extends SettingPanel<AdvancedSettings> {

    public GuiAdvancedSettings() {
        // The settings object passed to the panel becomes value, which buildWidgets reads and
        // edits.
        super(TabbyChat.getInstance().settings.advanced);
    }

    @Override
    protected void buildWidgets() {
        AdvancedSettings s = value;
        final int rowH = TcTheme.ROW_H;
        final int fieldH = 18;
        final int colGap = 12;

        // Section: visibility flags + the chat-visibility cycle, single column.
        section(Component.translatable("tabbychat.settings.advanced.visibilitySection"));
        TcToggle keepOpen = new TcToggle(x, nextRowY(), width, rowH,
                Component.translatable("tabbychat.settings.advanced.keepchatopen"),
                s.keepChatOpen.get(), s.keepChatOpen::set);
        keepOpen.setDescription(Component.translatable("tabbychat.settings.advanced.keepchatopen.desc"));
        addRow(keepOpen);

        TcToggle hideTag = new TcToggle(x, nextRowY(), width, rowH,
                Component.translatable("tabbychat.settings.advanced.hidetag"),
                s.hideTag.get(), s.hideTag::set);
        hideTag.setDescription(Component.translatable("tabbychat.settings.advanced.hidetag.desc"));
        addRow(hideTag);

        // The cycle goes through every ChatVisibility constant in declaration order and labels
        // each one with its lower-cased enum name.
        TcCycle<ChatVisibility> visibility = new TcCycle<>(x, nextRowY(), width, rowH,
                Component.translatable("tabbychat.settings.advanced.visibility"),
                Arrays.asList(ChatVisibility.values()), s.visibility.get(),
                v -> Component.literal(v.name().toLowerCase()), (cyc, v) -> s.visibility.set(v));
        visibility.setDescription(Component.translatable("tabbychat.settings.advanced.visibility.desc"));
        addRow(visibility);

        // Section: numeric history knobs (2-column grid)
        section(Component.translatable("tabbychat.settings.advanced.historySection"));
        // Width of each of two columns once one 12-pixel gap is taken out of the panel width.
        int colW = columnW(2, colGap);
        TcField fade = new TcField(columnX(0, 2, colGap), nextRowY(), colW, fieldH,
                Component.translatable("tabbychat.settings.advanced.fadetime"))
                .numeric(s.fadeTime.get(), s.fadeTime::set);
        fade.setDescription(Component.translatable("tabbychat.settings.advanced.fadetime.desc"));
        TcField histLen = new TcField(columnX(1, 2, colGap), nextRowY(), colW, fieldH,
                Component.translatable("tabbychat.settings.advanced.historylen"))
                .numeric(s.historyLen.get(), s.historyLen::set);
        histLen.setDescription(Component.translatable("tabbychat.settings.advanced.historylen.desc"));
        // Both fields are added as one row, at columns 0 and 1, rather than as two separate rows.
        addColumns(fade, histLen);
    }
}
