package mnm.mods.tabbychat.util;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.util.FormattedCharSequence;

/**
 * Text helpers for the chat. They work on the characters as drawn (formatting codes already turned
 * into styles), so an index into {@code ChatFormatting.stripFormatting(text.getString())} is an
 * index into what they see.
 */
public final class ChatTextUtils {

    private ChatTextUtils() {}

    /** Word-wraps a message to lines no wider than {@code width}, keeping each run's style. */
    public static List<Component> split(Component text, int width) {
        List<Component> lines = new ArrayList<>();
        for (FormattedCharSequence line : Minecraft.getInstance().font.split(text, width)) {
            // Start and end are both 0, so the range is empty and no style changes; the line is
            // only rebuilt as literal runs.
            lines.add(toComponent(line, 0, 0, null));
        }
        // An empty message still takes one line, so it is not lost from the chat.
        if (lines.isEmpty()) {
            lines.add(Component.empty());
        }
        return lines;
    }

    /** Colours the characters {@code [start, end)} of the plain text. */
    public static Component highlight(Component text, int start, int end, int rgb) {
        // The alpha bits are masked off, since the colour is plain RGB: 0xFF336699 becomes
        // 0x336699.
        TextColor color = TextColor.fromRgb(rgb & 0xFFFFFF);
        return toComponent(text.getVisualOrderText(), start, end, style -> style.withColor(color));
    }

    /** Drops the characters {@code [start, end)} of the plain text. */
    public static Component cut(Component text, int start, int end) {
        return toComponent(text.getVisualOrderText(), start, end, null);
    }

    /**
     * Rebuilds a sequence as literal runs of equal style. The characters in {@code [start, end)}
     * get their style changed, or are dropped when {@code change} is null.
     */
    private static Component toComponent(FormattedCharSequence seq, int start, int end,
            @Nullable UnaryOperator<Style> change) {
        MutableComponent out = Component.empty();
        StringBuilder run = new StringBuilder();
        // One-element arrays, because the lambda can capture only effectively final locals.
        Style[] runStyle = {null};
        int[] pos = {0};
        seq.accept((index, style, codePoint) -> {
            int at = pos[0];
            // Counted in chars, not code points, so a character outside the BMP moves the position
            // by 2, just as it does in a String index.
            pos[0] += Character.charCount(codePoint);
            Style s = style;
            if (at >= start && at < end) {
                // The character is skipped but the walk goes on, so the text after the range is
                // kept.
                if (change == null) return true;
                s = change.apply(style);
            }
            // A new literal starts only when the style changes: "ab" in red then "c" in blue gives
            // two runs.
            if (runStyle[0] != null && !s.equals(runStyle[0])) {
                out.append(Component.literal(run.toString()).setStyle(runStyle[0]));
                run.setLength(0);
            }
            runStyle[0] = s;
            run.appendCodePoint(codePoint);
            return true;
        });
        // The last run is added after the walk; a text that is empty or cut entirely gives an
        // empty component.
        if (run.length() > 0) {
            out.append(Component.literal(run.toString()).setStyle(runStyle[0]));
        }
        return out;
    }
}
