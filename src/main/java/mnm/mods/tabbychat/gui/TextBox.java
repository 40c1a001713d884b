/*
 * Draws and manages the chat input bar at the bottom of the screen, keeping text, cursor and
 * selection in an EditBox whose own rendering is suppressed. Each drawAtBottom call word-wraps the
 * value through a cache keyed on text and width, sizes the bar to the wrapped lines, then draws
 * selection, colored text and cursor inside a translated, scissored region, and finally a badge
 * showing how many messages the text would split into. Span coloring is worked out per line by
 * regex rules, earlier rules winning overlaps. consumeSplitMessages empties the box and returns
 * the text cut into VANILLA_LIMIT-sized chunks.
 */
package mnm.mods.tabbychat.gui;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

import mnm.mods.tabbychat.TabbyChat;
import mnm.mods.tabbychat.api.gui.ChatInput;
import mnm.mods.util.Location;
import mnm.mods.util.gui.GuiComponent;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

public class TextBox extends GuiComponent implements ChatInput {

    // Vanilla MC drops/truncates anything past this length.
    public static final int VANILLA_LIMIT = 256;
    private static final int MAX_VISIBLE_LINES = 6;

    // ── Color palette (AARRGGBB) ──────────────────────────────────────────────
    private static final int COLOR_DEFAULT = 0xFFFFFFFF; // text  – plain
    private static final int COLOR_BOLD_EMOTE = 0xFFB8993B; // **text** – heavy emote / action
    private static final int COLOR_EMOTE = 0xFFF7CC4A; // *text*  – roleplay emote
    private static final int COLOR_OOC = 0xFF55FF55; // ((text)) – out-of-character
    private static final int COLOR_QUOTE = 0xFFAAAAAA; // "text"  – spoken / quoted

    /**
     * Pairs a pattern with the ARGB color used for every match it claims.
     */
    private record SpanRule(Pattern pattern, int color) {
    }

    // Order here determines matching priority when spans overlap.
    private static final List<SpanRule> SPAN_RULES = List.of(
            new SpanRule(Pattern.compile("\\*\\*[^*]+\\*\\*"), COLOR_BOLD_EMOTE), // **...**
            new SpanRule(Pattern.compile("\\*[^*]+\\*"), COLOR_EMOTE), // *...*
            new SpanRule(Pattern.compile("\\(\\([^)]*\\)\\)"), COLOR_OOC), // ((...))
            new SpanRule(Pattern.compile("\"[^\"]+\""), COLOR_QUOTE) // "..."
    );

    /**
     * Reassigned from mc.font on each drawAtBottom so widths and line heights follow the current
     * font.
     */
    private Font fr = mc.font;
    private final EditBox editBox;

    /**
     * The wrap cache is valid only while both the value and the width match these two keys.
     */
    private String lastCachedValue = null;
    private int lastCachedWidth = -1;
    private List<String> wrappedLinesCache = null;

    /**
     * The anonymous subclass paints nothing, so only this class's drawing methods put the input on
     * screen.
     */
    TextBox() {
        editBox = new EditBox(fr, 0, 0, 200, 12, Component.empty()) {
            @Override
            public void renderWidget(GuiGraphics g, int mx, int my, float pt) {
            }
        };
        // Length is unbounded here; long text is cut into messages of at most VANILLA_LIMIT
        // characters by TabbyChat.sendChat instead.
        editBox.setMaxLength(Integer.MAX_VALUE);
        editBox.setBordered(false);
        editBox.setEditable(true);
        // With losing focus disabled and focus set, the box keeps taking key input for as long as
        // it exists.
        editBox.setCanLoseFocus(false);
        editBox.setFocused(true);
        editBox.setVisible(true);
    }

    /**
     * Reads the EditBox's private selection anchor by reflection; if that fails it returns the
     * cursor position, which makes drawSelection see an empty selection.
     */
    private int getHighlightPos() {
        try {
            Field f = EditBox.class.getDeclaredField("highlightPos");
            f.setAccessible(true);
            return (int) f.get(editBox);
        } catch (ReflectiveOperationException e) {
            return editBox.getCursorPosition();
        }
    }

    @Override
    public void onClosed() {
        // Clearing the value here means reopening chat starts with an empty bar.
        editBox.setValue("");
        super.onClosed();
    }

    public void drawAtBottom(GuiGraphics graphics, int screenW, int screenH) {
        if (!TabbyChat.getInstance().isChatOpen())
            return;
        fr = mc.font;

        int barX = 2;
        int barW = screenW - 4;
        List<String> lines = getWrappedLinesAtWidth(barW);
        // Bar grows with the wrapped text, from 1 line up to MAX_VISIBLE_LINES; past that the text
        // scrolls inside it.
        int visibleLines = Math.min(MAX_VISIBLE_LINES, Math.max(1, lines.size()));

        // With a lineHeight of 9, lineStep is 11; three wrapped lines give barH = 37 and barY =
        // screenH - 39, leaving 2 pixels below the bar.
        int lineStep = fr.lineHeight + 2;
        int barH = lineStep * visibleLines + 4;
        int barY = screenH - barH - 2;

        editBox.setX(barX);
        editBox.setY(barY);
        editBox.setWidth(barW);
        editBox.setHeight(barH);

        // Updating the location keeps getBounds and getWrappedLines in step with the bar as drawn.
        setLocation(new Location(barX, barY, barW, barH));

        graphics.pose().pushPose();
        graphics.pose().translate(barX, barY, 0.0F);
        graphics.fill(0, 0, barW, barH, 0xC0000000);

        // The first shown line is chosen so the cursor's line is shown, and the lines are cut at
        // the bar's edges.
        String value = editBox.getValue();
        // Wrapped lines drop the space at each break, so one space is skipped after a line when
        // present; breaking on cursor <= passed puts a cursor at a line's end on that line, and
        // the last line is the fallback.
        int cursorLine = 0;
        for (int passed = 0; cursorLine < lines.size() - 1; cursorLine++) {
            passed += lines.get(cursorLine).length();
            if (editBox.getCursorPosition() <= passed) break;
            if (passed < value.length() && value.charAt(passed) == ' ') passed++;
        }
        int firstLine = Math.max(0, Math.min(cursorLine - visibleLines + 1, lines.size() - visibleLines));
        // The scissor keeps a 1-pixel margin at the top and bottom, so lines scrolled out of view
        // are clipped.
        graphics.enableScissor(0, 1, barW, barH - 1);
        graphics.pose().pushPose();
        // Shifting up by firstLine steps lets the three draw methods lay out every line from y = 3
        // and leave the hiding to the scissor.
        graphics.pose().translate(0.0F, -firstLine * lineStep, 0.0F);
        drawSelection(graphics, lines);
        drawText(graphics, lines);
        drawCursor(graphics, lines);
        graphics.pose().popPose();
        graphics.disableScissor();
        // The badge sits above the bar at a negative y, so it is drawn after the scissor is lifted
        // but before the bar translation is popped.
        drawSplitBadge(graphics, barW);

        graphics.pose().popPose();
    }

    @Override
    public void drawComponent(GuiGraphics graphics, int mouseX, int mouseY) {
        // Disabled element, drawAtBottom will be used instead.
    }

    // ── Rendering ─────────────────────────────────────────────────────────────

    private void drawText(GuiGraphics g, List<String> lines) {
        // The starting y of 3 and step of lineHeight + 2 match drawSelection and drawCursor, so
        // highlight, text and cursor line up.
        int y = 3;
        for (String line : lines) {
            drawColoredLine(g, line, 3, y);
            y += fr.lineHeight + 2;
        }
    }

    /**
     * Renders one line of text with syntax highlighting.
     *
     * Walks the line left-to-right, using a single pass over the sorted span list.
     * At each position: emit a pending plain-text run if new text accumulated,
     * then advance by the matched span's substring. No span-boundary scanning
     * needed at draw time — that work is done in buildColorSpans.
     */
    private void drawColoredLine(GuiGraphics g, String line, int x, int y) {
        if (line.isEmpty())
            return;

        // Spans come back sorted and non-overlapping, so each substring below is drawn once, in
        // order.
        List<int[]> spans = buildColorSpans(line);
        int cursor = 0; // next character index not yet rendered

        for (int[] span : spans) {
            int start = span[0];
            int end = span[1]; // exclusive
            int color = span[2];

            // Draw any plain text accumulated before this span
            if (start > cursor) {
                String before = line.substring(cursor, start);
                g.drawString(fr, before, x, y, COLOR_DEFAULT, false);
                x += fr.width(before);
            }

            String match = line.substring(start, end);
            g.drawString(fr, match, x, y, color, false);
            x += fr.width(match);
            cursor = end;
        }

        // Draw any trailing plain text after the last span
        if (cursor < line.length()) {
            g.drawString(fr, line.substring(cursor), x, y, COLOR_DEFAULT, false);
        }
    }

    /**
     * Scans {@code line} for all syntax-highlighting spans and returns them sorted
     * by start index. Spans that overlap an already-claimed region are discarded
     * (higher-priority rules in SPAN_RULES win).
     *
     * Each returned entry is {@code int[]{start, end, color}} where {@code end} is
     * exclusive.
     */
    private List<int[]> buildColorSpans(String line) {
        // One flag per character marks text a higher-priority rule already colored.
        boolean[] claimed = new boolean[line.length()];
        List<int[]> result = new ArrayList<>();

        // For "**a**" the bold rule claims all five characters first; the single-star rule then
        // finds "*a*" at index 1, which overlaps claimed text and is dropped.
        for (SpanRule rule : SPAN_RULES) {
            Matcher m = rule.pattern().matcher(line);
            while (m.find()) {
                int s = m.start();
                int e = m.end();
                boolean overlap = false;
                for (int i = s; i < e; i++) {
                    if (claimed[i]) {
                        overlap = true;
                        break;
                    }
                }
                if (!overlap) {
                    for (int i = s; i < e; i++)
                        claimed[i] = true;
                    result.add(new int[] { s, e, rule.color() });
                }
            }
        }

        // Sorting by start restores left-to-right order, because spans were collected rule by
        // rule.
        result.sort(Comparator.comparingInt(a -> a[0]));
        return result;
    }

    /**
     * Maps the selection range onto each wrapped line with the same space-skipping offset as the
     * cursor search, clipping it to the line's length, so a selection across a wrap draws one
     * rectangle per line.
     */
    private void drawSelection(GuiGraphics g, List<String> lines) {
        int sel = getHighlightPos();
        int curs = editBox.getCursorPosition();
        if (sel == curs)
            return;

        int start = Math.min(sel, curs);
        int end = Math.max(sel, curs);
        int linePassed = 0;
        int lineY = 3;
        String value = editBox.getValue();

        for (String line : lines) {
            int len = line.length();
            int s = Math.max(0, start - linePassed);
            int e = Math.min(len, end - linePassed);

            if (s < e) {
                int x1 = 3 + fr.width(line.substring(0, s));
                int x2 = 3 + fr.width(line.substring(0, e));
                g.fill(x1, lineY - 1, x2, lineY + fr.lineHeight, 0xFF0000AA);
            }

            linePassed += len;
            if (linePassed < value.length() && value.charAt(linePassed) == ' ')
                linePassed++;
            lineY += fr.lineHeight + 2;
        }
    }

    /**
     * Stops at the first line whose range holds the cursor, so a cursor at a wrap point is drawn
     * at the end of the earlier line.
     */
    private void drawCursor(GuiGraphics g, List<String> lines) {
        int pos = editBox.getCursorPosition();
        int linePassed = 0;
        int lineY = 3;
        String value = editBox.getValue();

        for (String text : lines) {
            int len = text.length();
            int localPos = pos - linePassed;
            if (localPos >= 0 && localPos <= len) {
                int cx = 3 + fr.width(text.substring(0, Math.min(localPos, len)));
                int ticks = mc.gui.getGuiTicks();
                // The cursor shows for 6 GUI ticks, then hides for 6.
                boolean blink = (ticks / 6) % 2 == 0;
                if (blink) {
                    // Inside the text a thin vertical bar is drawn; at the very end an underscore
                    // is drawn instead.
                    boolean cursorBeforeEnd = linePassed + localPos < value.length();
                    if (cursorBeforeEnd) {
                        g.vLine(cx - 1, lineY - 1, lineY + fr.lineHeight, 0xFFD0D0D0);
                    } else {
                        g.drawString(fr, "_", cx, lineY + 1, COLOR_DEFAULT, false);
                    }
                }
                return;
            }

            linePassed += len;
            if (linePassed < value.length() && value.charAt(linePassed) == ' ')
                linePassed++;
            lineY += fr.lineHeight + 2;
        }
    }

    private void drawSplitBadge(GuiGraphics g, int barW) {
        int n = getSplitCount();
        if (n <= 1)
            return;
        // For example, 600 characters give the label "[3]", right-aligned 4 pixels from the bar's
        // edge.
        String label = "[" + n + "]";
        int textW = fr.width(label);
        int x = barW - textW - 4;
        int badgeTop = -(fr.lineHeight + 4);
        g.fill(x - 2, badgeTop - 1, x + textW + 2, badgeTop + fr.lineHeight + 2, 0x90000000);
        g.drawString(fr, label, x, badgeTop, 0xFFFFCC00, false);
    }

    // ── Split helpers ─────────────────────────────────────────────────────────

    public int getSplitCount() {
        int len = editBox.getValue().length();
        if (len == 0)
            return 0;
        // Ceiling division: 256 characters give 1, 257 give (257 + 255) / 256 = 2, and an empty
        // box gives 0, which hides the badge.
        return (len + VANILLA_LIMIT - 1) / VANILLA_LIMIT;
    }

    /**
     * The box is cleared before splitting, so each call hands the text out once; 600 characters
     * become chunks of 256, 256 and 88.
     */
    public List<String> consumeSplitMessages() {
        String full = editBox.getValue();
        editBox.setValue("");
        if (full.isEmpty())
            return Collections.emptyList();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < full.length(); i += VANILLA_LIMIT) {
            out.add(full.substring(i, Math.min(full.length(), i + VANILLA_LIMIT)));
        }
        return out;
    }

    // ── Word-wrap ─────────────────────────────────────────────────────────────

    @Override
    public void updateComponent() {
    }

    @Override
    public List<String> getWrappedLines() {
        // Falls back to a width of 200 before the bar has been laid out.
        return getWrappedLinesAtWidth(getLocation().getWidth() > 0 ? getLocation().getWidth() : 200);
    }

    private List<String> getWrappedLinesAtWidth(int w) {
        String val = editBox.getValue();
        // On the first call lastCachedValue is null, so the equals check fails and the lines are
        // computed.
        if (val.equals(this.lastCachedValue) && w == this.lastCachedWidth && this.wrappedLinesCache != null) {
            return this.wrappedLinesCache;
        }

        this.lastCachedValue = val;
        this.lastCachedWidth = w;

        // Leaves an 8-pixel margin for the text inset and never wraps narrower than 20 pixels.
        int textW = Math.max(20, w - 8);
        // Splits by rendered width, then rebuilds each line from its code points, dropping style
        // so later index arithmetic works on plain strings.
        List<String> raw = fr.split(Component.literal(val), textW)
                .stream()
                .map(seq -> {
                    StringBuilder sb = new StringBuilder();
                    seq.accept((i, style, cp) -> {
                        sb.appendCodePoint(cp);
                        return true;
                    });
                    return sb.toString();
                })
                .collect(Collectors.toList());

        // An empty value still yields one empty line, so callers always have at least one line to
        // size and draw.
        this.wrappedLinesCache = raw.isEmpty() ? Collections.singletonList("") : raw;
        return this.wrappedLinesCache;
    }

    @Nonnull
    @Override
    public Dimension getMinimumSize() {
        // Minimum of 100 by 14 pixels, about one line of text plus padding.
        return new Dimension(100, 14);
    }

    @Override
    public EditBox getEditBox() {
        return editBox;
    }

    @Override
    public String getValue() {
        return editBox.getValue();
    }

    @Override
    public String getText() {
        return editBox.getValue();
    }

    @Override
    public void setText(String t) {
        editBox.setValue(t);
    }

    @Override
    public Rectangle getBounds() {
        return getLocation().asRectangle();
    }

    @Override
    public boolean isVisible() {
        // The bar counts as visible only while chat is open, whatever the component's own flag
        // says.
        return super.isVisible() && TabbyChat.getInstance().isChatOpen();
    }
}
