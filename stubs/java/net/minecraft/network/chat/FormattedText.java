// Stand-in for the game's styled-text interface: text that can be walked as (style, string) pieces.
package net.minecraft.network.chat;

import java.util.Optional;

public interface FormattedText {

    /** Receives each piece with its full style; a non-empty result stops the walk and is returned. */
    @FunctionalInterface
    interface StyledContentConsumer<T> {
        Optional<T> accept(Style style, String text);
    }

    <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style parentStyle);

    /** The plain text, with any "§" codes inside literal text kept. */
    default String getString() {
        StringBuilder sb = new StringBuilder();
        visit((style, text) -> {
            sb.append(text);
            return Optional.empty();
        }, Style.EMPTY);
        return sb.toString();
    }
}
