// Stand-in for the game's font: fixed metrics (9 high, 6 wide a character, "§" codes zero wide), glyphs drawn with AWT.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.StringDecomposer;

public class Font {

    private static final int CHAR_WIDTH = 6;
    /** Glyph size and baseline in GUI units: capitals fill the top 7 of the 9 units of a line. */
    private static final float GLYPH_SIZE = 9f;
    private static final float BASELINE = 7f;

    public final int lineHeight = 9;

    private final java.awt.Font[] faces = new java.awt.Font[4];

    public Font() {
        java.awt.Font base = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 1)
                .deriveFont(GLYPH_SIZE);
        for (int style = 0; style < 4; style++) faces[style] = base.deriveFont(style);
    }

    public int width(String text) {
        int[] n = {0};
        StringDecomposer.iterateFormatted(text, Style.EMPTY, (i, s, cp) -> {
            n[0]++;
            return true;
        });
        // Every character counts 6 wide here, where the game adds up each glyph's own advance.
        return n[0] * CHAR_WIDTH;
    }

    public int width(FormattedText text) {
        return flatten(text).size() * CHAR_WIDTH;
    }

    public int width(FormattedCharSequence text) {
        int[] n = {0};
        text.accept((i, s, cp) -> {
            n[0]++;
            return true;
        });
        return n[0] * CHAR_WIDTH;
    }

    /** The longest head of text no wider than maxWidth; "§" codes stay in it. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int[] end = {text.length()};
        int[] width = {0};
        StringDecomposer.iterateFormatted(text, Style.EMPTY, (i, s, cp) -> {
            if (width[0] + CHAR_WIDTH > maxWidth) {
                end[0] = i;
                return false;
            }
            width[0] += CHAR_WIDTH;
            return true;
        });
        return text.substring(0, end[0]);
    }

    /**
     * Word wrap: a line breaks after the last space that fits and that space is dropped; a word
     * longer than the width is cut; "\n" always breaks. Empty text gives one empty line.
     */
    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        List<StyledChar> chars = flatten(text);
        List<FormattedCharSequence> lines = new ArrayList<>();
        int perLine = Math.max(1, maxWidth / CHAR_WIDTH);
        int start = 0;
        int n = chars.size();
        while (true) {
            int end = start;
            int next = -1;
            int lastSpace = -1;
            while (end < n) {
                int cp = chars.get(end).codePoint;
                if (cp == '\n') {
                    next = end + 1;
                    break;
                }
                if (end - start >= perLine) {
                    if (cp == ' ') {
                        next = end + 1;
                    } else if (lastSpace >= 0) {
                        end = lastSpace;
                        next = lastSpace + 1;
                    } else {
                        next = end;
                    }
                    break;
                }
                if (cp == ' ') lastSpace = end;
                end++;
            }
            lines.add(sequence(chars.subList(start, end)));
            if (next < 0 || (next >= n && chars.get(n - 1).codePoint != '\n')) break;
            start = next;
        }
        return lines;
    }

    /**
     * Draws text at (x, y) in the transform already set on g2, shadow first as the game does.
     * Returns the x after the text.
     */
    int draw(Graphics2D g2, FormattedCharSequence text, float x, float y, int color, boolean shadow) {
        // Like the game, a colour with almost no alpha counts as opaque, so 0xRRGGBB works.
        int argb = (color & 0xFC000000) == 0 ? color | 0xFF000000 : color;
        List<StyledChar> chars = new ArrayList<>();
        text.accept((i, s, cp) -> chars.add(new StyledChar(cp, s)));
        if (shadow) drawRun(g2, chars, x + 1, y + 1, argb, true);
        drawRun(g2, chars, x, y, argb, false);
        return (int) x + chars.size() * CHAR_WIDTH + (shadow ? 1 : 0);
    }

    private void drawRun(Graphics2D g2, List<StyledChar> chars, float x, float y, int argb, boolean shadow) {
        float cx = x;
        for (StyledChar c : chars) {
            TextColor tc = c.style.getColor();
            int rgb = tc != null ? tc.getValue() : argb & 0xFFFFFF;
            if (shadow) rgb = (rgb & 0xFCFCFC) >> 2;
            g2.setColor(new Color(rgb | (argb & 0xFF000000), true));
            if (c.codePoint != ' ') {
                java.awt.Font face = faces[(c.style.isBold() ? java.awt.Font.BOLD : 0)
                        | (c.style.isItalic() ? java.awt.Font.ITALIC : 0)];
                g2.setFont(face);
                String glyph = new String(Character.toChars(c.codePoint));
                float advance = (float) face.getStringBounds(glyph, g2.getFontRenderContext()).getWidth();
                g2.drawString(glyph, cx + Math.max(0, (CHAR_WIDTH - advance) / 2), y + BASELINE);
            }
            if (c.style.isUnderlined()) g2.fill(new java.awt.geom.Rectangle2D.Float(cx - 1, y + lineHeight - 1, CHAR_WIDTH + 1, 1));
            if (c.style.isStrikethrough()) g2.fill(new java.awt.geom.Rectangle2D.Float(cx - 1, y + 3.5f, CHAR_WIDTH + 1, 1));
            // Bold adds nothing to the advance here, where the game makes a bold glyph one unit
            // wider.
            cx += CHAR_WIDTH;
        }
    }

    private record StyledChar(int codePoint, Style style) {
    }

    private static List<StyledChar> flatten(FormattedText text) {
        List<StyledChar> out = new ArrayList<>();
        StringDecomposer.iterateFormatted(text, Style.EMPTY, (i, s, cp) -> out.add(new StyledChar(cp, s)));
        return out;
    }

    private static FormattedCharSequence sequence(List<StyledChar> chars) {
        List<StyledChar> copy = List.copyOf(chars);
        return sink -> {
            for (int i = 0; i < copy.size(); i++) {
                if (!sink.accept(i, copy.get(i).style, copy.get(i).codePoint)) return false;
            }
            return true;
        };
    }
}
