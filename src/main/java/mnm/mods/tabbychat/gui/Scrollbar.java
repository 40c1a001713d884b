package mnm.mods.tabbychat.gui;

import java.awt.Dimension;

import javax.annotation.Nonnull;

import mnm.mods.tabbychat.TabbyChat;
import mnm.mods.util.gui.GuiComponent;

import net.minecraft.client.gui.GuiGraphics;

/**
 * Vertical scrollbar drawn beside the chat area; the thumb is cached each frame so clicks can be
 * hit-tested against it.
 */
public class Scrollbar extends GuiComponent {

    private final ChatArea chat;

    // cached thumb bounds for hit detection (relative to location)
    private int thumbTop;
    private int thumbBottom;
    private boolean dragging;
    private int dragOffsetY;

    public Scrollbar(ChatArea chat) {
        this.chat = chat;
    }

    @Override
    public void drawComponent(GuiGraphics g, int mouseX, int mouseY) {
        if (!TabbyChat.getInstance().isChatOpen())
            return;

        int trackHeight = chat.getLocation().getHeight();
        int lines = trackHeight / mc.font.lineHeight;
        int total = chat.getChat().size();

        if (total <= lines) {
            // -1 marks "no thumb", which makes tryStartDrag refuse clicks and ends any drag.
            thumbTop = -1;
            thumbBottom = -1;
            dragging = false;
            return;
        }

        int maxScroll = total - lines;
        int scroll = chat.getScrollPos();

        // Clamps a scroll left past the end, e.g. after lines were removed, and re-reads it so
        // setScrollPos can apply its own limits.
        if (scroll > maxScroll) {
            chat.setScrollPos(maxScroll);
            scroll = chat.getScrollPos();
        }

        // thumb size: minimum 10px, at most the track height
        int thumbSize = Math.max(trackHeight / 2 - maxScroll, 10);
        // Keeps the 10px minimum from overflowing a track shorter than 10px.
        if (thumbSize > trackHeight)
            thumbSize = trackHeight;

        // thumb position: at bottom when scroll==0, top when scroll==maxScroll
        float t = maxScroll == 0 ? 0 : scroll / (float) maxScroll;
        // With a 90px track, a 25px thumb and scroll halfway (t = 0.5), top = 65 * 0.5 = 32.
        int top = (int) ((trackHeight - thumbSize) * (1.0f - t));
        if (top < 0)
            top = 0;
        if (top > trackHeight - thumbSize)
            top = trackHeight - thumbSize;

        int bottom = top + thumbSize;

        g.fill(0, top, 2, bottom, 0xFFFFFFFF);

        // store relative coords for hit detection (component location already offsets)
        thumbTop = top;
        thumbBottom = bottom;
    }

    /**
     * Called when a left-click lands on this scrollbar.
     * Returns true if the click started a drag.
     */
    public boolean tryStartDrag(int mx, int my) {
        if (thumbTop < 0)
            return false;
        int sbX = getLocation().getXPos();
        int sbY = getLocation().getYPos();
        // allow some horizontal padding around the thumb for easy clicking
        if (mx >= sbX - 1 && mx < sbX + 5 && my >= sbY + thumbTop && my < sbY + thumbBottom) {
            dragging = true;
            // Grab offset keeps the thumb from jumping so its top sits under the cursor when the
            // drag starts.
            dragOffsetY = my - (sbY + thumbTop);
            return true;
        }
        return false;
    }

    public void onMouseRelease() {
        dragging = false;
    }

    public boolean isDragging() {
        return dragging;
    }

    /**
     * Updates the scroll position while dragging.
     */
    public void updateDrag(int my) {
        if (!dragging)
            return;
        int sbY = getLocation().getYPos();
        int trackHeight = chat.getLocation().getHeight();
        int lines = trackHeight / mc.font.lineHeight;
        int total = chat.getChat().size();
        int maxScroll = total - lines;
        if (maxScroll <= 0)
            return;

        // Must match the thumb size used in drawComponent, or the drag maps to different scroll
        // values than the thumb shows.
        int thumbSize = Math.max(trackHeight / 2 - maxScroll, 10);
        int avail = trackHeight - thumbSize;
        if (avail <= 0)
            return;

        // map mouse Y to scroll value: top of track = maxScroll, bottom = 0
        int newThumbTop = my - sbY - dragOffsetY;
        newThumbTop = Math.max(0, Math.min(avail, newThumbTop));
        float t = 1.0f - (newThumbTop / (float) avail);
        // Truncates toward zero, so a scroll equal to maxScroll is only reached with the thumb
        // at the very top.
        int newScroll = (int) (t * maxScroll);
        chat.setScrollPos(newScroll);
    }

    @Nonnull
    @Override
    public Dimension getMinimumSize() {
        return new Dimension(0, 0);
    }

}
