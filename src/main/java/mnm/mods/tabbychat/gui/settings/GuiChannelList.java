package mnm.mods.tabbychat.gui.settings;

import java.util.ArrayList;
import java.util.List;

import mnm.mods.tabbychat.ChatChannel;
import mnm.mods.tabbychat.TabbyChat;
import mnm.mods.tabbychat.api.Channel;
import mnm.mods.util.gui.GuiUtils;
import mnm.mods.util.gui.config.SettingPanel;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * View of all known channels. Each row carries a right-aligned pair of
 * {@link TcButton}s — "Edit" opens the channel's settings panel, the
 * destructive "Remove" removes the channel and rebuilds the active panel.
 * The default channel cannot be removed.
 */
public class GuiChannelList extends SettingPanel<Void> {

    private static final int CARD_H = 28;
    private static final int CARD_GAP = 6;

    /** Y‑positions of each channel card's background. */
    private final List<Integer> cardYs = new ArrayList<>();

    public GuiChannelList() {
        super(null);
    }

    @Override
    protected void buildWidgets() {
        cardYs.clear();
        TabbyChat tc = TabbyChat.getInstance();
        // With no chat there are no cards or buttons, and render() draws nothing either.
        if (tc.getChat() == null) return;
        List<Channel> channels = tc.getChat().getChannels();

        int btnH = 20;
        int btnGap = 4;
        int rightPad = 8;
        // Button width is clamped between 45 and 70.
        int btnAreaMax = Math.max(90, width - 70);
        int btnW = Math.min(70, Math.max(45, (btnAreaMax - btnGap) / 2));

        for (Channel ch : channels) {
            int rowY = nextRowY();
            cardYs.add(rowY);

            int btnY = rowY + (CARD_H - btnH) / 2;
            int rightEdge = x + width - rightPad;

            // Remove button (rightmost) — skipped for the default channel.
            if (ch != ChatChannel.DEFAULT_CHANNEL) {
                TcButton remove = new TcButton(rightEdge - btnW, btnY, btnW, btnH,
                        Component.translatable("tabbychat.settings.channels.remove"),
                        TcButton.Style.DANGER,
                        btn -> {
                            TabbyChat.getInstance().getChat().removeChannel(ch);
                            if (screen instanceof GuiSettingsScreen gss) {
                                // The panel is rebuilt so that cardYs and the button positions
                                // match the shortened channel list.
                                gss.refreshActivePanel();
                            }
                        });
                remove.setDescription(Component.translatable(
                        "tabbychat.settings.channels.remove.desc", ch.getName()));
                widgets.add(remove);
                // The Edit button is shifted left by one button width plus the gap, so it sits
                // beside Remove instead of overlapping it.
                rightEdge -= btnW + btnGap;
            }

            // Edit button — to the left of remove (or at the right edge for default).
            TcButton edit = new TcButton(rightEdge - btnW, btnY, btnW, btnH,
                    Component.translatable("tabbychat.settings.channels.edit"),
                    TcButton.Style.SECONDARY,
                    btn -> {
                        if (screen instanceof GuiSettingsScreen gss) {
                            gss.openSubPanel(new GuiSettingsChannel(ch));
                        }
                    });
            edit.setDescription(Component.translatable(
                    "tabbychat.settings.channels.edit.desc", ch.getName()));
            widgets.add(edit);

            // Advance by the full card row height (card + gap).
            advance(CARD_H + CARD_GAP);
        }
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float pt) {
        super.render(g, mouseX, mouseY, pt);
        TabbyChat tc = TabbyChat.getInstance();
        if (tc.getChat() == null) return;
        List<Channel> channels = tc.getChat().getChannels();

        Font font = Minecraft.getInstance().font;

        for (int i = 0; i < channels.size() && i < cardYs.size(); i++) {
            Channel ch = channels.get(i);
            int ry = cardYs.get(i);
            boolean hover = mouseX >= x && mouseX < x + width
                    && mouseY >= ry && mouseY < ry + CARD_H;
            int bg = hover ? TcTheme.HOVER_BG : TcTheme.SECTION_BG;
            GuiUtils.fillRounded(g, x, ry, x + width, ry + CARD_H, bg);

            // Channel prefix + name on the same line.
            String prefix = ch.isPm() ? "@" : "#";
            int textY = ry + 5;
            g.drawString(font, prefix, x + 10, textY,
                    TcTheme.TEXT_ACCENT, true);
            int nameX = x + 10 + font.width(prefix) + 3;
            g.drawString(font, ch.getName(), nameX, textY,
                    TcTheme.TEXT_PRIMARY, true);

            // Alias underneath (muted)
            if (!ch.getAlias().equals(ch.getName())) {
                g.drawString(font, ch.getAlias(), x + 10, textY + font.lineHeight + 1,
                        TcTheme.TEXT_SECONDARY, true);
            }
        }
    }
}
