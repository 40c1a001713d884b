package mnm.mods.util.gui.config;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import mnm.mods.tabbychat.gui.settings.TcButton;
import mnm.mods.tabbychat.gui.settings.TcField;
import mnm.mods.tabbychat.gui.settings.TcRow;
import mnm.mods.tabbychat.gui.settings.TcTheme;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * One pane of a tabbed settings category.
 *
 * <p>Holds only widget-positioning and lifecycle logic: given
 * {@code (x, y, w, h)} from the screen, it produces widgets laid out in a
 * vertical flow and shifts them when the screen scrolls.</p>
 *
 * <h3>Authoring widgets</h3>
 * <p>Subclasses build widgets in {@link #buildWidgets()} and place them into
 * the panel with {@link #addRow(AbstractWidget)} or
 * {@link #addColumns(AbstractWidget...)}. The panel's content height is
 * derived from all widgets' bounding boxes.</p>
 *
 * <h3>Scrolling</h3>
 * <p>Each widget's content-space Y is recorded after {@link #buildWidgets()}.
 * {@link #applyScrollOffset(int)} sets every widget's Y to that value minus
 * the scroll offset, and widgets outside the viewport are hidden.</p>
 */
public abstract class SettingPanel<T> {

    // Screen-coordinate bounds, set by the screen before init() runs.
    protected Screen screen;
    /**
     * Screen-space bounds. They are valid only after init has run.
     */
    protected int x, y, width, height;

    protected final List<AbstractWidget> widgets = new ArrayList<>();
    /** Content-space Y for each widget at layout time. Index-aligned with {@link #widgets}. */
    protected final List<Integer> originalY = new ArrayList<>();

    /** Value model. Subclasses read current values out of this in {@link #buildWidgets()}. */
    protected T value;

    /** Next row's content-space Y. Updated by addRow/addColumns/advance/section. */
    private int cursorY;

    private final List<SectionMark> sections = new ArrayList<>();

    public SettingPanel(T value) {
        this.value = value;
    }

    /**
     * Called by the screen when the pane activates. Builds widgets inside the
     * panel rect and records their content-space Y for scroll shifting.
     */
    public void init(Screen screen, int x, int y, int width, int height) {
        this.screen = screen;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        // The layout starts at the panel top, so content space and screen space match until a
        // scroll is applied.
        this.cursorY = y;
        // All three lists are cleared so a repeated init does not duplicate widgets or section
        // headers.
        widgets.clear();
        sections.clear();
        originalY.clear();
        buildWidgets();
        // Y is recorded after building and before any scroll, which keeps originalY index-aligned
        // with widgets. A widget added later has no entry and is never moved by applyScrollOffset.
        for (var w : widgets) originalY.add(w.getY());
    }

    /**
     * Total content height in pixels, measured from the panel's top to the
     * lowest widget bottom or the layout cursor, whichever is further down.
     */
    public int getContentHeight() {
        int maxBottom = cursorY;
        for (int i = 0; i < widgets.size(); i++) {
            var w = widgets.get(i);
            // A widget without a recorded Y falls back to its current, possibly scrolled, Y.
            int oy = (i < originalY.size()) ? originalY.get(i) : w.getY();
            maxBottom = Math.max(maxBottom, oy + w.getHeight());
        }
        // The height counts from the panel top and includes the 6 px gap after the last row. With
        // y=40 and a last bottom of 100, the cursor is 106 and the height is 66.
        return maxBottom - y;
    }

    /**
     * Section header Y positions in content space, ignoring scroll.
     */
    public List<int[]> getSectionMarks() {
        List<int[]> out = new ArrayList<>(sections.size());
        // Each array holds one element, the header's content-space Y.
        for (SectionMark s : sections) out.add(new int[] { s.y });
        return out;
    }

    /** Viewport bounds; unbounded until the screen sets them. */
    private int viewportTop = Integer.MIN_VALUE;
    private int viewportBottom = Integer.MAX_VALUE;

    /**
     * Inform the panel of the screen's current scroll viewport. Widgets
     * entirely outside {@code [top, bottom)} get {@code visible = false}
     * and {@code active = false} so they neither render nor accept clicks.
     */
    public void setViewport(int top, int bottom) {
        this.viewportTop = top;
        this.viewportBottom = bottom;
        applyVisibilityCulling();
    }

    private void applyVisibilityCulling() {
        for (AbstractWidget w : widgets) {
            int wy = w.getY();
            int wb = wy + w.getHeight();
            // The test is an overlap test, so a partly visible widget stays shown. A widget whose
            // bottom equals viewportTop counts as outside.
            boolean inViewport = wb > viewportTop && wy < viewportBottom;
            w.visible = inViewport;
            // Active is cleared as well, so an off-screen widget cannot take clicks.
            w.active = inViewport;
        }
    }

    /**
     * Apply a scroll position. {@code scrollOffset} is the number of pixels
     * the content is shifted up. Sets every widget's Y to
     * {@code originalY - scrollOffset}, then hides and disables widgets
     * outside the viewport via {@link #applyVisibilityCulling()}.
     */
    public void applyScrollOffset(int scrollOffset) {
        // Remembered so render can translate section header positions.
        this.currentScrollOffset = scrollOffset;
        // The loop is bounded by both lists, so widgets without a recorded Y are left where they
        // are.
        for (int i = 0; i < widgets.size() && i < originalY.size(); i++) {
            // An original Y of 120 with an offset of 30 puts the widget at 90.
            widgets.get(i).setY(originalY.get(i) - scrollOffset);
        }
        applyVisibilityCulling();
    }

    /** Subclass override — instantiate widgets and call {@link #addRow(AbstractWidget)}. */
    protected abstract void buildWidgets();

    /**
     * The panel's composed widget list, for the screen to render and
     * dispatch input to.
     */
    public List<AbstractWidget> getWidgets() {
        return widgets;
    }

    /** Convenience: y of the next row, used for building widgets in vertical flow. */
    protected int nextRowY() {
        return cursorY;
    }

    /** Advance the cursor without adding a widget — for blank vertical space. */
    protected void advance(int dy) {
        cursorY += dy;
    }

    /** Section header. Every section after the first gets a 12 pixel gap before it. */
    protected void section(Component title) {
        if (!sections.isEmpty()) {
            // The first section starts directly at the cursor, and later sections begin 12 px
            // further down.
            cursorY += 12; // visual gap before subsequent sections
        }
        sections.add(new SectionMark(title, cursorY));
        // A header takes one font line plus 6 px. With a 9 px font that is 15.
        cursorY += Minecraft.getInstance().font.lineHeight + 6;
    }

    /**
     * Append a widget to the panel body and move the cursor below it. The
     * widget's Y must already be set by the caller.
     */
    protected void addRow(AbstractWidget w) {
        widgets.add(w);
        // The next row starts 6 px below this widget. The caller must set its Y first, usually
        // from nextRowY().
        cursorY = w.getY() + w.getHeight() + 6;
    }

    /**
     * Add several widgets side by side. Each widget's position and size are
     * assumed already set by the caller; the cursor moves below the tallest one.
     */
    protected void addColumns(AbstractWidget... cols) {
        // An empty call leaves the cursor unchanged.
        if (cols.length == 0) return;
        // The cursor is set from these widgets alone and is not compared with its earlier value.
        int maxBottom = 0;
        for (AbstractWidget w : cols) {
            widgets.add(w);
            maxBottom = Math.max(maxBottom, w.getY() + w.getHeight());
        }
        cursorY = maxBottom + 6;
    }

    /** Compute the X of column {@code n} in a {@code cols}-wide grid. */
    protected int columnX(int n, int cols, int gap) {
        // With width 200, 3 columns and a gap of 10, colW is (200-20)/3 = 60 and column 2 starts
        // at x+140. Integer division can leave the last column up to cols-1 px short of the right
        // edge.
        int colW = (width - gap * (cols - 1)) / cols;
        return x + n * (colW + gap);
    }

    /** Compute the width of one of {@code cols} columns separated by {@code gap}. */
    protected int columnW(int cols, int gap) {
        // This is the same formula as columnX, so the two must change together. cols must be at
        // least 1.
        return (width - gap * (cols - 1)) / cols;
    }

    /**
     * Offset subtracted from every widget Y in {@link #applyScrollOffset}.
     * Used by {@link #render} to translate section header Y from content-space
     * to screen-space.
     */
    private int currentScrollOffset = 0;

    /**
     * Per-frame render hook for non-widget decorations (section headers).
     * Widgets themselves are rendered by the screen via {@link #getWidgets()}.
     *
     * <p>Section header positions are stored in content space, so they are
     * translated by {@code -scrollOffset} here.</p>
     */
    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        int headerH = Minecraft.getInstance().font.lineHeight;
        for (SectionMark s : sections) {
            // Headers are stored in content space, so the current scroll is subtracted here.
            int drawY = s.y - currentScrollOffset;
            // Skip section headers outside the viewport.
            if (drawY + headerH <= viewportTop || drawY >= viewportBottom) continue;
            // Headers span the full panel width and start at its left edge.
            TcTheme.drawSectionHeader(g, Minecraft.getInstance().font, s.title, x, drawY, width);
        }
    }

    /**
     * Return the tooltip of the first widget that reports one for the cursor
     * position, or {@code null} if none.
     */
    public @Nullable Component collectHoveredTooltip(int mouseX, int mouseY) {
        // The first matching widget in list order wins. Widget types other than these three never
        // supply a tooltip.
        for (AbstractWidget w : widgets) {
            Component tip = null;
            if (w instanceof TcRow row) {
                tip = row.getHoveredTooltip(mouseX, mouseY);
            } else if (w instanceof TcField f) {
                tip = f.getHoveredTooltip(mouseX, mouseY);
            } else if (w instanceof TcButton b) {
                tip = b.getHoveredTooltip(mouseX, mouseY);
            }
            if (tip != null) return tip;
        }
        return null;
    }

    /** Read the value model. */
    public T getValue() {
        return value;
    }

    /**
     * The title and its content-space Y, as placed by section().
     */
    private record SectionMark(Component title, int y) {
    }
}
