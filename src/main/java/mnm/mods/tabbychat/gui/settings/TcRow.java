/*
 * Draws one row of the settings screen: renderWidget paints the row background, highlighted while
 * the mouse is over it, then the title as a label at the left, then hands the remaining area to
 * the subclass through renderControl. Subclasses place their control using the label fraction and
 * the controlX/controlWidth split. A description, if set, is returned as the row's tooltip only
 * while the mouse is inside its bounds. Narration uses the default button text.
 */
package mnm.mods.tabbychat.gui.settings;

import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/** Settings row: background with a label on the left; subclasses draw the control. */
public abstract class TcRow extends AbstractWidget {

	/**
	 * Share of the row width kept for the label; with width 200 the label area is 110 pixels.
	 */
	protected static final float LABEL_MAX_FRACTION = 0.55f;

	protected final Font font = Minecraft.getInstance().font;
	@Nullable protected Component description;

	public TcRow(int x, int y, int width, int height, Component title) {
		super(x, y, width, height, title);
	}

	public void setDescription(@Nullable Component description) {
		this.description = description;
	}

	@Nullable
	public Component getHoveredTooltip(int mouseX, int mouseY) {
		return description != null && containsMouse(mouseX, mouseY) ? description : null;
	}

	public boolean containsMouse(int mouseX, int mouseY) {
		// Bounds are half-open: a row at x 10 with width 100 contains 10 through 109, so adjacent
		// rows never both claim the pixel on their shared edge.
		return mouseX >= getX() && mouseX < getX() + width && mouseY >= getY() && mouseY < getY() + height;
	}

	protected int labelMaxWidth() {
		return (int) (this.width * LABEL_MAX_FRACTION);
	}

	protected int controlX() {
		// The 8-pixel gap separates label and control; for width 200 at x 0 the control starts at
		// 118.
		return this.getX() + labelMaxWidth() + 8;
	}

	protected int controlWidth() {
		// Width left after label and gap, so controlX plus controlWidth ends at the row's right
		// edge: 200 minus 110 minus 8 gives 82.
		return this.width - labelMaxWidth() - 8;
	}

	@Override
	protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
		final boolean hover = containsMouse(mouseX, mouseY);
		TcTheme.drawRowBg(g, this.getX(), this.getY(), this.width, this.height, hover);

		// Label vertically centered in row.
		final int labelColor = hover || isFocused() ? TcTheme.TEXT_PRIMARY : TcTheme.TEXT_SECONDARY;
		// Integer division rounds down, e.g. height 22 with line height 9 places the text 6 pixels
		// below the top.
		final int labelY = this.getY() + (this.height - Objects.requireNonNull(this.font).lineHeight) / 2;
		g.drawString(this.font, this.getMessage(), this.getX() + 8, labelY, labelColor, true);

		// Runs after the background and label, so a control drawn over the label area paints on
		// top of them.
		renderControl(g, mouseX, mouseY, partialTick, hover);
	}

	protected abstract void renderControl(GuiGraphics g, int mouseX, int mouseY, float partialTick, boolean rowHovered);

	@Override
	protected void updateWidgetNarration(NarrationElementOutput output) {
		defaultButtonNarrationText(output);
	}

}
