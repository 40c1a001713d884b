/*
 * Pairs a chat component with an optional FancyTextStyle. The text is fixed, while the style can
 * be replaced and is created on first read if unset.
 */
package mnm.mods.util.text;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public class FancyTextComponent {

	private final Component text;
	private FancyTextStyle style;

	public FancyTextComponent(Component text) {
		this.text = text;
	}

	public FancyTextComponent(String s) {
		this(Component.literal(s));
	}

	public Component getText() {
		return text;
	}

	public String getString() {
		return text.getString();
	}

	public FancyTextStyle getFancyStyle() {
		if (style == null) {
			style = new FancyTextStyle();
		}
		return style;
	}

	public FancyTextComponent setFancyStyle(FancyTextStyle s) {
		this.style = s;
		return this;
	}

	public MutableComponent toComponent() {
		// Returns a mutable copy, so edits do not reach the held component.
		return text.copy();
	}

}
