package mnm.mods.tabbychat.gui;

import java.awt.Dimension;

import javax.annotation.Nonnull;

import mnm.mods.tabbychat.ChatChannel;
import mnm.mods.tabbychat.TabbyChat;
import mnm.mods.tabbychat.api.Channel;
import mnm.mods.tabbychat.api.ChannelStatus;
import mnm.mods.util.gui.GuiComponent;
import mnm.mods.util.gui.GuiUtils;

import net.minecraft.client.gui.GuiGraphics;

/**
 * One channel's tab: its alias, colour, status and unread count. The tray lays it out, draws it
 * and passes clicks to it.
 */
public class ChatTab extends GuiComponent {

    private static final int HEIGHT = 14;
    private static final int PAD_X = 4;
    // Gui ticks per flash phase: 20 ticks a second, so the tab blinks once a second.
    private static final int FLASH_TICKS = 10;

    private static final int TEXT_ACTIVE = 0xffffff;
    private static final int TEXT_IDLE = 0xaaaaaa;
    private static final int TEXT_UNREAD = 0xffff55;
    private static final int TEXT_PINGED = 0xff5555;
    /**
     * Carries its own full alpha, unlike the RGB-only text colours.
     */
    private static final int GHOST_FRAME = 0xffffcc00;

    private final Channel channel;

    public ChatTab(Channel channel) {
        this.channel = channel;
    }

    public Channel getChannel() {
        return channel;
    }

    /**
     * A left click shows the channel; the chat manager marks it active and clears its unread
     * count.
     */
    public boolean handleClick(int button) {
        if (button != 0) {
            return false;
        }
        TabbyChat.getInstance().getChat().setActiveChannel(channel);
        return true;
    }

    @Override
    public void drawComponent(GuiGraphics graphics, int mouseX, int mouseY) {
        // The tray draws tabs by hand, not through a panel, so the tab works out its own hover.
        updateHovered(mouseX, mouseY);
        drawTab(graphics, isHovered(), false);
    }

    /** Draws the tab lifted, as it follows the mouse while being dragged to a new place. */
    public void drawGhost(GuiGraphics graphics) {
        drawTab(graphics, true, true);
    }

    private void drawTab(GuiGraphics graphics, boolean hovered, boolean ghost) {
        float opacity = mc.options.chatOpacity().get().floatValue();
        // The width follows the label, which grows with the unread count.
        int width = getMinimumSize().width;
        ChannelStatus status = channel.getStatus();
        boolean active = status == ChannelStatus.ACTIVE;

        Integer tabColor = channel instanceof ChatChannel cc ? cc.getTabColor() : null;
        // A channel's own colour replaces the default. Its alpha bits are dropped, and the
        // opacity-based alpha is used instead.
        int bgRgb = tabColor != null ? tabColor & 0xffffff : (active ? 0x303030 : 0x000000);
        // A ghost always draws at 0.6, whether or not its channel is active.
        float bgStrength = ghost ? 0.6f : (active || hovered ? 0.9f : 0.6f);
        int textRgb = textColor(status);
        if (isFlashPhase(status)) {
            // The flash swaps the background for the status colour, so it shows even on a
            // coloured tab.
            bgRgb = textRgb;
            bgStrength = 0.5f;
        }
        // E.g. opacity 1.0 with strength 0.9 gives alpha 229.
        int bgAlpha = (int) (opacity * bgStrength * 255) & 0xff;
        if (bgAlpha > 0) {
            GuiUtils.fillRounded(graphics, 0, 0, width, HEIGHT, (bgAlpha << 24) | bgRgb);
        }

        int textAlpha = (int) (opacity * 255) & 0xff;
        // Text with almost no alpha would be drawn opaque by the font, so it is left out instead.
        if (textAlpha > 3) {
            // Centres the font line in the 14 px tab, one pixel lower: a 9 px line gives y 3.
            int textY = (HEIGHT - mc.font.lineHeight) / 2 + 1;
            graphics.drawString(mc.font, getLabel(), PAD_X, textY, (textAlpha << 24) | textRgb, true);
            if (active) {
                // An underline along the bottom pixel row marks the active tab.
                graphics.fill(1, HEIGHT - 1, width - 1, HEIGHT, (textAlpha << 24) | TEXT_ACTIVE);
            }
        }
        if (ghost) {
            // Inset by one on the right and bottom so the frame stays inside the tab's bounds.
            drawBorders(graphics, 0, 0, width - 1, HEIGHT - 1, GHOST_FRAME);
        }
    }

    private static int textColor(ChannelStatus status) {
        if (status == ChannelStatus.ACTIVE) return TEXT_ACTIVE;
        if (status == ChannelStatus.PINGED) return TEXT_PINGED;
        if (status == ChannelStatus.UNREAD) return TEXT_UNREAD;
        return TEXT_IDLE;
    }

    /**
     * Whether the tab shows its flash colour on this tick. A pinged channel is unread too, so it
     * flashes as well. The channel's own flash setting wins over the general one.
     */
    private boolean isFlashPhase(ChannelStatus status) {
        if (status != ChannelStatus.UNREAD && status != ChannelStatus.PINGED) {
            return false;
        }
        Boolean own = channel instanceof ChatChannel cc ? cc.getFlashOnUnread() : null;
        boolean flash = own != null ? own : TabbyChat.getInstance().settings.general.unreadFlashing.get();
        // 10 ticks on, 10 off: ticks 0 to 9 flash, ticks 10 to 19 do not.
        return flash && (mc.gui.getGuiTicks() / FLASH_TICKS) % 2 == 0;
    }

    private String getLabel() {
        String label = channel.isPm() ? "@" + channel.getAlias() : channel.getAlias();
        int unread = channel instanceof ChatChannel cc ? cc.getUnreadCount() : 0;
        // The count shows only when the counter setting is on. A tab whose channel is not a
        // ChatChannel never shows one.
        if (unread > 0 && TabbyChat.getInstance().settings.general.unreadCounter.get()) {
            label += " (" + unread + ")";
        }
        return label;
    }

    @Nonnull
    @Override
    public Dimension getMinimumSize() {
        // Measured on the full label, so the tab widens for the '@' prefix and the unread count.
        return new Dimension(mc.font.width(getLabel()) + PAD_X * 2, HEIGHT);
    }
}
