/*
 * Shows and edits the user filters tied to one chat channel: a form on the left builds new filters
 * and a list on the right draws the existing ones as cards. The form widgets' callbacks copy their
 * choices into the regex, mode and highlightColor fields. addFilter reads those fields and the
 * text fields, tags the new filter with channelRef(), appends it to the shared server filter list
 * and saves. render rebuilds ownedFilters() and rowRects on every frame. onMouseClick hit-tests
 * against the rects from the last frame to set selectedIndex, which removeSelected then uses as an
 * index into a fresh ownedFilters() list, so both rely on that list keeping the same order.
 */
package mnm.mods.tabbychat.gui.settings;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mnm.mods.tabbychat.TabbyChat;
import mnm.mods.tabbychat.api.Channel;
import mnm.mods.tabbychat.extra.filters.UserFilter;
import mnm.mods.tabbychat.settings.ServerSettings;
import mnm.mods.util.gui.GuiUtils;
import mnm.mods.util.gui.config.SettingPanel;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;

/**
 * Channel-scoped filter manager. Filters authored here are bound to the
 * channel via the UserFilter channel-set.
 *
 * <p>Authoring is inline: the same panel hosts the form and the list of
 * existing filters. New filters take their channel binding from the channel
 * passed to this constructor; removal acts only on filters whose channel set
 * contains this channel.
 *
 * <p>An invalid pattern surfaces as a status flash inside the panel and the
 * filter is not added.
 */
public class GuiChannelFilters extends SettingPanel<Channel> {

    /** Palette of Minecraft chat colours for the highlight colour picker. */
    private static final Integer[] PALETTE = {
            0xFF5555, // red
            0xFFAA00, // gold
            0xFFFF55, // yellow
            0x55FF55, // green
            0x55FFFF, // aqua
            0x5555FF, // blue
            0xFF55FF, // light purple
            0xFFFFFF, // white
    };

    /**
     * Form widgets are created in buildWidgets; addFilter later reads the name, pattern and expiry
     * text from these fields.
     */
    private TcField nameField;
    private TcField patternField;
    private TcField expiryField;
    private TcToggle regexToggle;
    private TcCycle<String> modeCycle;
    private TcCycle<Integer> colorCycle;

    /**
     * Form state written by the widget callbacks and read by addFilter; the same values also seed
     * the widgets, and 0xFFAA00 is a PALETTE entry, so the colour cycle can start on it.
     */
    private boolean regex = true;
    private String mode = "route";
    private Integer highlightColor = 0xFFAA00;

    /**
     * Index into the ownedFilters() order, with -1 meaning no selection; rowRects holds one {left,
     * top, right, bottom} box per drawn card, and right and bottom are exclusive.
     */
    private int selectedIndex = -1;
    private final List<int[]> rowRects = new ArrayList<>();
    /**
     * flash() sets both fields, and render shows the message only while the current time is below
     * statusUntil.
     */
    private String statusMessage = "";
    private long statusUntil = 0L;

    public GuiChannelFilters(Channel channel) {
        super(channel);
    }

    /**
     * Token stored in a filter's channel set: {@code #<name>} for regular
     * channels and {@code @<name>} for PMs.
     */
    private String channelRef() {
        // For example, a regular channel named trade gives "#trade"; ownedFilters matches on
        // exactly this string.
        return (value.isPm() ? "@" : "#") + value.getName();
    }

    private List<UserFilter> ownedFilters() {
        List<UserFilter> result = new ArrayList<>();
        // Without server settings the list is empty, so render draws no cards and removeSelected
        // returns at its range check.
        if (TabbyChat.getInstance().serverSettings == null) return result;
        String ref = channelRef();
        // The result keeps the order of the global filter list, which keeps card positions,
        // rowRects and selectedIndex aligned.
        for (UserFilter f : TabbyChat.getInstance().serverSettings.filters.get()) {
            if (f.getSettings().getChannels().contains(ref)) {
                result.add(f);
            }
        }
        return result;
    }

    @Override
    protected void buildWidgets() {
        // Half the width minus 24, capped at 280: width 424 gives 200, width 624 gives 300, which
        // is cut to 280; render repeats this formula so the list column lines up with the form.
        int formW = Math.min(280, (width - 24) / 2);
        int formX = x;
        int rowH = TcTheme.ROW_H;
        int fieldH = 18;

        section(Component.translatable("tabbychat.filter.newSection"));
        nameField = new TcField(formX, nextRowY(), formW, fieldH,
                Component.translatable("tabbychat.filter.name"));
        addRow(nameField);

        patternField = new TcField(formX, nextRowY(), formW, fieldH,
                Component.translatable("tabbychat.filter.pattern"));
        addRow(patternField);

        // The cycle offers only "route" and "highlight", and its callback stores the choice in
        // mode for addFilter.
        modeCycle = new TcCycle<>(formX, nextRowY(), formW, rowH,
                Component.translatable("tabbychat.filter.mode"),
                Arrays.asList("route", "highlight"),
                mode,
                s -> Component.translatable("tabbychat.filter.mode." + s),
                (c, v) -> mode = v);
        addRow(modeCycle);

        // Each palette entry is labelled with its hex code in its own colour; masking to 24 bits
        // makes 0xFFAA00 read "#FFAA00".
        colorCycle = new TcCycle<>(formX, nextRowY(), formW, rowH,
                Component.translatable("tabbychat.filter.highlightColor"),
                Arrays.asList(PALETTE),
                highlightColor,
                v -> Component.literal(String.format("#%06X", v & 0xffffff))
                        .withStyle(s -> s.withColor(TextColor.fromRgb(v & 0xffffff))),
                (c, v) -> highlightColor = v);
        addRow(colorCycle);

        regexToggle = new TcToggle(formX, nextRowY(), formW, rowH,
                Component.translatable("tabbychat.filter.regex"),
                regex, v -> regex = v);
        addRow(regexToggle);

        expiryField = new TcField(formX, nextRowY(), formW, fieldH,
                Component.translatable("tabbychat.filter.expiryMinutes"));
        addRow(expiryField);

        int btnGap = 6;
        // The add and remove buttons split one row: with formW 200 each is (200 - 6) / 2 = 97
        // wide, and the second starts at formX + 103.
        int btnW = (formW - btnGap) / 2;
        widgets.add(new TcButton(formX, nextRowY(), btnW, rowH,
                Component.translatable("tabbychat.filter.add"),
                TcButton.Style.PRIMARY,
                b -> addFilter()));
        widgets.add(new TcButton(formX + btnW + btnGap, nextRowY(), btnW, rowH,
                Component.translatable("tabbychat.filter.removeSelected"),
                TcButton.Style.DANGER,
                b -> removeSelected()));
        advance(rowH + 6);

        widgets.add(new TcButton(formX, nextRowY(), formW, rowH,
                Component.translatable("tabbychat.filter.openFolder"),
                TcButton.Style.SECONDARY,
                b -> openDataFolder()));
        advance(rowH + 6);

        // Back button: saves, then returns to the channel settings panel
        widgets.add(new TcButton(formX, nextRowY(), formW, rowH,
                Component.translatable("gui.back"),
                TcButton.Style.SECONDARY,
                b -> {
                    // Saving comes before navigation, so the settings are written even when the
                    // screen is not a GuiSettingsScreen and nothing opens.
                    saveAndPersist();
                    if (screen instanceof GuiSettingsScreen gss) {
                        gss.popOrOpen(GuiSettingsChannel.class,
                                () -> new GuiSettingsChannel(value));
                    }
                }));
        advance(rowH + 6);
    }

    /**
     * Opens the "chat" folder next to the loaded server settings file, or
     * the generic data folder when no server settings file is known.
     */
    private void openDataFolder() {
        try {
            ServerSettings ss = TabbyChat.getInstance().serverSettings;
            File dir;
            // Uses the folder holding the settings file plus a "chat" subfolder; without a known
            // file it falls back to the plugin data folder.
            if (ss != null && ss.getFile() != null) {
                dir = new File(ss.getFile().getParentFile(), "chat");
            } else {
                dir = TabbyChat.getInstance().getDataFolder();
            }
            // The folder is created first so the platform opener gets an existing directory; any
            // failure from here is logged and shown as a flash.
            if (!dir.isDirectory()) dir.mkdirs();
            Util.getPlatform().openFile(dir);
        } catch (Throwable t) {
            TabbyChat.getLogger().warn("Failed to open chat folder", t);
            flash("tabbychat.filter.openFolderFailed");
        }
    }

    private void addFilter() {
        // An empty pattern, or missing server settings, returns silently without a flash.
        String pattern = patternField.getValue().trim();
        if (pattern.isEmpty()) return;
        if (TabbyChat.getInstance().serverSettings == null) return;
        try {
            UserFilter filter = new UserFilter();
            String displayName = nameField.getValue().trim();
            // The default name counts the filters this channel already owns: with two owned
            // filters the new one is named "Filter 3".
            if (displayName.isEmpty()) displayName = "Filter " + (ownedFilters().size() + 1);
            filter.setName(displayName);
            filter.getSettings().setRegex(regex);
            filter.getSettings().setRaw(true);
            // Adding the channel token is what makes ownedFilters, and so this panel's list,
            // include the filter.
            filter.getSettings().getChannels().add(channelRef());
            // Only highlight mode stores the chosen colour.
            if ("highlight".equals(mode)) {
                filter.getSettings().setHighlightColor(highlightColor);
            }
            // Optional expiry in minutes — empty, non-numeric or non-positive leaves it forever.
            String mins = expiryField.getValue().trim();
            // Only a positive whole number sets an expiry: "15" sets 15 minutes, while "0", "-3"
            // or "abc" leave none.
            if (!mins.isEmpty()) {
                try {
                    long m = Long.parseLong(mins);
                    if (m > 0) filter.getSettings().setExpiresInMinutes(m);
                } catch (NumberFormatException nfe) {
                    // Non-numeric input leaves the filter without expiry.
                }
            }
            // The pattern is set last, so an exception here or in any earlier step jumps to the
            // catch before the filter is added or saved.
            filter.setPattern(pattern);
            TabbyChat.getInstance().serverSettings.filters.get().add(filter);
            saveAndPersist();
            nameField.setValue("");
            patternField.setValue("");
            expiryField.setValue("");
            // Selection is cleared because a new filter can shift the list's indexes.
            selectedIndex = -1;
            flash("tabbychat.filter.added");
        } catch (Exception e) {
            TabbyChat.getLogger().warn("Invalid filter pattern: {}", e.getMessage());
            flash("tabbychat.filter.invalidPattern");
        }
    }

    private void removeSelected() {
        List<UserFilter> owned = ownedFilters();
        // Guards against no selection or a selection left stale after the list shrank.
        if (selectedIndex < 0 || selectedIndex >= owned.size()) return;
        UserFilter toRemove = owned.get(selectedIndex);
        if (TabbyChat.getInstance().serverSettings != null) {
            // The filter is removed by identity from the shared list and then saved.
            TabbyChat.getInstance().serverSettings.filters.get().remove(toRemove);
            saveAndPersist();
        }
        selectedIndex = -1;
    }

    private void flash(String key, Object... args) {
        this.statusMessage = Component.translatable(key, args).getString();
        // The message stays visible for 3000 ms from now.
        this.statusUntil = System.currentTimeMillis() + 3000L;
    }

    private void saveAndPersist() {
        TabbyChat tc = TabbyChat.getInstance();
        if (tc.serverSettings != null) {
            // Writes the server settings into the data folder; without server settings nothing is
            // saved.
            tc.serverSettings.save(tc.getDataFolder());
        }
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        Minecraft mc = Minecraft.getInstance();
        Font font = mc.font;
        // Same width as in buildWidgets; the list starts 16 px right of the form and runs to the
        // panel's right edge.
        int formW = Math.min(280, (width - 24) / 2);
        int listX = x + formW + 16;
        int listY = y + font.lineHeight + 12;
        int listW = (x + width) - listX;
        TcTheme.drawSectionHeader(g, font, Component.translatable("tabbychat.filter.existing"),
                listX, listY, listW);
        int rowY = listY + font.lineHeight + 8;

        List<UserFilter> owned = ownedFilters();
        // The rects are rebuilt each frame so click hit-testing matches what is drawn.
        rowRects.clear();

        long now = System.currentTimeMillis();
        int cardH = 30;
        int cardGap = 4;
        for (int i = 0; i < owned.size(); i++) {
            UserFilter f = owned.get(i);
            boolean selected = (i == selectedIndex);
            boolean hover = mouseX >= listX && mouseX < listX + listW
                    && mouseY >= rowY && mouseY < rowY + cardH;

            boolean expired = f.getSettings().isExpired();
            Integer hc = f.getSettings().getHighlightColor();

            // Selection wins over hover, which wins over the plain section background.
            int bg = selected ? 0x40FFCC55
                    : hover ? TcTheme.HOVER_BG
                    : TcTheme.SECTION_BG;
            GuiUtils.fillRounded(g, listX, rowY, listX + listW, rowY + cardH, bg);

            // Left accent stripe — colour reflects what this filter paints.
            int accent;
            // Expired is grey first; otherwise the highlight colour is forced opaque (0x55FF55
            // becomes 0xFF55FF55); otherwise selected filters use the accent and the rest dark
            // grey.
            if (expired) accent = 0xFF707070;
            else if (hc != null) accent = 0xFF000000 | (hc & 0xffffff);
            else if (selected) accent = TcTheme.ACCENT;
            else accent = 0xFF333333;
            g.fill(listX, rowY + 2, listX + 2, rowY + cardH - 2, accent);

            int textColor = expired ? TcTheme.TEXT_MUTED : TcTheme.TEXT_PRIMARY;
            g.drawString(font, f.getName(), listX + 8, rowY + 4, textColor, true);
            String pattern = f.getPattern().pattern();
            // Long patterns are cut to 29 characters plus "...", so the shown text is never longer
            // than 32 characters.
            if (pattern.length() > 32) pattern = pattern.substring(0, 29) + "...";
            String pat = "/" + pattern + "/";
            g.drawString(font, pat, listX + 8, rowY + 4 + font.lineHeight + 2,
                    expired ? TcTheme.TEXT_MUTED : TcTheme.TEXT_SECONDARY, true);

            // Right edge — remaining minutes or "expired" badge.
            String suffix = null;
            if (expired) {
                suffix = "expired";
            } else if (f.getSettings().getExpiresAt() != null) {
                // Whole minutes left, rounded down: 150000 ms left shows "2m".
                long left = (f.getSettings().getExpiresAt() - now) / 60000L;
                suffix = left + "m";
            }
            if (suffix != null) {
                int sufW = font.width(suffix);
                int sx = listX + listW - sufW - 8;
                int sy = rowY + cardH - font.lineHeight - 4;
                g.drawString(font, suffix, sx, sy, TcTheme.TEXT_MUTED, true);
            }

            // Rect i is stored at the same index as owned filter i, which onMouseClick relies on.
            rowRects.add(new int[]{listX, rowY, listX + listW, rowY + cardH});
            rowY += cardH + cardGap;
        }

        // Status flash (success/error) — drawn just above the panel.
        if (!statusMessage.isEmpty() && System.currentTimeMillis() < statusUntil) {
            int sw = font.width(statusMessage) + 10;
            int sh = font.lineHeight + 6;
            int sx = x + width - sw;
            // The flash sits 4 px above the panel's top edge and is right-aligned with the panel.
            int sy = y - sh - 4;
            GuiUtils.fillRounded(g, sx, sy, sx + sw, sy + sh, 0xFF2A2A2A);
            TcTheme.drawBorder(g, sx, sy, sw, sh, TcTheme.ACCENT);
            g.drawString(font, statusMessage, sx + 5, sy + 4, TcTheme.TEXT_PRIMARY, true);
        }
    }

    public void onMouseClick(double mx, double my) {
        for (int i = 0; i < rowRects.size(); i++) {
            int[] r = rowRects.get(i);
            if (mx >= r[0] && mx < r[2] && my >= r[1] && my < r[3]) {
                // Clicking the selected card again clears the selection; the first matching rect
                // ends the search.
                selectedIndex = (selectedIndex == i) ? -1 : i;
                return;
            }
        }
    }
}
