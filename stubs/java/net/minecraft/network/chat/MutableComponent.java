// Stand-in for the game's mutable chat component (literal or translatable content, style, siblings).
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

/**
 * Only literal text and translation keys are supported, while the game's components can also hold
 * keybind, score, selector and NBT contents.
 */
public class MutableComponent implements Component {

    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");

    /** Exactly one of text (a literal) and key (a translation) is set. */
    @Nullable private final String text;
    @Nullable private final String key;
    private final Object[] args;
    private final List<Component> siblings;
    private Style style;

    MutableComponent(@Nullable String text, @Nullable String key, @Nullable Object[] args) {
        this(text, key, args, new ArrayList<>(), Style.EMPTY);
    }

    private MutableComponent(@Nullable String text, @Nullable String key, @Nullable Object[] args,
                             List<Component> siblings, Style style) {
        this.text = text;
        this.key = key;
        this.args = args == null ? new Object[0] : args;
        this.siblings = siblings;
        this.style = style;
    }

    @Override
    public Style getStyle() {
        return style;
    }

    @Override
    public List<Component> getSiblings() {
        return siblings;
    }

    @Override
    public MutableComponent copy() {
        return new MutableComponent(text, key, args, new ArrayList<>(siblings), style);
    }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    public MutableComponent append(String text) {
        return append(Component.literal(text));
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent withStyle(UnaryOperator<Style> modifier) {
        return setStyle(modifier.apply(style));
    }

    public MutableComponent withStyle(Style style) {
        return setStyle(style.applyTo(this.style));
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        return setStyle(style.applyFormats(formats));
    }

    @Override
    public <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style parentStyle) {
        Style own = style.applyTo(parentStyle);
        Optional<T> result = visitContents(consumer, own);
        if (result.isPresent()) return result;
        for (Component sibling : siblings) {
            result = sibling.visit(consumer, own);
            if (result.isPresent()) return result;
        }
        return Optional.empty();
    }

    private <T> Optional<T> visitContents(StyledContentConsumer<T> consumer, Style own) {
        if (key == null) return consumer.accept(own, text);
        for (Object part : decompose(Language.getInstance().getOrDefault(key))) {
            Optional<T> result = part instanceof FormattedText ft
                    ? ft.visit(consumer, own)
                    : consumer.accept(own, (String) part);
            if (result.isPresent()) return result;
        }
        return Optional.empty();
    }

    /**
     * Splits a translation into literal strings and arguments. A format that asks for an argument
     * that is not there, or for a conversion other than %s, is shown as it is.
     */
    private List<Object> decompose(String format) {
        List<Object> parts = new ArrayList<>();
        Matcher m = FORMAT.matcher(format);
        int last = 0;
        int next = 0;
        while (m.find()) {
            if (m.start() > last) parts.add(format.substring(last, m.start()));
            String conversion = m.group(2);
            if ("%".equals(conversion) && m.group(1) == null) {
                parts.add("%");
            } else if ("s".equals(conversion)) {
                int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                if (index < 0 || index >= args.length) return List.of(format);
                Object arg = args[index];
                parts.add(arg instanceof FormattedText ? arg : String.valueOf(arg));
            } else {
                return List.of(format);
            }
            last = m.end();
        }
        if (last < format.length()) parts.add(format.substring(last));
        return parts;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MutableComponent c && Objects.equals(text, c.text) && Objects.equals(key, c.key)
                && Arrays.equals(args, c.args) && style.equals(c.style) && siblings.equals(c.siblings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(text, key, Arrays.hashCode(args), style, siblings);
    }

    @Override
    public String toString() {
        String content = key == null ? "literal{" + text + "}" : "translation{key='" + key + "', args="
                + Arrays.toString(args) + "}";
        return content + (style == Style.EMPTY ? "" : "[" + style + "]")
                + (siblings.isEmpty() ? "" : siblings.toString());
    }
}
