/*
 * Draws and drives a one-row strip of channel tabs with a panel of small controls on its right:
 * scroll arrows, an add-channel button, a toggle for a boolean setting, and a handle. Each frame,
 * drawComponent works out whether the tabs overflow, lays out again, clamps the scroll offset,
 * pulls the active tab into view, and then draws the background, the controls, the clipped tabs,
 * the off-screen badges and any drag marker. The pixel offset tabScroll is shared by drawing,
 * click and wheel hit tests, and drag-to-reorder. The map and tabList children are kept in the
 * same order. A drag runs startTabDrag, then updateTabDrag, then endTabDrag, which asks the
 * ChatManager to move the channel.
 */
package mnm.mods.tabbychat.gui;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

import mnm.mods.tabbychat.ChatChannel;
import mnm.mods.tabbychat.ChatManager;
import mnm.mods.tabbychat.TabbyChat;
import mnm.mods.tabbychat.api.Channel;
import mnm.mods.tabbychat.api.ChannelStatus;
import mnm.mods.tabbychat.gui.settings.AddChannelScreen;
import mnm.mods.util.ILocation;
import mnm.mods.util.Location;
import mnm.mods.util.TexturedModal;
import mnm.mods.util.config.Value;
import mnm.mods.util.gui.BorderLayout;
import mnm.mods.util.gui.FlowLayout;
import mnm.mods.util.gui.GuiComponent;
import mnm.mods.util.gui.GuiPanel;
import mnm.mods.util.gui.GuiUtils;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

public class ChatTray extends GuiPanel {

    private final static TexturedModal modal = new TexturedModal(ChatBox.GUI_LOCATION, 0, 14, 254, 202);
    private static final int TAB_LIST_X_OFFSET = 2;
    private static final int ARROW_BUTTON_W = 7;
    /**
     * Pixels the strip moves for one arrow click or one wheel notch.
     */
    private static final int TAB_SCROLL_STEP = 16;
    /**
     * Serves as the tray's minimum height and as the lower bound for wheel and drag hit tests in
     * tray-local coordinates.
     */
    public static final int TRAY_HEIGHT = 16;
    /**
     * Tabs and controls are drawn one pixel down, and tab hit tests accept only rows from 1 up to
     * 15 (exclusive).
     */
    private static final int TAB_Y_OFFSET = 1;

    /**
     * Height of the chat tray.
     *
     * @return The height of the tray
     */
    public static int getTrayHeight() {
        return TRAY_HEIGHT;
    }

    private final GuiPanel tabList;
    private final GuiPanel controls;
    private final ScrollArrowButton leftArrow;
    private final ScrollArrowButton rightArrow;
    private final AddChannelButton addBtn;
    private final ToggleButton toggleBtn;
    private final ChatHandle handle;

    /**
     * Insertion-ordered so its order matches tabList's children; channelAt also searches it in
     * reverse, from tab back to channel.
     */
    private final Map<Channel, ChatTab> map;
    /**
     * Pixels the tab strip is shifted left; clampTabScroll keeps it within 0 to (content width -
     * visible width).
     */
    private int tabScroll = 0;
    /**
     * Cached overflow state, so the controls panel is rebuilt only when overflow turns on or off.
     */
    private boolean arrowsVisible = false;
    private Channel lastAutoScrollChannel = null;
    /**
     * Starts at -1, which no real content width can equal, so the first overflowing frame always
     * runs the auto-scroll.
     */
    private int lastAutoScrollContentW = -1;

    private static final int OFFSCREEN_BADGE_PINGED = 0xe04545;
    private static final int OFFSCREEN_BADGE_UNREAD = 0xe0a030;

    /**
     * Off-screen unread totals above this value are shown as "9+".
     */
    private static final int OFFSCREEN_BADGE_CAP = 9;

    // ----- Drag-to-reorder state ---------------------------------------

    private static final int DRAG_THRESHOLD_PX = 5;

    /**
     * Set when a press lands on a tab and cleared by endTabDrag; while it is null, updateTabDrag
     * ignores movement.
     */
    private Channel dragSource;
    /**
     * Only the horizontal start is kept, because only horizontal travel counts toward the
     * threshold.
     */
    private int dragStartX;
    private int dragCursorX;
    private int dragCursorY;
    private boolean dragActive;

    private static final int BTN_COLOR_IDLE      = 0xcccccc;
    private static final int BTN_COLOR_HOVER     = 0xffffa0;

    private static final int BTN_COLOR_ACTIVE   = 0xffcc55;

    private static final int BTN_COLOR_DISABLED  = 0x555555;

    /**
     * Base alpha of the button hover background, scaled down further by chat opacity in
     * drawBtnHoverBg.
     */
    private static final int BTN_HOVER_BG_ALPHA = 0x33;

    /**
     * Tabs fill the centre and controls sit to the east; the arrow buttons are created here but
     * only join the controls panel once ensureScrollArrowsState sees overflow.
     */
    ChatTray() {
        super(new BorderLayout());
        tabList = new GuiPanel(new FlowLayout(TAB_LIST_X_OFFSET));
        addComponent(tabList, BorderLayout.Position.CENTER);
        controls = new GuiPanel(new FlowLayout());
        leftArrow = new ScrollArrowButton(this, false);
        rightArrow = new ScrollArrowButton(this, true);
        addBtn = new AddChannelButton();
        toggleBtn = new ToggleButton();
        handle = new ChatHandle();
        controls.addComponent(addBtn);
        controls.addComponent(toggleBtn);
        controls.addComponent(handle);
        addComponent(controls, BorderLayout.Position.EAST);
        map = new LinkedHashMap<>();
    }

    @Override
    public void drawComponent(GuiGraphics graphics, int mouseX, int mouseY) {
        // Forces the tab layout to be recomputed this frame, before any widths below are measured.
        tabList.markLayoutDirty();

        boolean open = TabbyChat.getInstance().isChatOpen();
        controls.setVisible(open);

        // Order matters: adding or removing the arrows changes the controls' width and so the tab
        // list's width, so layout must run after this, and the clamp must run against the new
        // widths.
        ensureScrollArrowsState();
        forceLayout();
        clampTabScroll();

        scrollActiveIntoView();

        if (open) {
            float opac = mc.options.chatOpacity().get().floatValue();
            // Background alpha is 70% of chat opacity, e.g. opacity 1.0 gives 178 and 0.5 gives
            // 89; a result of 0 skips the fill.
            int bgAlpha = (int) (opac * 0.7 * 255.0) & 0xff;
            if (bgAlpha > 0) {
                ILocation loc = getLocation();
                // Only the alpha byte is set, so the fill is translucent black.
                GuiUtils.fillRounded(graphics, 0, 0, loc.getWidth(), loc.getHeight(), (bgAlpha << 24));
            }
        }

        if (controls.isVisible()) {
            ILocation cl = controls.getLocation();
            // Controls are drawn one pixel lower than their layout position, and the mouse is
            // shifted the same way so hover checks line up.
            int cy = cl.getYPos() + 1;
            graphics.pose().pushPose();
            graphics.pose().translate(cl.getXPos(), cy, 0);
            controls.drawComponent(graphics, mouseX - cl.getXPos(), mouseY - cy);
            graphics.pose().popPose();
        }
        drawTabList(graphics, mouseX, mouseY);

        drawDragOverlay(graphics);
    }

    /**
     * Draws each tab shifted left by tabScroll inside a 14-pixel-high scissor box, skipping tabs
     * that lie wholly outside the visible width.
     */
    private void drawTabList(GuiGraphics graphics, int mouseX, int mouseY) {
        tabList.forceLayout();
        ILocation listLoc = tabList.getLocation();
        int visibleW = getTabListVisibleWidth();
        if (visibleW <= 0) {
            return;
        }
        int listX = listLoc.getXPos() + TAB_LIST_X_OFFSET;
        int listY = listLoc.getYPos() + TAB_Y_OFFSET;
        graphics.enableScissor(listX, listY,
                listX + visibleW,
                listY + 14);
        try {
            for (GuiComponent child : tabList.getComponents()) {
                if (!child.isVisible()) continue;
                ILocation cloc = child.getLocation();
                int childLeft = cloc.getXPos() - tabScroll;
                int childRight = childLeft + cloc.getWidth();
                // E.g. with tabScroll 30, a tab at x 10 and width 15 spans -20 to -5, so it is
                // skipped as wholly off the left.
                if (childRight <= 0 || childLeft >= visibleW) continue;
                int drawX = listX + childLeft;
                int drawY = listY + cloc.getYPos();
                graphics.pose().pushPose();
                graphics.pose().translate(drawX, drawY, 0);
                child.drawComponent(graphics, mouseX - drawX, mouseY - drawY);
                graphics.pose().popPose();
            }
        } finally {
            graphics.disableScissor();
        }

        // Drawn after the scissor is off, because the badges sit above the strip at a negative y.
        drawOffScreenUnreadHints(graphics, listX, visibleW);
    }

    /**
     * For each side of the strip, finds the highest status among hidden tabs and sums their unread
     * counts, then draws one pill above that end.
     */
    private void drawOffScreenUnreadHints(GuiGraphics g, int listX, int visibleW) {
        int leftWorst = 0, leftCount = 0;
        int rightWorst = 0, rightCount = 0;
        for (GuiComponent child : tabList.getComponents()) {
            if (!child.isVisible() || !(child instanceof ChatTab tab)) continue;
            ILocation cloc = child.getLocation();
            int childLeft = cloc.getXPos() - tabScroll;
            int childRight = childLeft + cloc.getWidth();

            boolean offLeft = childRight <= 0;
            boolean offRight = childLeft >= visibleW;
            if (!offLeft && !offRight) continue;

            int rank = statusRank(tab.getChannel().getStatus());
            if (rank == 0) continue;
            // Channels that are not ChatChannel add 0, so a side holding only such channels shows
            // no badge even when they are pinged.
            int unread = tab.getChannel() instanceof ChatChannel cc ? cc.getUnreadCount() : 0;
            if (offLeft) {
                if (rank > leftWorst) leftWorst = rank;
                leftCount += unread;
            } else {
                if (rank > rightWorst) rightWorst = rank;
                rightCount += unread;
            }
        }

        int badgeH = 9;
        int padX = 3;
        int gap = 1;
        // Places the 9-pixel badge with a 1-pixel gap above the tray's top edge, at y = -10.
        int badgeY = -(badgeH + gap);

        if (leftWorst > 0 && leftCount > 0) {
            String label = labelForCount(leftCount);
            int badgeW = badgeWidthFor(label, padX, badgeH);
            int col = (leftWorst == 2) ? OFFSCREEN_BADGE_PINGED : OFFSCREEN_BADGE_UNREAD;
            drawPill(g, listX, badgeY, badgeW, badgeH, label, col);
        }
        if (rightWorst > 0 && rightCount > 0) {
            String label = labelForCount(rightCount);
            int badgeW = badgeWidthFor(label, padX, badgeH);
            int col = (rightWorst == 2) ? OFFSCREEN_BADGE_PINGED : OFFSCREEN_BADGE_UNREAD;
            // The right badge is aligned to the right edge of the visible strip.
            int bx = listX + visibleW - badgeW;
            drawPill(g, bx, badgeY, badgeW, badgeH, label, col);
        }
    }

    /**
     * A one-character label gets a fixed width of badgeH + 1 (10). Longer labels get their text
     * width plus padding on both sides, but never less than 10.
     */
    private int badgeWidthFor(String label, int padX, int badgeH) {
        if (label.length() == 1) return badgeH + 1;
        int textW = mc.font.width(label);
        return Math.max(badgeH + 1, textW + padX * 2);
    }

    private static String labelForCount(int n) {
        return n > OFFSCREEN_BADGE_CAP ? "9+" : Integer.toString(n);
    }

    private void drawPill(GuiGraphics g, int bx, int by, int bw, int bh, String label, int rgb) {
        // Forces full alpha whatever the alpha byte in the given colour.
        int fill = 0xFF000000 | (rgb & 0x00FFFFFF);
        GuiUtils.fillRounded(g, bx, by, bx + bw, by + bh, fill);
        int tx = bx + (bw - mc.font.width(label)) / 2;
        // Centres the text vertically and then nudges it down one pixel.
        int ty = by + (bh - mc.font.lineHeight) / 2 + 1;
        g.drawString(mc.font, label, tx, ty, 0xFFFFFFFF, false);
    }

    /**
     * 2 for pinged, 1 for unread, 0 otherwise; a higher rank wins when one side holds several
     * hidden tabs.
     */
    private static int statusRank(ChannelStatus status) {
        if (status == ChannelStatus.PINGED) return 2;
        if (status == ChannelStatus.UNREAD) return 1;
        return 0;
    }

    /**
     * The tab list's width minus its left inset, floored at 0 so the drawing and clamp maths never
     * sees a negative width.
     */
    private int getTabListVisibleWidth() {
        return Math.max(0, tabList.getLocation().getWidth() - TAB_LIST_X_OFFSET);
    }

    private int getTabListContentWidth() {
        return tabList.getMinimumSize().width;
    }

    /**
     * Runs only when overflow changes. clearComponents drops every control, so the others are
     * added again after the arrows, which keeps the arrows leftmost.
     */
    private void ensureScrollArrowsState() {
        boolean overflow = getTabListContentWidth() > getTabListVisibleWidth();
        if (overflow == arrowsVisible) return;
        arrowsVisible = overflow;
        controls.clearComponents();
        if (arrowsVisible) {
            controls.addComponent(leftArrow);
            controls.addComponent(rightArrow);
        }
        controls.addComponent(addBtn);
        controls.addComponent(toggleBtn);
        controls.addComponent(handle);
        markLayoutDirty();
        clampTabScroll();
    }

    /**
     * E.g. content 300 and visible 200 give max 100, so a scroll of 130 becomes 100; when nothing
     * overflows, max is 0 and the scroll resets to 0.
     */
    private void clampTabScroll() {
        int max = Math.max(0, getTabListContentWidth() - getTabListVisibleWidth());
        if (tabScroll < 0) tabScroll = 0;
        if (tabScroll > max) tabScroll = max;
    }

    /**
     * @implNote Skips the scroll when the tab list doesn't overflow. Caches the last channel
     * and content width so the strip is only re-scrolled when either of them changes.
     */
    private void scrollActiveIntoView() {
        if (getTabListContentWidth() <= getTabListVisibleWidth()) return;
        Channel active = TabbyChat.getInstance().getChat().getActiveChannel();
        int contentW = getTabListContentWidth();
        // Because this runs every frame, re-scrolling with nothing changed would undo every arrow
        // or wheel scroll the user makes.
        if (active == lastAutoScrollChannel && contentW == lastAutoScrollContentW) {
            return;
        }
        lastAutoScrollChannel = active;
        lastAutoScrollContentW = contentW;
        // The cache is updated before the null checks, so a channel with no tab is not checked
        // again until the channel or width changes.
        if (active == null) return;
        ChatTab target = map.get(active);
        if (target == null) return;
        tabList.forceLayout();
        int left = target.getLocation().getXPos();
        int right = left + target.getLocation().getWidth();
        int visW = getTabListVisibleWidth();
        // E.g. visible width 60 and scroll 0, with the active tab spanning 40 to 90: the right
        // edge overshoots, so scroll becomes 30. A tab starting at 10 with scroll 30 sets the
        // scroll to 10.
        if (left - tabScroll < 0) {
            tabScroll = left;
        } else if (right - tabScroll > visW) {
            tabScroll = right - visW;
        }
        clampTabScroll();
    }

    /**
     * dir -1 scrolls toward the first tab and +1 toward the last; the result is always clamped.
     */
    void scrollTabs(int dir) {
        tabScroll += dir * TAB_SCROLL_STEP;
        clampTabScroll();
    }

    /**
     * Mouse wheel scrolls the tab strip when the cursor is over the tab list region.
     * Returns {@code true} when the wheel should be consumed by the tray, {@code false}
     * to fall through to chat scroll.
     */
    public boolean handleTabScroll(int mouseX, int mouseY, double amount) {
        // Coordinates are tray-local; the wheel is consumed only over the visible strip, and only
        // while the tabs overflow.
        if (mouseY < 0 || mouseY >= getTrayHeight()) return false;
        if (getTabListContentWidth() <= getTabListVisibleWidth()) return false;
        int listX = tabList.getLocation().getXPos() + TAB_LIST_X_OFFSET;
        int listX2 = listX + getTabListVisibleWidth();
        if (mouseX < listX || mouseX >= listX2) return false;
        // A positive amount (wheel up) scrolls toward the first tab.
        scrollTabs(amount > 0 ? -1 : 1);
        return true;
    }

    /**
     * Dispatch a click in tray-local coords to whatever's under it.
     * Returns {@code true} when a button or tab consumed it, {@code false}
     * when it hit the drag handle or nothing at all.
     */
    public boolean handleClick(int mouseX, int mouseY, int button) {
        // Control bounds are relative to the controls panel, so they are offset by its x and by
        // TAB_Y_OFFSET.
        int controlsX = controls.getLocation().getXPos();
        int controlsY = TAB_Y_OFFSET;
        // The arrows are only tested while they are in the controls panel.
        if (arrowsVisible) {
            Rectangle la = leftArrow.getLocation().asRectangle();
            if (mouseX >= controlsX + la.x && mouseX < controlsX + la.x + la.width
                    && mouseY >= controlsY + la.y && mouseY < controlsY + la.y + la.height) {
                scrollTabs(-1);
                return true;
            }
            Rectangle ra = rightArrow.getLocation().asRectangle();
            if (mouseX >= controlsX + ra.x && mouseX < controlsX + ra.x + ra.width
                    && mouseY >= controlsY + ra.y && mouseY < controlsY + ra.y + ra.height) {
                scrollTabs(1);
                return true;
            }
        }
        Rectangle ab = addBtn.getLocation().asRectangle();
        if (mouseX >= controlsX + ab.x && mouseX < controlsX + ab.x + ab.width
                && mouseY >= controlsY + ab.y && mouseY < controlsY + ab.y + ab.height) {
            addBtn.openPrompt();
            return true;
        }
        Rectangle tb = toggleBtn.getLocation().asRectangle();
        if (mouseX >= controlsX + tb.x && mouseX < controlsX + tb.x + tb.width
                && mouseY >= controlsY + tb.y && mouseY < controlsY + tb.y + tb.height) {
            toggleBtn.toggle();
            return true;
        }
        // A click on the handle reports unconsumed, so the caller decides what to do with it.
        if (isHandleHovered(mouseX, mouseY)) {
            return false;
        }
        int listX = tabList.getLocation().getXPos() + TAB_LIST_X_OFFSET;
        int visW = getTabListVisibleWidth();
        int stripL = listX;
        int stripR = listX + visW;
        for (GuiComponent comp : tabList.getComponents()) {
            int w = comp.getMinimumSize().width;
            int xL = listX + comp.getLocation().getXPos() - tabScroll;
            int xR = xL + w;
            // The hit range is clipped to the visible strip, so a partly hidden tab reacts only on
            // its visible part.
            int hitL = Math.max(xL, stripL);
            int hitR = Math.min(xR, stripR);
            if (hitR <= hitL) continue;
            if (mouseX < hitL || mouseX >= hitR) continue;
            if (mouseY < TAB_Y_OFFSET || mouseY >= 15)
                continue;
            if (comp instanceof ChatTab tab) {
                tab.handleClick(button);
            }
            // A click on any component in the strip is consumed, even one that is not a ChatTab.
            return true;
        }
        return false;
    }

    /**
     * The handle's location is relative to the controls panel, so the panel's x and the tray's y
     * offset are added.
     */
    public boolean isHandleHovered(int mouseX, int mouseY) {
        int hx = controls.getLocation().getXPos() + handle.getLocation().getXPos();
        int hy = TAB_Y_OFFSET + handle.getLocation().getYPos();
        return mouseX >= hx && mouseX < hx + handle.getLocation().getWidth()
                && mouseY >= hy && mouseY < hy + handle.getLocation().getHeight();
    }

    /**
     * A duplicate channel is ignored; a new tab is appended at the end of both the map and the
     * strip.
     */
    public void addChannel(Channel channel) {
        if (!map.containsKey(channel)) {
            ChatTab tab = new ChatTab(channel);
            map.put(channel, tab);
            tabList.addComponent(tab);
        }
    }

    public void removeChannel(Channel channel) {
        ChatTab tab = map.remove(channel);
        if (tab != null) {
            tabList.removeComponent(tab);
        }
    }

    /**
     * Leaves exactly one tab, for the default channel, and marks it active.
     */
    public void clear() {
        tabList.clearComponents();
        map.clear();
        addChannel(ChatChannel.DEFAULT_CHANNEL);
        ChatChannel.DEFAULT_CHANNEL.setStatus(ChannelStatus.ACTIVE);
    }

    /**
     * Channels in the list that have no tab are skipped, and tabs whose channel is missing from
     * the list are dropped from both the strip and the map.
     */
    public void rebuildOrder(List<Channel> ordered) {
        tabList.clearComponents();
        LinkedHashMap<Channel, ChatTab> reordered = new LinkedHashMap<>();
        for (Channel ch : ordered) {
            ChatTab tab = map.get(ch);
            if (tab != null) {
                reordered.put(ch, tab);
                tabList.addComponent(tab);
            }
        }
        map.clear();
        map.putAll(reordered);
    }

    // ---- Drag-to-reorder ----------------------------------------------

    /**
     * Begin a potential drag at the current mouse position. Tracking only
     * starts; the drag becomes active once the cursor moves more than
     * {@link #DRAG_THRESHOLD_PX} from the start.
     */
    public boolean startTabDrag(int mouseX, int mouseY) {
        // Always returns false, so the press is never consumed here; it only records a drag
        // candidate when it lands on a tab.
        if (mouseY >= getTrayHeight()) return false;
        Channel ch = channelAt(mouseX, mouseY);
        if (ch == null) return false;
        dragSource = ch;
        dragStartX = mouseX;
        dragCursorX = mouseX;
        dragCursorY = mouseY;
        dragActive = false;
        return false;
    }

    /**
     * Push cursor updates into an active drag. Engages {@link #dragActive}
     * the first time the cursor moves beyond {@link #DRAG_THRESHOLD_PX}.
     */
    public void updateTabDrag(int mouseX, int mouseY) {
        if (dragSource == null) return;
        dragCursorX = mouseX;
        dragCursorY = mouseY;
        // E.g. with a start at x 50, moving to 56 (6 > 5) activates the drag, but 55 does not;
        // vertical movement never counts.
        if (!dragActive && Math.abs(mouseX - dragStartX) > DRAG_THRESHOLD_PX) {
            dragActive = true;
        }
    }

    /**
     * Finalise a drag by moving the dragged channel to the drop slot. Does
     * nothing if the cursor never cleared the threshold; the drag state is
     * reset either way.
     */
    public void endTabDrag(int mouseX, int mouseY) {
        try {
            // The slot index counts tab components, so it lines up with getChannels only when the
            // tabs are in that list's order.
            if (!dragActive || dragSource == null) return;
            if (!(TabbyChat.getInstance().getChat() instanceof ChatManager cm)) return;
            int slotIdx = insertionIndexAt(mouseX, mouseY);
            if (slotIdx < 0) return;
            List<Channel> list = cm.getChannels();
            int from = list.indexOf(dragSource);
            if (from < 0) return;
            // Removing the source shifts later slots down by one. E.g. in [A,B,C,D], dropping A
            // (from 0) at slot 3 gives 2, which yields [B,C,A,D]; slot 0 or 1 for A moves nothing.
            int adjustedTo = slotIdx > from ? slotIdx - 1 : slotIdx;
            if (adjustedTo == from) return;
            cm.moveChannelTo(dragSource, adjustedTo);
        } finally {
            dragSource = null;
            dragActive = false;
        }
    }

    public boolean isDraggingTab() {
        return dragActive;
    }

    /**
     * Finds the tab under the cursor using the same clipped hit range as handleClick, then looks
     * up its channel by identity in the map.
     */
    private Channel channelAt(int mouseX, int mouseY) {
        int listX = tabList.getLocation().getXPos() + TAB_LIST_X_OFFSET;
        int visW = getTabListVisibleWidth();
        int stripL = listX;
        int stripR = listX + visW;
        for (GuiComponent comp : tabList.getComponents()) {
            ILocation cl = comp.getLocation();
            int x1 = listX + cl.getXPos() - tabScroll;
            int x2 = x1 + cl.getWidth();
            int hitL = Math.max(x1, stripL);
            int hitR = Math.min(x2, stripR);
            if (hitR <= hitL) continue;
            if (mouseX < hitL || mouseX >= hitR) continue;
            if (mouseY < TAB_Y_OFFSET || mouseY >= 15)
                continue;
            if (comp instanceof ChatTab tab) {
                for (var e : map.entrySet()) {
                    if (e.getValue() == tab) return e.getKey();
                }
            }
            // A non-tab component under the cursor ends the search with no channel.
            return null;
        }
        return null;
    }

    /**
     * Returns the index of the first tab whose midpoint is right of the cursor, or the tab count
     * when the cursor is past every midpoint; mouseY is not used. E.g. with listX 5, no scroll,
     * and tabs at 0 (width 20) and 22 (width 30), the midpoints are 15 and 42, so x 30 gives 1.
     */
    private int insertionIndexAt(int mouseX, int mouseY) {
        int listX = tabList.getLocation().getXPos() + TAB_LIST_X_OFFSET;
        int idx = 0;
        for (GuiComponent comp : tabList.getComponents()) {
            ILocation cl = comp.getLocation();
            int mid = listX + cl.getXPos() + cl.getWidth() / 2 - tabScroll;
            if (mouseX < mid) return idx;
            idx++;
        }
        return idx;
    }

    /**
     * Draws a 2-pixel yellow insertion marker at the slot the cursor is over, plus a ghost of the
     * dragged tab centred on the cursor.
     */
    private void drawDragOverlay(GuiGraphics graphics) {
        if (!dragActive || dragSource == null) return;

        int listX = tabList.getLocation().getXPos() + TAB_LIST_X_OFFSET;
        int visW = getTabListVisibleWidth();
        int target = insertionIndexAt(dragCursorX, dragCursorY);

        int markerX = listX;
        int idx = 0;
        int lastRight = listX;
        for (GuiComponent comp : tabList.getComponents()) {
            ILocation cl = comp.getLocation();
            int left = listX + cl.getXPos() - tabScroll;
            int right = left + cl.getWidth();
            if (idx == target) {
                // One pixel left of the target tab, in the gap before it.
                markerX = left - 1;
                break;
            }
            lastRight = right;
            idx++;
        }
        // Only a drop past the last tab, where the loop ran to the end, goes after it.
        if (target == tabList.getComponents().size()) {
            markerX = lastRight + 1;
        }

        int stripRight = listX + visW;
        // Keeps the marker inside the strip, from one pixel before its left edge up to its right
        // edge, even when the target tab is scrolled out of view.
        if (markerX < listX - 1) markerX = listX - 1;
        if (markerX > stripRight) markerX = stripRight;
        graphics.fill(markerX - 1, TAB_Y_OFFSET, markerX + 1,
                15, 0xFFFFCC00);

        ChatTab ghostSrc = map.get(dragSource);
        if (ghostSrc == null) return;
        int tabW = ghostSrc.getMinimumSize().width;
        int gx = dragCursorX - tabW / 2;
        int gy = TAB_Y_OFFSET;
        graphics.pose().pushPose();
        // A z offset of 50 puts the ghost in front of the tabs drawn earlier this frame.
        graphics.pose().translate(gx, gy, 50.0f);
        ghostSrc.drawGhost(graphics);
        graphics.pose().popPose();
    }

    @Nonnull
    @Override
    public Dimension getMinimumSize() {
        // Width is the tabs' full content width plus the controls and the inset; height is never
        // less than the tray height.
        final Dimension tabSize = tabList.getMinimumSize();
        int w = tabSize.width + controls.getMinimumSize().width + TAB_LIST_X_OFFSET;
        int h = Math.max(getTrayHeight(), Math.max(tabSize.height, controls.getMinimumSize().height));
        return new Dimension(w, h);
    }

    @Override
    public Rectangle getBounds() {
        return getLocation().asRectangle();
    }

    /**
     * Draws a faint white hover fill whose alpha is 0x33 scaled by chat alpha, e.g. 51 at full
     * opacity. Boxes of at least 3x3 leave out their four corner pixels for a rounded look.
     */
    private static void drawBtnHoverBg(GuiGraphics g, int w, int h, boolean hovered, int chatAlphaShifted) {
        if (!hovered) return;
        // The unsigned shift takes the alpha byte without sign extension, since a full-opacity
        // value is negative as an int.
        int bgAlpha = (BTN_HOVER_BG_ALPHA * (chatAlphaShifted >>> 24) / 0xff) & 0xff;
        if (bgAlpha == 0) return;
        int argb = (bgAlpha << 24) | 0xFFFFFF;
        if (w < 3 || h < 3) {
            g.fill(0, 0, w, h, argb);
        } else {
            g.fill(0, 1, w, h - 1, argb);
            g.fill(1, 0, w - 1, 1, argb);
            g.fill(1, h - 1, w - 1, h, argb);
        }
    }

    private static class AddChannelButton extends GuiComponent {

        AddChannelButton() {
            setLocation(new Location(0, 0, 10, 10));
        }

        void openPrompt() {
            Minecraft.getInstance().setScreen(new AddChannelScreen());
        }

        @Override
        public void drawComponent(GuiGraphics g, int mouseX, int mouseY) {
            // Chat opacity moved into the alpha byte, e.g. 1.0 gives 0xFF000000, ORed into each
            // colour.
            int opacShifted = ((int) (mc.options.chatOpacity().get() * 255)) << 24;
            int color = ((isHovered() ? BTN_COLOR_HOVER : BTN_COLOR_IDLE) | opacShifted);
            drawBtnHoverBg(g, 10, 10, isHovered(), opacShifted);
            // Two overlapping 6x2 and 2x6 bars form a plus sign centred in the 10x10 box.
            g.fill(2, 4, 8, 6, color);
            g.fill(4, 2, 6, 8, color);
        }

        @Nonnull
        @Override
        public Dimension getMinimumSize() {
            return new Dimension(10, 10);
        }
    }

    private static class ToggleButton extends GuiComponent {

        /**
         * The setting this button flips; it is read again on every draw, so changes made elsewhere
         * show up at once.
         */
        private final Value<Boolean> value = TabbyChat.getInstance().settings.advanced.keepChatOpen;

        ToggleButton() {
            setLocation(new Location(0, 0, 10, 10));
        }

        void toggle() {
            value.set(!value.get());
        }

        @Override
        public void drawComponent(GuiGraphics g, int mouseX, int mouseY) {
            int opacShifted = ((int) (mc.options.chatOpacity().get() * 255)) << 24;
            boolean on = value.get();
            drawBtnHoverBg(g, 10, 10, isHovered(), opacShifted);
            int frameColor = ((isHovered() ? BTN_COLOR_HOVER : BTN_COLOR_IDLE) | opacShifted);
            drawBorders(g, 1, 1, 8, 8, frameColor);
            // An inner 4x4 square is filled only while the setting is on.
            if (on) {
                int fillColor = (BTN_COLOR_ACTIVE | opacShifted);
                g.fill(3, 3, 7, 7, fillColor);
            }
        }

        @Nonnull
        @Override
        public Dimension getMinimumSize() {
            return new Dimension(10, 10);
        }
    }

    private static class ScrollArrowButton extends GuiComponent {

        private final ChatTray tray;
        private final boolean rightward;

        ScrollArrowButton(ChatTray tray, boolean rightward) {
            this.tray = tray;
            this.rightward = rightward;
            setLocation(new Location(0, 0, ARROW_BUTTON_W, 10));
        }

        /**
         * Disabled at each end of the range and whenever nothing overflows, so an arrow shows
         * greyed out at the limit it cannot pass.
         */
        private boolean canScroll() {
            int max = Math.max(0, tray.getTabListContentWidth() - tray.getTabListVisibleWidth());
            if (max == 0) return false;
            return rightward ? tray.tabScroll < max : tray.tabScroll > 0;
        }

        @Override
        public void drawComponent(GuiGraphics g, int mouseX, int mouseY) {
            int opacShifted = ((int) (mc.options.chatOpacity().get() * 255)) << 24;
            boolean enabled = canScroll();
            int color = ((!enabled ? BTN_COLOR_DISABLED : (isHovered() ? BTN_COLOR_HOVER : BTN_COLOR_IDLE)) | opacShifted);
            // Hover highlight is drawn only when the arrow can scroll.
            drawBtnHoverBg(g, ARROW_BUTTON_W, 10, enabled && isHovered(), opacShifted);
            int cy = 5;
            // Five rows of width 1, 2, 3, 2, 1 make a triangle pointing right from the left edge;
            // the left arrow mirrors it against the right edge.
            if (rightward) {
                int x0 = 1;
                int top = cy - 2;
                g.fill(x0, top, x0 + 1, top + 1, color);
                g.fill(x0, top + 1, x0 + 2, top + 2, color);
                g.fill(x0, top + 2, x0 + 3, top + 3, color);
                g.fill(x0, top + 3, x0 + 2, top + 4, color);
                g.fill(x0, top + 4, x0 + 1, top + 5, color);
            } else {
                int x1 = ARROW_BUTTON_W - 1;
                int top = cy - 2;
                g.fill(x1 - 1, top, x1, top + 1, color);
                g.fill(x1 - 2, top + 1, x1, top + 2, color);
                g.fill(x1 - 3, top + 2, x1, top + 3, color);
                g.fill(x1 - 2, top + 3, x1, top + 4, color);
                g.fill(x1 - 1, top + 4, x1, top + 5, color);
            }
        }

        @Nonnull
        @Override
        public Dimension getMinimumSize() {
            return new Dimension(ARROW_BUTTON_W, 10);
        }
    }

}
