package mnm.mods.tabbychat.gui.settings;

import java.util.List;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import mnm.mods.util.gui.GuiUtils;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Preset chat-color palette picker. Single-screen modal built on the
 * {@link TcTheme} toolkit: chrome + title bar, a hex text field row, an
 * inline live-preview swatch beside it, a 3-column grid of preset tiles
 * (9 swatches: red / orange / yellow / green / cyan / blue / purple /
 * white / gray), and a footer with Done / Cancel / Clear.
 *
 * <p>The hex field has **bidirectional binding**: editing the field re-paints
 * the swatch, and clicking a preset repopulates the field so the user can
 * fine-tune. Tile labels resolve through {@link #nameTranslationPrefix}.
 *
 * <p>Static factories {@link #openForTabColor} and
 * {@link #openForTimestampColor} open the picker with the matching title /
 * i18n prefix / palette so call sites can stay one-liners.
 */
public class GuiColorPicker extends Screen {

    /**
     * Named entry in the picker grid. {@link #key()} is the i18n token suffix
     * looked up under {@link #nameTranslationPrefix}; {@link #rgb()} is the
     * 24-bit RGB value painted into the tile.
     */
    public record NamedColor(String key, int rgb) {}

    /**
     * Default preset palette (9 entries), used for both the timestamp and the
     * channel-color pickers. Callers that want a different palette may pass
     * their own {@code List&lt;NamedColor&gt;} to the constructor.
     */
    public static final List<NamedColor> DEFAULT_PALETTE = List.of(
            new NamedColor("red",    0xFF5555),
            new NamedColor("orange", 0xFFAA00),
            new NamedColor("yellow", 0xFFFF55),
            new NamedColor("green",  0x55FF55),
            new NamedColor("cyan",   0x55FFFF),
            new NamedColor("blue",   0x5555FF),
            new NamedColor("purple", 0xFF55FF),
            new NamedColor("white",  0xFFFFFF),
            new NamedColor("gray",   0xAAAAAA)
    );

    private static final int PREFERRED_W = 460;
    private static final int PREFERRED_H = 380;
    private static final int TILE_COLS = 3;
    private static final int TILE_H = 36;
    private static final int TILE_GAP = 6;

    private final Screen parent;
    private final Consumer<Integer> onCommit;
    private final List<NamedColor> palette;
    private final String nameTranslationPrefix;
    private final Component screenTitle;

    private EditBox hexBox;

    /** Current selection; {@code null} means "no custom color" (clear). */
    @Nullable
    private Integer currentSelection;

    private int modalX, modalY, modalW, modalH;

    /**
     * Constructor with explicit palette and i18n prefix. Tile names resolve to
     * {@code <nameTranslationPrefix>&lt;NamedColor.key()&gt;}.
     */
    public GuiColorPicker(Screen parent, Component screenTitle, @Nullable Integer initial,
                          List<NamedColor> palette, String nameTranslationPrefix,
                          Consumer<Integer> onCommit) {
        super(screenTitle);
        this.parent = parent;
        this.screenTitle = screenTitle;
        this.palette = palette;
        this.nameTranslationPrefix = nameTranslationPrefix;
        this.onCommit = onCommit;
        this.currentSelection = initial;
    }

    @Override
    protected void init() {
        // Width and height are capped at 460x380 and leave a 16 px margin per side, then floored
        // at 240x200. The floor wins on tiny screens, so the modal can overflow a window narrower
        // than 240 px. Example: width 300 gives min(460, 268) = 268.
        this.modalW = Math.min(PREFERRED_W, this.width - 32);
        this.modalH = Math.min(PREFERRED_H, this.height - 32);
        if (this.modalW < 240) this.modalW = 240;
        if (this.modalH < 200) this.modalH = 200;
        this.modalX = (this.width - this.modalW) / 2;
        this.modalY = (this.height - this.modalH) / 2;

        final int innerX = this.modalX + 16;
        final int innerW = this.modalW - 32;
        // Content starts below the 36 px title bar plus a 16 px gap. render() recomputes this same
        // offset for the swatch, so the two must change together.
        final int innerTop = this.modalY + TcTheme.TITLE_BAR_H + 16;

        // ---- Chrome widget (drawn first, anchored) ----
        this.addRenderableWidget(new ChromeWidget(this.width, this.height, (g, mx, my, pt) -> {
            TcTheme.drawModalChrome(g, this.width, this.height, this.modalX, this.modalY, this.modalW, this.modalH);
            TcTheme.drawTitleBar(g, this.font, this.screenTitle, this.modalX, this.modalY, this.modalW);
            TcTheme.drawFooterBar(g, this.modalX, this.modalY + this.modalH, this.modalW);
            // Caption for the hex row.
            g.drawString(this.font, Component.translatable("tabbychat.color.picker.hex"),
                    innerX, innerTop, TcTheme.TEXT_SECONDARY, true);
        }));

        // ---- Hex field ----
        // Reserve room for the live swatch on the right of the row.
        final int hexY = innerTop + 14;
        // The 60 px kept free on the right holds the 20 px swatch. render() places the swatch at
        // modalX + modalW - 56, which is 40 px in from the inner right edge.
        final int hexFieldW = innerW - 60;
        this.hexBox = new EditBox(this.font, innerX, hexY, hexFieldW, 18, Component.translatable("tabbychat.color.picker.hex"));
        this.hexBox.setHint(Component.translatable("tabbychat.color.picker.hexHint"));
        // Eight characters fit either an 8-digit value or "#" plus 6 digits. A "#" plus 8 digits
        // cannot be typed.
        this.hexBox.setMaxLength(8);
        this.hexBox.setResponder(this::onHexBoxChanged);
        // The field starts empty when there is no initial color. Only the low 24 bits are shown,
        // so "%06X" always yields six digits.
        if (this.currentSelection != null) {
            this.hexBox.setValue(String.format("%06X", this.currentSelection & 0xFFFFFF));
        }
        this.addRenderableWidget(this.hexBox);
        // This control starts with focus, so typing goes straight into the hex value.
        this.setInitialFocus(this.hexBox);

        // ---- Preset tile grid ----
        final int gridTop = hexY + 24 + 10;
        // Three columns share the inner width minus two gaps. Example: innerW 428 gives (428 - 12)
        // / 3 = 138 px per tile. Any remainder pixels are left unused on the right.
        final int tileW = (innerW - TILE_GAP * (TILE_COLS - 1)) / TILE_COLS;
        for (int i = 0; i < this.palette.size(); i++) {
            final NamedColor nc = this.palette.get(i);
            final int row = i / TILE_COLS;
            final int col = i % TILE_COLS;
            final int tx = innerX + col * (tileW + TILE_GAP);
            final int ty = gridTop + row * (TILE_H + TILE_GAP);
            this.addRenderableWidget(new ColorTile(tx, ty, tileW, TILE_H, nc));
        }

        // ---- Footer buttons (right-aligned) ----
        final int btnH = 22;
        final int btnGap = 4;
        // Divide-out gap when computing so right-most fits within the modal.
        final int totalBtnArea = this.modalW - 32;
        // Three buttons must fit in the modal width minus 32. Each is clamped to 56..90 px.
        // Example: modalW 460 gives (428 - 8) / 3 = 140, capped to 90.
        final int btnW = Math.min(90, Math.max(56, (totalBtnArea - 2 * btnGap) / 3));
        // The footer strip is 40 px tall. The button is centred vertically in it: (40 - 22) / 2 =
        // 9 px from the top of the strip.
        final int btnY = this.modalY + this.modalH - TcTheme.FOOTER_BAR_H
                + (TcTheme.FOOTER_BAR_H - btnH) / 2;
        int btnX = this.modalX + this.modalW - btnW - 16;
        this.addRenderableWidget(new TcButton(btnX, btnY, btnW, btnH,
                Component.translatable("gui.done"), TcButton.Style.PRIMARY, b -> {
            // Done passes the current selection to onCommit, which may be null when the color was
            // cleared. Cancel leaves via setScreen without calling onCommit.
            this.onCommit.accept(this.currentSelection);
            this.minecraft.setScreen(this.parent);
        }));
        btnX -= btnW + btnGap;
        this.addRenderableWidget(new TcButton(btnX, btnY, btnW, btnH,
                Component.translatable("gui.cancel"), TcButton.Style.SECONDARY, b -> this.minecraft.setScreen(this.parent)));
        btnX -= btnW + btnGap;
        this.addRenderableWidget(new TcButton(btnX, btnY, btnW, btnH,
                Component.translatable("tabbychat.color.picker.clear"), TcButton.Style.SECONDARY, b -> {
            this.currentSelection = null;
            // Setting an empty value goes through the responder, which also sets the selection to
            // null. The explicit null assignment above is repeated by that path.
            this.hexBox.setValue("");
        }));
    }

    /**
     * EditBox responder. Parses a 6- or 8-digit (optionally {@code #}-prefixed)
     * hex string into {@link #currentSelection}, keeping only the low 24 bits;
     * anything that doesn't parse is ignored (the swatch keeps the last valid
     * selection so mid-typing transitions don't visually flash).
     */
    private void onHexBoxChanged(String text) {
        // A blank field clears the selection straight away. Any other incomplete input keeps the
        // previous value.
        String t = text == null ? "" : text.trim();
        if (t.isEmpty()) {
            this.currentSelection = null;
            return;
        }
        if (t.startsWith("#")) t = t.substring(1);
        // Five digits or seven digits are ignored, not parsed. This lets a user step through
        // "FF55" toward a full value without the swatch jumping.
        if (t.length() != 6 && t.length() != 8) return; // wait for complete value
        try {
            // Parsing as a long is needed because 8 hex digits can exceed the range of int. The
            // alpha byte is then dropped, so "80FF0000" becomes 0xFF0000.
            long v = Long.parseLong(t, 16);
            this.currentSelection = (int) (v & 0xFFFFFFL);
        } catch (NumberFormatException ignored) {
            // bad input — leave selection unchanged
        }
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Widgets are drawn first. The swatch is painted after them so the chrome widget's fill
        // does not cover it.
        super.render(g, mouseX, mouseY, partialTick);

        // Live preview swatch — drawn on top of the chrome so it stays
        // visible even though the chrome widget is rendered first.
        final int innerX = this.modalX + 16;
        final int innerTop = this.modalY + TcTheme.TITLE_BAR_H + 16;
        final int hexY = innerTop + 14;
        // The swatch sits 40 px in from the inner right edge, inside the 60 px left free by the
        // hex field's width in init().
        final int swatchX = this.modalX + this.modalW - 16 - 40;
        final int swatchY = hexY - 1;
        final int swatchSize = 20;
        if (this.currentSelection != null) {
            int rgb = this.currentSelection & 0xFFFFFF;
            GuiUtils.fillRounded(g, swatchX, swatchY, swatchX + swatchSize, swatchY + swatchSize, 0xFF000000 | rgb);
            TcTheme.drawBorder(g, swatchX, swatchY, swatchSize, swatchSize, TcTheme.BORDER);
        } else {
            // "no color" sentinel: border only, with a centred horizontal dash.
            TcTheme.drawBorder(g, swatchX, swatchY, swatchSize, swatchSize, TcTheme.BORDER_SOFT);
            g.fill(swatchX + 4, swatchY + swatchSize / 2,
                    swatchX + swatchSize - 4, swatchY + swatchSize / 2 + 1, 0xFF707070);
        }
    }

    @Override
    public void onClose() {
        // Closing with Escape returns to the parent without committing, the same as Cancel.
        this.minecraft.setScreen(this.parent);
    }

    /**
     * Opens the picker for a channel-tab color, using the default palette and
     * the {@code tabbychat.settings.channel.color.} name prefix.
     */
    public static void openForTabColor(Screen parent, @Nullable Integer initial, Consumer<Integer> onCommit) {
        Minecraft.getInstance().setScreen(new GuiColorPicker(parent,
                Component.translatable("tabbychat.color.picker.tabColor.title"),
                initial, DEFAULT_PALETTE, "tabbychat.settings.channel.color.", onCommit));
    }

    /**
     * Opens the picker for a timestamp color, reusing the channel preset
     * palette. The picker title distinguishes the two call sites in the UI.
     */
    public static void openForTimestampColor(Screen parent, @Nullable Integer initial, Consumer<Integer> onCommit) {
        Minecraft.getInstance().setScreen(new GuiColorPicker(parent,
                Component.translatable("tabbychat.color.picker.timestamp.title"),
                initial, DEFAULT_PALETTE, "tabbychat.settings.channel.color.", onCommit));
    }

    /**
     * A clickable preset tile. Click sets {@code currentSelection} and
     * repopulates the hex field with the same value so the user can fine-tune.
     * The selected tile gets a highlight-colored border; others use a
     * low-contrast border that brightens on hover so the grid reads at a glance.
     */
    private class ColorTile extends AbstractWidget {
        private final NamedColor color;

        ColorTile(int x, int y, int w, int h, NamedColor color) {
            super(x, y, w, h, Component.translatable(
                    GuiColorPicker.this.nameTranslationPrefix + color.key()));
            this.color = color;
        }

        @Override
        public void onClick(double mx, double my) {
            // Setting the field fires the responder. It re-parses the same six digits, so the
            // selection stays equal to the preset.
            GuiColorPicker.this.currentSelection = color.rgb();
            GuiColorPicker.this.hexBox.setValue(String.format("%06X", color.rgb() & 0xFFFFFF));
        }

        @Override
        protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            // A null check comes before the comparison because == between Integer and int unboxes
            // the Integer, which would throw on null.
            boolean selected = GuiColorPicker.this.currentSelection != null
                    && GuiColorPicker.this.currentSelection == color.rgb();
            boolean hover = mouseX >= getX() && mouseX < getX() + this.width
                    && mouseY >= getY() && mouseY < getY() + this.height;
            // Body = the preset's full RGB.
            int rgb = color.rgb() & 0xFFFFFF;
            GuiUtils.fillRounded(g, getX(), getY(), getX() + this.width, getY() + this.height, 0xFF000000 | rgb);
            // Inset name band at the bottom of the tile (translucent overlay).
            int bandTop = getY() + this.height - 14;
            // The band is inset 1 px on three sides, so the rounded tile body and the border stay
            // visible around it.
            g.fill(getX() + 1, bandTop, getX() + this.width - 1, getY() + this.height - 1, 0xC0000000);
            // Name in white, or in the highlight color when selected.
            int textColor = selected ? TcTheme.TEXT_ACCENT : TcTheme.TEXT_PRIMARY;
            g.drawString(GuiColorPicker.this.font, this.getMessage(),
                    getX() + 4, bandTop + 3, textColor, true);
            // Border — selection > hover > default.
            int border;
            if (selected) border = TcTheme.ACCENT;
            else if (hover) border = TcTheme.ACCENT_HOVER;
            else border = TcTheme.BORDER_SOFT;
            TcTheme.drawBorder(g, getX(), getY(), this.width, this.height, border);
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput out) {
            this.defaultButtonNarrationText(out);
        }
    }
}
