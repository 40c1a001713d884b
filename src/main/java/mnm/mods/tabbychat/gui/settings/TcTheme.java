/*
 * Holds the colours and sizes for the settings modal and the helpers that draw it. Colours are
 * ARGB ints; the _RGB variants carry zero in the alpha byte. The sizing methods clamp the modal to
 * the screen and narrow the side rail on small modals. The drawing helpers build the modal in
 * layers: scrim, shadow, panel and border from drawModalChrome, then title and footer bars inset
 * by one pixel so the border stays visible, then section headers and row backgrounds.
 */
package mnm.mods.tabbychat.gui.settings;

import java.util.Objects;

import mnm.mods.util.gui.GuiUtils;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** Shared visual tokens + drawing helpers for the settings modal. */
public final class TcTheme {

	// Backdrop + panel
	public static final int SCRIM = 0xC0000000;
	public static final int PANEL = 0xCC1A1A1A;
	public static final int PANEL_BAR = 0xFF222222;
	public static final int SECTION_BG = 0xFF1F1F1F;
	public static final int HOVER_BG = 0xFF3A3A3A;

	// Tab backgrounds
	public static final int TAB_ACTIVE_BG = 0x40FFCC55;
	public static final int TAB_ACTIVE_BG_OPAQUE = 0xFF3D3220;
	public static final int TAB_HOVER_BG = 0x22FFFFFF;
	public static final int TAB_HOVER_BG_OPAQUE = 0xFF2A2A2A;

	// Borders + accents
	public static final int BORDER = 0xFF333333;
	public static final int BORDER_SOFT = 0x33FFFFFF;
	public static final int DIVIDER = 0x55FFFFFF;
	public static final int ACCENT_RGB = 0x00FFCC55;
	public static final int ACCENT_HOVER_RGB = 0x00FFFFA0;
	public static final int ACCENT = 0xFFFFCC55;
	public static final int ACCENT_HOVER = 0xFFFFFFA0;
	public static final int DANGER_RGB = 0x00E05050;
	public static final int DANGER_HOVER_RGB = 0x00FF7878;
	public static final int DANGER = 0xFFE05050;
	public static final int DANGER_HOVER = 0xFFFF7878;

	// Text
	public static final int TEXT_PRIMARY = 0xFFFFFFFF;
	public static final int TEXT_SECONDARY = 0xFFAAAAAA;
	public static final int TEXT_MUTED = 0xFF707070;
	public static final int TEXT_ACCENT = 0xFFFFCC55;

	// Modal
	public static final int MODAL_W = 800;
	public static final int MODAL_H = 560;
	private static final int MODAL_MIN_W = 280;
	private static final int MODAL_MIN_H = 220;
	private static final int MODAL_MARGIN = 16;

	// Rail
	public static final int RAIL_W = 130;
	public static final int TITLE_BAR_H = 36;
	public static final int FOOTER_BAR_H = 40;

	// Content
	public static final int CONTENT_PAD = 16;
	public static final int SECTION_GAP = 12;
	public static final int ROW_H = 22;
	public static final int ROW_GAP = 6;

	/**
	 * Only static members; no instances are made.
	 */
	private TcTheme() {}

	/** Compute modal width that fits within screen at MODAL_W cap, with safe minimum. */
	public static int modalWidth(int screenW) {
		final int available = screenW - MODAL_MARGIN * 2;
		// A 1000-wide screen gives min(800, 968) = 800; a 300-wide screen gives 268, raised to the
		// 280 minimum, so below 312 pixels the margins shrink and below 280 the modal is wider
		// than the screen.
		return Math.max(MODAL_MIN_W, Math.min(MODAL_W, available));
	}

	/** Compute modal height that fits within screen at MODAL_H cap, with safe minimum. */
	public static int modalHeight(int screenH) {
		final int available = screenH - MODAL_MARGIN * 2;
		// Same clamp as width: a 400-high screen gives 368, capped at 560; a 200-high screen gives
		// 168, raised to 220.
		return Math.max(MODAL_MIN_H, Math.min(MODAL_H, available));
	}

	/** Compute rail width as percentage of modal when modal is narrow. */
	public static int railWidth(int modalW) {
		// A 400-wide modal gets 120, a 300-wide one 90 raised to 96; at 500 and above the fixed
		// 130 is used, so 499 yields 149 and 500 yields 130.
		if (modalW < 500) return Math.max(96, modalW * 30 / 100);
		return RAIL_W;
	}

	public static void drawModalChrome(GuiGraphics g, int screenW, int screenH,
		int px, int py, int pw, int ph) {
		// The scrim covers the whole screen before the panel, dimming everything behind the modal.
		g.fill(0, 0, screenW, screenH, SCRIM);
		GuiUtils.dropShadow(g, px, py, px + pw, py + ph, 140);
		GuiUtils.fillRounded(g, px, py, px + pw, py + ph, PANEL);
		drawBorder(g, px, py, pw, ph, BORDER);
	}

	public static void drawTitleBar(GuiGraphics g, Font font, Component title,
		int px, int py, int pw) {
		// Inset one pixel on each side and from the top so the panel border drawn by
		// drawModalChrome is not covered.
		g.fill(px + 1, py + 1, px + pw - 1, py + TITLE_BAR_H, PANEL_BAR);
		// One-pixel line directly under the bar separates it from the content.
		g.fill(px + 1, py + TITLE_BAR_H, px + pw - 1, py + TITLE_BAR_H + 1, BORDER);
		// Centres the title in the bar; with line height 9 the text sits 13 pixels below py.
		final int ty = py + (TITLE_BAR_H - Objects.requireNonNull(font).lineHeight) / 2;
		g.drawString(font, title, px + CONTENT_PAD, ty, TEXT_PRIMARY, true);
	}

	public static void drawFooterBar(GuiGraphics g, int px, int py, int pw) {
		// Here py is the panel's bottom edge, so the bar fills the FOOTER_BAR_H pixels above it,
		// stopping one pixel short to keep the bottom border.
		final int y = py - FOOTER_BAR_H;
		g.fill(px + 1, y, px + pw - 1, py - 1, PANEL_BAR);
		// Separator line sits one pixel above the bar.
		g.fill(px + 1, y - 1, px + pw - 1, y, BORDER);
	}

	public static void drawSectionHeader(GuiGraphics g, Font font, Component title,
		int x, int y, int width) {
		// Small accent bar on the left of the section title.
		g.fill(x, y + 2, x + 2, y + Objects.requireNonNull(font).lineHeight, ACCENT);
		g.drawString(font, title, x + 6, y, TEXT_PRIMARY, true);
		final int titleW = font.width(title);
		// Divider begins 8 pixels past the end of the title text.
		final int dividerStart = x + 6 + titleW + 8;
		final int dividerY = y + font.lineHeight / 2;
		// A title that reaches or passes the right edge leaves no room, so the divider is skipped.
		if (dividerStart < x + width)
			g.fill(dividerStart, dividerY, x + width, dividerY + 1, BORDER_SOFT);
	}

	public static void drawRowBg(GuiGraphics g, int x, int y, int w, int h, boolean hover) {
		final int bg = hover ? HOVER_BG : SECTION_BG;
		GuiUtils.fillRounded(g, x, y, x + w, y + h, bg);
	}

	public static void drawBorder(GuiGraphics g, int x, int y, int w, int h, int color) {
		g.fill(x, y, x + w, y + 1, color);
		g.fill(x, y + h - 1, x + w, y + h, color);
		// Side strips skip the top and bottom rows, so no corner pixel is filled twice and
		// translucent colours stay even.
		g.fill(x, y + 1, x + 1, y + h - 1, color);
		g.fill(x + w - 1, y + 1, x + w, y + h - 1, color);
	}

}
