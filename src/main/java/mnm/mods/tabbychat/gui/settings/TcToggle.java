/*
 * Row holding a boolean shown as a pill track with a round knob, right-aligned 8 pixels from the
 * row edge. A click flips the value through setValue, which stores it and reports it to the
 * callback only when it actually changes. The track uses the accent colour when on and grey when
 * off, and the knob slides between the track's two ends.
 */
package mnm.mods.tabbychat.gui.settings;

import java.util.function.Consumer;

import mnm.mods.util.gui.GuiUtils;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** Pill-toggle. Click to flip. */
public final class TcToggle extends TcRow {

	private static final int TRACK_W = 28;
	private static final int TRACK_H = 14;
	private static final int KNOB_R = 5;

	private boolean value;
	private final Consumer<Boolean> onChange;

	public TcToggle(int x, int y, int width, int height, Component title,
		boolean initial, Consumer<Boolean> onChange) {
		super(x, y, width, height, title);
		this.value = initial;
		this.onChange = onChange;
	}

	public boolean getValue() { return this.value; }

	public void setValue(boolean v) {
		if (this.value != v) {
			this.value = v;
			// Setting the current value again does nothing, so the callback sees only real
			// changes.
			this.onChange.accept(v);
		}
	}

	@Override
	public void onClick(double mouseX, double mouseY) {
		this.setValue(!this.value);
	}

	@Override
	protected void renderControl(GuiGraphics g, int mouseX, int mouseY, float partialTick, boolean rowHovered) {
		final int tx = this.getX() + this.width - TRACK_W - 8;
		final int ty = this.getY() + (this.height - TRACK_H) / 2;
		final int trackColor = this.value ? TcTheme.ACCENT : 0xFF555555;
		GuiUtils.fillRounded(g, tx, ty, tx + TRACK_W, ty + TRACK_H, trackColor);
		// Knob
		final int knobSize = KNOB_R * 2;
		final int knobY = ty + (TRACK_H - knobSize) / 2;
		// The 10-pixel knob keeps a 2-pixel inset: off it starts at tx + 2, on at tx + 28 - 10 - 2
		// = tx + 16; vertically (14 - 10) / 2 centres it 2 pixels down.
		final int knobLeftX = this.value ? tx + TRACK_W - knobSize - 2 : tx + 2;
		GuiUtils.fillRounded(g, knobLeftX, knobY, knobLeftX + knobSize, knobY + knobSize, 0xFFFFFFFF);
	}

}
