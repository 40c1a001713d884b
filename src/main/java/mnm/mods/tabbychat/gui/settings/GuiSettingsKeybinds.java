package mnm.mods.tabbychat.gui.settings;

import mnm.mods.tabbychat.ChatChannel;
import mnm.mods.tabbychat.TabbyChat;
import mnm.mods.tabbychat.api.Channel;
import mnm.mods.tabbychat.settings.KeybindSettings;
import mnm.mods.util.config.Value;
import mnm.mods.util.gui.config.SettingPanel;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Lists every keybind the mod supports, grouped under three headers:
 * <ul>
 *   <li><b>Global bindings</b> — Next/Previous channel cycle.</li>
 *   <li><b>Per-channel bindings</b> — one row per channel, opens a key-capture modal.</li>
 *   <li><b>Permanent mod bindings</b> — informational rows for fixed controls.</li>
 * </ul>
 *
 * <p>Clicking a bind button opens {@link KeyCaptureScreen}; on commit the binding is saved and
 * this panel is rebuilt so the label updates without reopening.
 */
public class GuiSettingsKeybinds extends SettingPanel<Void> {

    public GuiSettingsKeybinds() {
        // This panel edits several settings objects and channels directly, so it has no single
        // bound value.
        super(null);
    }

    @Override
    protected void buildWidgets() {
        int rowH = TcTheme.ROW_H;
        KeybindSettings kb = TabbyChat.getInstance().settings.keybinds;

        // ----- Global bindings -----
        section(Component.translatable("tabbychat.settings.keybinds.globalSection"));
        addRow(buildGlobalBindButton(rowH,
                Component.translatable("tabbychat.settings.keybinds.nextChannel"),
                Component.translatable("tabbychat.settings.keybinds.nextChannel.desc"),
                kb.nextChannelKey, kb.nextChannelMods, /* requireModifier */ false));
        addRow(buildGlobalBindButton(rowH,
                Component.translatable("tabbychat.settings.keybinds.prevChannel"),
                Component.translatable("tabbychat.settings.keybinds.prevChannel.desc"),
                kb.prevChannelKey, kb.prevChannelMods, /* requireModifier */ false));

        // ----- Per-channel bindings -----
        TabbyChat tc = TabbyChat.getInstance();
        // The channel header and rows are shown only when a chat with at least one channel exists.
        // Otherwise this section is left out entirely.
        if (tc != null && tc.getChat() != null && !tc.getChat().getChannels().isEmpty()) {
            section(Component.translatable("tabbychat.settings.keybinds.channelsSection"));
            for (Channel ch : tc.getChat().getChannels()) {
                // Only ChatChannel instances carry key binds. Any other Channel type is skipped
                // without adding a row.
                if (!(ch instanceof ChatChannel cc)) continue;
                addRow(buildChannelBindButton(cc, rowH));
            }
        }

        // ----- Permanent mod bindings -----
        // Informational rows only; these bindings cannot be changed.
        section(Component.translatable("tabbychat.settings.keybinds.permSection"));
        TcInfoRow altClick = new TcInfoRow(this.x, nextRowY(), this.width, rowH,
                Component.translatable("tabbychat.settings.keybinds.perm.selectMessage"),
                Component.translatable("tabbychat.settings.keybinds.perm.selectMessage.bind"));
        altClick.setDescription(
                Component.translatable("tabbychat.settings.keybinds.perm.selectMessage.desc"));
        addRow(altClick);
        TcInfoRow ctrlClick = new TcInfoRow(this.x, nextRowY(), this.width, rowH,
                Component.translatable("tabbychat.settings.keybinds.perm.selectText"),
                Component.translatable("tabbychat.settings.keybinds.perm.selectText.bind"));
        ctrlClick.setDescription(
                Component.translatable("tabbychat.settings.keybinds.perm.selectText.desc"));
        addRow(ctrlClick);
        TcInfoRow ctrlC = new TcInfoRow(this.x, nextRowY(), this.width, rowH,
                Component.translatable("tabbychat.settings.keybinds.perm.copy"),
                Component.translatable("tabbychat.settings.keybinds.perm.copy.bind"));
        ctrlC.setDescription(
                Component.translatable("tabbychat.settings.keybinds.perm.copy.desc"));
        addRow(ctrlC);
        TcInfoRow shiftScroll = new TcInfoRow(this.x, nextRowY(), this.width, rowH,
                Component.translatable("tabbychat.settings.keybinds.perm.fastScroll"),
                Component.translatable("tabbychat.settings.keybinds.perm.fastScroll.bind"));
        shiftScroll.setDescription(
                Component.translatable("tabbychat.settings.keybinds.perm.fastScroll.desc"));
        addRow(shiftScroll);
    }

    /**
     * Builds a {@link TcButton} labelled with the action and the bind it currently maps to.
     * Clicking it opens the capture modal; on commit the action's binding is updated on the
     * supplied {@link Value}s (which are mutated in place — Values are mutable holders) and
     * the panel is rebuilt so the label reflects the new key.
     *
     * @param requireModifier when true, the capture modal rejects modifier-less key combos
     */
    private TcButton buildGlobalBindButton(int rowH, Component actionName, Component tooltip,
                                           Value<Integer> keyVal, Value<Integer> modsVal,
                                           boolean requireModifier) {
        Integer key = keyVal.get();
        Integer mods = modsVal.get();
        // A null or negative key code means unbound. The capture callback stores -1 when a bind is
        // cleared.
        Component bindLabel = (key == null || key < 0)
                ? Component.translatable("tabbychat.settings.channel.keybind.none")
                : KeyCaptureScreen.formatBind(key, mods == null ? 0 : mods);
        TcButton btn = new TcButton(this.x, nextRowY(), this.width, rowH,
                actionName.copy().append(": ").append(bindLabel),
                TcButton.Style.SECONDARY,
                b -> openGlobalCapture(actionName, keyVal, modsVal, requireModifier));
        btn.setDescription(tooltip);
        return btn;
    }

    /** Builds a button for a single channel's bind. */
    private TcButton buildChannelBindButton(ChatChannel cc, int rowH) {
        Integer key = cc.getKeyBind();
        Integer mods = cc.getKeyBindMods();
        Component bindLabel;
        // Channel binds use null, not a negative code, to mean unbound, so a negative value here
        // would still be formatted.
        if (key == null) {
            bindLabel = Component.translatable("tabbychat.settings.channel.keybind.none");
        } else {
            bindLabel = KeyCaptureScreen.formatBind(key, mods == null ? 0 : mods);
        }
        // `#` prefix for channels, `@` for PMs.
        Component channelTag = Component.literal((cc.isPm() ? "@" : "#") + cc.getAlias());
        TcButton btn = new TcButton(this.x, nextRowY(), this.width, rowH,
                channelTag.copy().append(": ").append(bindLabel),
                TcButton.Style.SECONDARY,
                b -> openChannelCapture(cc));
        btn.setDescription(Component.translatable("tabbychat.settings.channel.keybind.desc"));
        return btn;
    }

    private void openGlobalCapture(Component actionName, Value<Integer> keyVal,
                                   Value<Integer> modsVal, boolean requireModifier) {
        Screen current = Minecraft.getInstance().screen;
        Minecraft.getInstance().setScreen(new KeyCaptureScreen(current, actionName,
                // Whether a bind is currently set.
                () -> keyVal.get() != null && keyVal.get() >= 0,
                (newCode, newMods) -> {
                    // The global values are normalised on commit: a null code becomes -1 (unbound)
                    // and null modifiers become 0. This keeps the check in buildGlobalBindButton
                    // consistent.
                    keyVal.set(newCode == null ? -1 : newCode);
                    modsVal.set(newMods == null ? 0 : newMods);
                    TabbyChat tc = TabbyChat.getInstance();
                    // Global binds live in the general settings file, so that file is saved here.
                    // Channel binds below go to the server settings instead.
                    if (tc.settings != null) tc.settings.save(tc.getDataFolder());
                    // Rebuilding creates a new panel, so the button label is read again from the
                    // updated values.
                    rebuildAfterCapture();
                },
                /* conflictResolver */ null,
                requireModifier));
    }

    private void openChannelCapture(ChatChannel cc) {
        Screen current = Minecraft.getInstance().screen;
        Minecraft.getInstance().setScreen(new KeyCaptureScreen(current, cc,
                (newCode, newMods) -> {
                    // Null is passed through unchanged for channel binds. That is what makes the
                    // row show "none" afterwards.
                    cc.setKeyBind(newCode);
                    cc.setKeyBindMods(newMods);
                    // Save the server settings now so the capture survives screen close.
                    TabbyChat tc = TabbyChat.getInstance();
                    if (tc.serverSettings != null) {
                        tc.serverSettings.save(tc.getDataFolder());
                    }
                    rebuildAfterCapture();
                }));
    }

    private void rebuildAfterCapture() {
        // A rebuild only happens when this panel is hosted by GuiSettingsScreen. Under any other
        // host, the label stays stale until the panel is reopened.
        if (this.screen instanceof GuiSettingsScreen gss) {
            gss.refreshActivePanel();
        }
    }
}
