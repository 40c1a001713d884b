// Stand-in for the game's per-character text consumer.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

@FunctionalInterface
public interface FormattedCharSink {
    /** Returns false to stop the walk. */
    boolean accept(int index, Style style, int codePoint);
}
