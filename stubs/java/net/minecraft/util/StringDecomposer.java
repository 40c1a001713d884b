// Stand-in for the game's text decomposer: turns text with "§" codes into styled characters.
package net.minecraft.util;

import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;

public final class StringDecomposer {

    private static final Optional<Object> STOP = Optional.of(Boolean.TRUE);

    private StringDecomposer() {
    }

    /**
     * Feeds the visible characters of text to sink. A "§" code and the character after it are not
     * fed: a colour code sets the colour and clears the flags, k-o set a flag, r goes back to style.
     */
    public static boolean iterateFormatted(String text, Style style, FormattedCharSink sink) {
        Style current = style;
        int length = text.length();
        for (int i = 0; i < length; i++) {
            char c = text.charAt(i);
            if (c == ChatFormatting.PREFIX_CODE) {
                if (i + 1 >= length) break;
                ChatFormatting f = ChatFormatting.getByCode(text.charAt(i + 1));
                if (f != null) {
                    current = f == ChatFormatting.RESET ? style : current.applyLegacyFormat(f);
                }
                i++;
            } else {
                // Unlike the game, which feeds U+FFFD for an unpaired surrogate, this stub feeds
                // the lone surrogate itself.
                int cp = text.codePointAt(i);
                if (!sink.accept(i, current, cp)) return false;
                if (Character.isSupplementaryCodePoint(cp)) i++;
            }
        }
        return true;
    }

    /** The same for styled text: each piece starts from its own style. */
    public static boolean iterateFormatted(FormattedText text, Style style, FormattedCharSink sink) {
        return text.visit((pieceStyle, piece) -> iterateFormatted(piece, pieceStyle, sink)
                ? Optional.empty() : STOP, style).isEmpty();
    }
}
