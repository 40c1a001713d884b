/*
 * Concatenates appended components in order at the top level, with no argument list, so next and
 * end throw.
 */
package mnm.mods.util.text;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public class TextBuilder extends AbstractChatBuilder {

    private MutableComponent result;

    @Override
    public ITextBuilder next() {
        throw new UnsupportedOperationException();
    }

    @Override
    public ITextBuilder end() {
        throw new UnsupportedOperationException();
    }

    @Override
    public TextBuilder append(@Nullable Component chat) {
        // A pending part is committed only when the next one arrives, so the first becomes the
        // root and later parts become its children.
        if (current != null)
            result = result == null ? current : result.append(current);
        current = chat != null ? chat.copy() : null;
        return this;
    }

    @Override
    public Component build() {
        // Appending null flushes the last pending part, and an empty build returns an empty
        // component.
        append(null);
        return result != null ? result : Component.empty();
    }
}
