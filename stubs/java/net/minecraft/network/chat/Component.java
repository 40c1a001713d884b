// Stand-in for the game's chat component: styled text made of a literal or translated part plus siblings.
package net.minecraft.network.chat;

import java.util.List;

import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.StringDecomposer;

public interface Component extends FormattedText {

    Style getStyle();

    List<Component> getSiblings();

    /** A new component with the same content and style and a copy of the sibling list. */
    MutableComponent copy();

    /** The characters as drawn: "§" codes in the text are applied as styles and not shown. */
    default FormattedCharSequence getVisualOrderText() {
        return sink -> StringDecomposer.iterateFormatted(this, Style.EMPTY, sink);
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, null);
    }

    static MutableComponent translatable(String key) {
        return new MutableComponent(null, key, new Object[0]);
    }

    /** Arguments fill "%s" / "%1$s"; a Component argument keeps its own style. */
    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    static MutableComponent empty() {
        return literal("");
    }
}
