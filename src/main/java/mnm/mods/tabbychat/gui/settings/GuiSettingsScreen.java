package mnm.mods.tabbychat.gui.settings;

import com.google.common.collect.Lists;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import mnm.mods.tabbychat.TabbyChat;
import mnm.mods.util.gui.GuiUtils;
import mnm.mods.util.gui.config.SettingPanel;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Modal-style settings overlay.
 * <p>
 * One {@link Screen} hosting a tab bar and a single {@link SettingPanel} that hosts an inner list
 * of widgets. Clicking a tab replaces the panel and rebuilds widgets; sub-panels (like the channel
 * list → filters drill-down) push the current panel onto a stack so {@link #popPanel()} can return
 * to the parent.
 */
public class GuiSettingsScreen extends Screen {

    private final List<TabEntry> tabs = Lists.newArrayList();
    private SettingPanel<?> activePanel;
    private int activeTab = 0;

    /** Stack of suspended panels — pushed when {@link #openSubPanel(SettingPanel)} is called. */
    private final Deque<SettingPanel<?>> panelStack = new ArrayDeque<>();

    /** Footer button — recreated on rebuild to reflect "Done" vs "Back". */
    private TcButton footerButton;

    /** Vertical scroll offset inside the panel content area. Reset to 0 on every panel rebuild. */
    private int scrollOffset = 0;

    /** Cached content rect from the most recent {@link #initActivePanel}. */
    private int contentTopY;
    private int contentBottomY;
    private int contentLeftX;
    private int contentRightX;

    // Computed in init()
    private int modalX, modalY, modalW, modalH;
    private int railW;

    public GuiSettingsScreen(@Nullable SettingPanel<?> initial) {
        super(Component.translatable("tabbychat.settings.title"));
        // Settings-only tabs first, then the Info navigator (read-only reference docs).
        tabs.add(new TabEntry("tabbychat.settings.general",
                GuiSettingsGeneral.class, GuiSettingsGeneral::new));
        tabs.add(new TabEntry("tabbychat.settings.server",
                GuiSettingsServer.class, GuiSettingsServer::new));
        tabs.add(new TabEntry("tabbychat.settings.channels",
                GuiChannelList.class, GuiChannelList::new));
        tabs.add(new TabEntry("tabbychat.settings.keybinds",
                GuiSettingsKeybinds.class, GuiSettingsKeybinds::new));
        tabs.add(new TabEntry("tabbychat.settings.info",
                GuiInfoScreen.class, GuiInfoScreen::new));

        if (initial != null) {
            // When an initial panel is given, that instance is kept as is and not recreated, even
            // if it matches a tab.
            this.activePanel = initial;
            // Pick matching tab so highlight is honest, fall back to first.
            Class<?> initialClass = initial.getClass();
            for (int i = 0; i < tabs.size(); i++) {
                // Classes are compared exactly, so a subclass of a tab's panel leaves tab 0
                // highlighted.
                if (tabs.get(i).panelClass == initialClass) {
                    this.activeTab = i;
                    // Returning here is safe because the rest of the constructor only handles the
                    // case with no initial panel.
                    return;
                }
            }
        } else if (!tabs.isEmpty()) {
            // TabEntry.create returns null if its factory throws. In that case activePanel stays
            // null and init skips the panel.
            this.activePanel = tabs.get(0).create();
        }
    }

    @Override
    protected void init() {
        super.init();
        this.modalW = TcTheme.modalWidth(this.width);
        this.modalH = TcTheme.modalHeight(this.height);
        this.railW = TcTheme.railWidth(this.modalW);
        // The modal is centred. Odd leftovers round down, so any extra pixel goes to the right or
        // bottom.
        this.modalX = (this.width - this.modalW) / 2;
        this.modalY = (this.height - this.modalH) / 2;

        // Anchor a ChromeWidget so the renderer hands us the GuiGraphics each frame to draw the
        // modal chrome.
        addRenderableWidget(new ChromeWidget(this.width, this.height,
                (g, mx, my, pt) -> drawChrome(g, mx, my, pt)));

        // Tab pills — stacked from the top of the rail, inset 6px from each rail edge.
        int railX = this.modalX + 1;
        // 36 is the title bar height, plus a 1 px divider and a 16 px top inset. It matches divTop
        // in drawChrome.
        int railY = this.modalY + TcTheme.TITLE_BAR_H + 1 + 16;
        int pillH = 26;
        int pillGap = 2;
        for (int i = 0; i < tabs.size(); i++) {
            final int idx = i;
            TabPill pill = new TabPill(
                    railX + 6,
                    railY + i * (pillH + pillGap),
                    railW - 12,
                    pillH,
                    Component.translatable(tabs.get(i).translationKey),
                    () -> idx == activeTab,
                    () -> selectTab(idx));
            addRenderableWidget(pill);
        }

        // Footer button: "Back" when inside a sub-panel, otherwise "Done".
        int btnH = 22;
        // The width is a fifth of the modal width, kept between 60 and 100. For example, modalW
        // 400 gives 80.
        int btnW = Math.min(100, Math.max(60, this.modalW / 5));
        // This centres the button in the 40 px footer band. With btnH 22, it sits 9 px below the
        // band top.
        int btnY = this.modalY + this.modalH - TcTheme.FOOTER_BAR_H + (TcTheme.FOOTER_BAR_H - btnH) / 2;
        int btnX = this.modalX + this.modalW - btnW - 16;
        // The label and action are captured when the screen is initialised. Every stack change
        // calls rebuild, so they stay current.
        boolean atSubPanel = !panelStack.isEmpty();
        Component footerLabel = atSubPanel
                ? Component.translatable("gui.back")
                : Component.translatable("gui.done");
        this.footerButton = new TcButton(btnX, btnY, btnW, btnH, footerLabel,
                TcButton.Style.PRIMARY,
                b -> {
                    if (atSubPanel) popPanel();
                    else onClose();
                });
        addRenderableWidget(this.footerButton);

        if (activePanel != null) {
            initActivePanel();
        }
    }

    // --- Tabs ---

    private void selectTab(int idx) {
        // Clicking the current tab does nothing, unless a sub-panel is open or the panel shown is
        // not the tab's own. In that case the tab is recreated, returning to its root.
        if (idx == activeTab && panelStack.isEmpty() && activePanel != null
                && activePanel.getClass() == tabs.get(idx).panelClass) return;
        // Settings are saved before the panel is replaced, because the old panel's edits live only
        // in the shared setting values.
        saveActive();
        this.activeTab = idx;
        // Switching tabs discards any suspended sub-panels. Back can only return within the tab
        // the user is on.
        panelStack.clear();
        this.activePanel = tabs.get(idx).create();
        rebuild();
    }

    /** Replaces the active panel with a sub-panel, pushing the previous panel onto the stack. */
    public void openSubPanel(SettingPanel<?> panel) {
        saveActive();
        if (activePanel != null) panelStack.push(activePanel);
        this.activePanel = panel;
        rebuild();
    }

    /** Pops back to the previous panel. No-op if the stack is empty. */
    private void popPanel() {
        if (panelStack.isEmpty()) return;
        saveActive();
        this.activePanel = panelStack.pop();
        rebuild();
    }

    /**
     * Routes a sub-pane button click. If the top of the panel stack is already an instance of
     * {@code expectedTop}, pops it (acting as a toggle for that pane); otherwise opens the
     * supplied sub-panel on top of the current stack. The caller provides the factory used to
     * build a fresh sub-panel in the open case — passing it in lets us defer construction so the
     * common toggle-close case doesn't allocate.
     */
    public void popOrOpen(Class<?> expectedTop, Supplier<SettingPanel<?>> fallback) {
        // Classes are compared exactly against the suspended panel on top of the stack, not the
        // active one.
        if (!panelStack.isEmpty() && panelStack.peek().getClass() == expectedTop) {
            popPanel();
        } else {
            openSubPanel(fallback.get());
        }
    }

    /**
     * Replaces the active panel with a freshly-constructed instance of the same class. Callers
     * use this after side-effects that change the panel's data — most commonly recording a new
     * keybind, which mutates the underlying {@code Value} and warrants reading back the new
     * label off the panel. Subsequent stack entries (sub-pane state below the active panel) are
     * untouched. No-op if there's no active panel.
     */
    public void refreshActivePanel() {
        if (activePanel != null) {
            try {
                activePanel = activePanel.getClass().getDeclaredConstructor().newInstance();
            } catch (Exception ignored) {
                // If reflective instantiation fails, fall through and just rebuild off the
                // existing instance.
            }
            rebuild();
        }
    }

    private void rebuild() {
        // Drop everything then re-init. clearWidgets gives us a fresh children() list.
        this.clearWidgets();
        this.init();
    }

    private void initActivePanel() {
        // Reserve 6 px on the right of the content area for the scrollbar (4 px) plus a 2 px gap.
        int contentX = modalX + railW + 16;
        int contentY = modalY + TcTheme.TITLE_BAR_H + 16;
        int contentW = modalW - railW - 32;
        // The height removes the 36 px title, the 40 px footer and 16 px of padding at top and
        // bottom.
        int contentH = modalH - TcTheme.TITLE_BAR_H - TcTheme.FOOTER_BAR_H - 32;
        this.contentLeftX = contentX;
        this.contentTopY = contentY;
        this.contentRightX = contentX + contentW;
        this.contentBottomY = contentY + contentH;
        // 6 px is reserved for the 4 px scrollbar plus a 2 px gap. drawScrollbarIfNeeded draws the
        // track from contentRightX + 1.
        int panelWidth = contentW - 6;
        activePanel.init(this, contentX, contentY, panelWidth, contentH);
        // Reset scroll on panel switch so the new panel always starts top-aligned (otherwise a
        // long detail pane that was scrolled would leave the next panel partially offscreen).
        scrollOffset = 0;
        // The viewport must be set before scrolling is applied, so the panel can clip or hide rows
        // outside it.
        activePanel.setViewport(contentTopY, contentBottomY);
        activePanel.applyScrollOffset(0);
        for (AbstractWidget w : activePanel.getWidgets()) {
            addRenderableWidget(w);
        }
    }

    /** Maximum allowable scroll offset given current panel height and viewport. */
    private int maxScroll() {
        if (activePanel == null) return 0;
        int viewportH = contentBottomY - contentTopY;
        // If the content fits the viewport, the result is 0, which turns off scrolling and the
        // scrollbar.
        return Math.max(0, activePanel.getContentHeight() - viewportH);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Only scroll the active panel when the cursor is over the content area. This keeps the
        // tab rail and footer available for normal mouse targeting.
        if (activePanel != null
                && mouseX >= contentLeftX && mouseX < contentRightX
                && mouseY >= contentTopY && mouseY < contentBottomY
                && maxScroll() > 0) {
            // Each wheel notch moves 16 px. A positive scrollY (wheel up) lowers the offset,
            // moving toward the top.
            int delta = (int) (-scrollY * 16.0);
            int next = scrollOffset + delta;
            // The offset is clamped to 0..maxScroll, so fast scrolling cannot go past either end.
            scrollOffset = Math.max(0, Math.min(maxScroll(), next));
            activePanel.applyScrollOffset(scrollOffset);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    private void saveActive() {
        TabbyChat tc = TabbyChat.getInstance();
        // Both stores are saved on every panel change and on close. Null checks cover the case
        // where either store is not loaded.
        if (tc.settings != null) tc.settings.save(tc.getDataFolder());
        if (tc.serverSettings != null) tc.serverSettings.save(tc.getDataFolder());
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Surface the active panel's hovered-row tooltip (if any) via the screen-local tooltip
        // system. Done before super.render so the chrome / widgets paint normally and the
        // tooltip overlays at the end of the pass.
        if (activePanel != null) {
            Component tip = activePanel.collectHoveredTooltip(mouseX, mouseY);
            if (tip != null) {
                // The tooltip is queued before super.render so it draws after the chrome and
                // widgets in the same frame.
                setTooltipForNextRenderPass(tip);
            }
        }
        super.render(g, mouseX, mouseY, partialTick);
    }

    private void drawChrome(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Modal chrome.
        TcTheme.drawModalChrome(g, this.width, this.height, modalX, modalY, modalW, modalH);
        TcTheme.drawTitleBar(g, this.font, this.getTitle(), modalX, modalY, modalW);
        TcTheme.drawFooterBar(g, modalX, modalY + modalH, modalW);

        // Rail divider — single 1px vertical line between rail and panel.
        int divX = modalX + railW;
        // The divider runs from just below the title bar to the top of the 40 px footer.
        int divTop = modalY + TcTheme.TITLE_BAR_H + 1;
        int divBottom = modalY + modalH - TcTheme.FOOTER_BAR_H;
        g.fill(divX, divTop, divX + 1,
                divBottom, TcTheme.BORDER);

        // Active panel — render its widget tree.
        if (activePanel != null) {
            // The panel is drawn from the chrome widget's callback, so it paints in that widget's
            // slot among the screen's renderables.
            activePanel.render(g, mouseX, mouseY, partialTick);
        }

        // Scrollbar column — only painted when overflow exists, so panels that visually fit
        // their content don't show a permanently-empty rail. Reserved column lives in
        // initActivePanel's panel width calculation.
        drawScrollbarIfNeeded(g);
    }

    private void drawScrollbarIfNeeded(GuiGraphics g) {
        int max = maxScroll();
        if (max <= 0) return;
        int trackX = contentRightX + 1;
        int trackW = 4;
        int trackTop = contentTopY;
        int trackBottom = contentBottomY;
        int trackH = trackBottom - trackTop;
        g.fill(trackX, trackTop, trackX + trackW, trackBottom,
                0x40000000);
        int contentH = activePanel.getContentHeight();
        // The thumb is proportional to the visible fraction, with a minimum of 20 px. For example,
        // trackH 100 and contentH 400 give 25 px. contentH is above trackH here because max is
        // greater than 0.
        int thumbH = Math.max(20, trackH * trackH / contentH);
        if (thumbH > trackH) thumbH = trackH;
        // At max scroll the thumb's bottom edge sits at trackBottom; at offset 0 its top edge
        // sits at trackTop. Linear interpolation in between.
        int thumbY = trackTop + (max == 0 ? 0 : (scrollOffset * (trackH - thumbH) / max));
        GuiUtils.fillRounded(g, trackX, thumbY, trackX + trackW, thumbY + thumbH,
                TcTheme.ACCENT);
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while this screen is open.
        return false;
    }

    @Override
    public void onClose() {
        // Settings are saved before the screen closes, so edits from the last panel are kept.
        saveActive();
        this.minecraft.setScreen(null);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Channel-filters panel hosts a window-level dropdown popup that sits below row content.
        // When it's open, give it first crack at any click not handled by widgets (mainly so a
        // click outside the popup dismisses it and a click on a popup row picks).
        boolean handled = super.mouseClicked(mouseX, mouseY, button);
        // Only left clicks not taken by a widget are forwarded. Once forwarded, the click always
        // counts as handled.
        if (!handled && button == 0 && activePanel instanceof GuiChannelFilters) {
            ((GuiChannelFilters) activePanel).onMouseClick(mouseX, mouseY);
            return true;
        }
        return handled;
    }

    private static class TabEntry {
        final String translationKey;
        final Class<? extends SettingPanel<?>> panelClass;
        final Supplier<SettingPanel<?>> factory;

        TabEntry(String key, Class<? extends SettingPanel<?>> panelClass,
                 Supplier<SettingPanel<?>> factory) {
            this.translationKey = key;
            this.panelClass = panelClass;
            this.factory = factory;
        }

        SettingPanel<?> create() {
            try {
                return factory.get();
            } catch (Exception e) {
                // A factory that throws yields null instead of crashing the screen. Callers then
                // run with no active panel.
                return null;
            }
        }
    }
}
