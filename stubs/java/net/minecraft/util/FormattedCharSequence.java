// Stand-in for the game's visual text: a sequence of styled characters, with formatting codes already applied.
package net.minecraft.util;

@FunctionalInterface
public interface FormattedCharSequence {
    /** Feeds every character to sink; false when the sink stopped early. */
    boolean accept(FormattedCharSink sink);
}
