package mnm.mods.util.text;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * Builds a translatable component whose arguments may themselves be streams
 * of styled text.
 *
 * Each {@code next()} commits the current sub-component as one positional argument;
 * {@code end()} commits the final argument, closes the translation, and appends the
 * result to the parent builder, returning whatever the parent's {@code append} returns.
 */
class TranslationBuilder extends AbstractChatBuilder {

    private final ITextBuilder parent;
    private final String translationKey;
    /**
     * Object is used because Component.translatable takes Object varargs.
     */
    private final List<Object> args = new ArrayList<>();
    private MutableComponent buffer;

    TranslationBuilder(ITextBuilder parent, String key) {
        this.parent = parent;
        this.translationKey = key;
    }

    @Override
    public ITextBuilder next() {
        // An argument with no text since the last commit is dropped rather than added empty. Two
        // next() calls in a row therefore produce only one argument, and later positions shift.
        MutableComponent b = flush();
        if (b != null) {
            args.add(b);
        }
        return this;
    }

    @Override
    public ITextBuilder end() {
        MutableComponent b = flush();
        if (b != null) {
            args.add(b);
        }
        // The finished translation goes to the parent, and the parent's return value is returned,
        // so chaining carries on at the parent level.
        return parent.append(Component.translatable(translationKey, args.toArray()));
    }

    @Override
    public Component build() {
        throw new IllegalStateException("Translation in progress — call end() first.");
    }

    @Override
    public TranslationBuilder append(@Nullable Component chat) {
        if (current != null) {
            // This uses the same deferred joining as TextBuilder, but it collects into the current
            // argument's buffer.
            buffer = buffer == null ? current : buffer.append(current);
        }
        current = chat != null ? chat.copy() : null;
        return this;
    }

    private MutableComponent flush() {
        // Moves the pending component into the buffer before it is taken.
        append(null);
        MutableComponent result = buffer;
        // Reset so the next argument starts empty.
        buffer = null;
        current = null;
        return result;
    }
}
