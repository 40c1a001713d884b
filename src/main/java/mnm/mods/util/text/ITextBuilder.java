/*
 * Fluent contract for assembling chat text. Style and content calls return a builder for chaining,
 * next and end delimit nested parts, and build yields the finished component.
 */
package mnm.mods.util.text;

import javax.annotation.Nullable;

import mnm.mods.util.Color;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

public interface ITextBuilder {

    ITextBuilder format(ChatFormatting format);

    ITextBuilder color(Color color);

    ITextBuilder underline(Color color);

    ITextBuilder highlight(Color color);

    ITextBuilder text(String text);

    ITextBuilder translation(String translation);

    ITextBuilder quickTranslate(String translation);

    ITextBuilder next();

    ITextBuilder end();

    ITextBuilder append(@Nullable Component chat);

    Component build();
}
