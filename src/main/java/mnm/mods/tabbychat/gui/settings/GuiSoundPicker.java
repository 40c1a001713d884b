/*
 * Modal screen for choosing the notification sound of one chat channel. init sizes a centred
 * modal, loads the available sound names, and adds a search box that filters a clickable list, two
 * tool buttons and four footer buttons. The pending choice is kept in currentSelection, which
 * starts from the channel and changes on list clicks, Clear or a file import; it is written to the
 * channel only by Done, which also saves the server settings. Importing runs a native file dialog
 * on a daemon thread, copies the file into the sounds folder, then returns to the client thread to
 * reload the list. Short status messages carry an expiry time and are drawn over the modal in
 * render.
 */
package mnm.mods.tabbychat.gui.settings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mnm.mods.tabbychat.ChatChannel;
import mnm.mods.tabbychat.TabbyChat;
import mnm.mods.tabbychat.extra.SoundNotifier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.lwjgl.PointerBuffer;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.util.tinyfd.TinyFileDialogs;

public class GuiSoundPicker extends Screen {

    /**
     * Preferred modal size: init shrinks it to leave 16 pixels of margin on each side, but never
     * goes below 320 by 260.
     */
    private static final int PREFERRED_W = 560;
    private static final int PREFERRED_H = 460;

    private final ChatChannel channel;
    private final Screen parent;

    /**
     * Unfiltered names from SoundNotifier; the list shows the entries that match the search text.
     */
    private List<String> allSounds = new ArrayList<>();
    private SoundList list;
    private EditBox searchBox;
    /** Null = no custom sound. */
    private String currentSelection;

    /**
     * Modal bounds set in init and read by the chrome drawing, the widget layout and render.
     */
    private int modalX, modalY, modalW, modalH;
    private Component statusFlash;
    private long statusFlashUntil = 0;

    public GuiSoundPicker(Screen parent, ChatChannel channel) {
        super(Component.translatable("tabbychat.sound.picker.title"));
        this.parent = parent;
        this.channel = channel;
        // Starting from the channel's sound lets the matching row show as selected when the list
        // is first built.
        this.currentSelection = channel.getNotifySound();
    }

    @Override
    protected void init() {
        // For a 400 by 300 window: modalW = min(560, 368) = 368 and modalH = min(460, 268) = 268,
        // both above the minimums, so modalX = modalY = 16. A 300-wide window gives 268, which is
        // raised to 320, so modalX = -10.
        modalW = Math.min(PREFERRED_W, width - 32);
        modalH = Math.min(PREFERRED_H, height - 32);
        if (modalW < 320) modalW = 320;
        if (modalH < 260) modalH = 260;
        modalX = (width - modalW) / 2;
        modalY = (height - modalH) / 2;

        // Loaded before rebuildListEntries reads it; each init reloads it.
        allSounds = SoundNotifier.listAvailable();

        // Modal chrome, title bar and current-selection line
        addRenderableWidget(new ChromeWidget(width, height, (g, mx, my, pt) -> {
            TcTheme.drawModalChrome(g, this.width, this.height, modalX, modalY, modalW, modalH);
            TcTheme.drawTitleBar(g, this.font, this.title, modalX, modalY, modalW);
            TcTheme.drawFooterBar(g, modalX, modalY + modalH, modalW);
            // Current selection summary — above the footer bar, just
            // below the list's bottom edge.
            int innerX = modalX + 16;
            int innerW = modalW - 32;
            // The same formula appears in the list layout below, so the list ends just above this
            // summary line.
            int currentLineY = modalY + modalH - TcTheme.FOOTER_BAR_H - 22;
            g.fill(innerX, currentLineY - 4, modalX + modalW - 16, currentLineY - 3, TcTheme.BORDER_SOFT);
            if (currentSelection != null) {
                // Names longer than 50 characters are shown as "..." plus their last 47
                // characters, 50 in total; a 60-character name shows characters 13 through 59.
                String shown = currentSelection.length() > 50
                        ? "..." + currentSelection.substring(currentSelection.length() - 47)
                        : currentSelection;
                g.drawString(font, Component.translatable("tabbychat.sound.picker.current", shown),
                        innerX, currentLineY, TcTheme.TEXT_SECONDARY, true);
            }
            // MP3 hint if applicable
            if (!SoundNotifier.isMp3SupportAvailable() && hasAnyMp3()) {
                Component hint = Component.translatable("tabbychat.sound.picker.mp3NoCodec");
                int hintW = font.width(hint);
                g.drawString(font, hint, modalX + modalW - 16 - hintW, modalY + 12, 0xFFCC9966, true);
            }
        }));

        // Search box
        int innerX = modalX + 16;
        int innerY = modalY + TcTheme.TITLE_BAR_H;
        int innerW = modalW - 32;
        int searchH = 18;
        searchBox = new EditBox(font, innerX, innerY + 16, innerW, searchH, Component.translatable("tabbychat.sound.picker.search"));
        searchBox.setHint(Component.translatable("tabbychat.sound.picker.searchHint"));
        // Every edit of the search text filters the list again.
        searchBox.setResponder(this::rebuildListEntries);
        addRenderableWidget(searchBox);
        setInitialFocus(searchBox);

        // Action row: [Open sounds folder] [Add file…]
        int toolsY = innerY + 16 + searchH + 6;
        int toolH = 22;
        // Two buttons share the inner width minus a 6-pixel gap; an inner width of 336 gives 165
        // each.
        int toolBtnW = (innerW - 6) / 2;
        addRenderableWidget(new TcButton(innerX, toolsY, toolBtnW, toolH,
                Component.translatable("tabbychat.sound.picker.openFolder"),
                TcButton.Style.SECONDARY, b -> openSoundsFolder()));
        addRenderableWidget(new TcButton(innerX + toolBtnW + 6, toolsY, toolBtnW, toolH,
                Component.translatable("tabbychat.sound.picker.addFile"),
                TcButton.Style.SECONDARY, b -> promptForFileImport()));

        // List
        int listTop = toolsY + toolH + 8;
        int currentLineY = modalY + modalH - TcTheme.FOOTER_BAR_H - 22;
        int listBottom = currentLineY - 4;
        // The list runs from below the tool buttons to just above the current-selection line, with
        // rows 15 pixels tall.
        list = new SoundList(minecraft, innerW, listBottom - listTop, listTop, 9 + 6);
        list.setX(innerX);
        addRenderableWidget(list);
        // This must come after the list is created, because rebuildListEntries writes into the
        // list.
        rebuildListEntries("");

        // Footer buttons, right to left: Done, Cancel, Clear, Test.
        int btnH = 22;
        int btnGap = 4;
        int totalBtnArea = (modalW - 32);
        // Fits four buttons and three gaps into the inner width, held between 50 and 80 pixels: a
        // 560-wide modal gives (528 - 12) / 4 = 129, which is cut to 80, and a 320-wide modal
        // gives 69.
        int btnW = Math.min(80, Math.max(50, (totalBtnArea - 3 * btnGap) / 4));
        // Centres the buttons vertically inside the footer bar.
        int btnY = modalY + modalH - TcTheme.FOOTER_BAR_H + (TcTheme.FOOTER_BAR_H - btnH) / 2;

        // The first button sits at the right edge, and each later one moves left by one button
        // width plus the gap.
        int btnX = modalX + modalW - btnW - 16;
        addRenderableWidget(new TcButton(btnX, btnY, btnW, btnH,
                Component.translatable("gui.done"), TcButton.Style.PRIMARY, b -> {
            // Also save the server settings to disk.
            channel.setNotifySound(currentSelection);
            TabbyChat tc = TabbyChat.getInstance();
            if (tc.serverSettings != null) {
                // The settings are saved only when a server is loaded.
                tc.serverSettings.save(tc.getDataFolder());
            }
            // Through onClose, which a caller may override to take the chosen sound back.
            onClose();
        }));
        btnX -= btnW + btnGap;
        addRenderableWidget(new TcButton(btnX, btnY, btnW, btnH,
                Component.translatable("gui.cancel"), TcButton.Style.SECONDARY,
                b -> minecraft.setScreen(parent)));
        btnX -= btnW + btnGap;
        addRenderableWidget(new TcButton(btnX, btnY, btnW, btnH,
                Component.translatable("tabbychat.sound.picker.clear"), TcButton.Style.SECONDARY, b -> {
            // Clear sets the selection to no custom sound and clears the list highlight; the
            // channel does not change until Done.
            currentSelection = null;
            list.setSelected(null);
        }));
        btnX -= btnW + btnGap;
        addRenderableWidget(new TcButton(btnX, btnY, btnW, btnH,
                Component.translatable("tabbychat.sound.picker.test"), TcButton.Style.SECONDARY, b -> {
            // Plays the pending selection, which may still be null after Clear.
            SoundNotifier.play(currentSelection);
        }));
    }

    /** Open the user's sounds folder in the OS file manager. */
    private void openSoundsFolder() {
        try {
            File dir = SoundNotifier.getSoundsFolder();
            // Any failure is logged and shown as a status flash instead of escaping the button
            // callback.
            net.minecraft.Util.getPlatform().openFile(dir);
        } catch (Throwable t) {
            TabbyChat.getLogger().warn("Failed to open sounds folder", t);
            flashStatus(Component.translatable("tabbychat.sound.picker.openFolderFailed"));
        }
    }

    /**
     * Open a native TinyFD file dialog on a daemon thread so we don't block the
     * render loop; copy the chosen source file into the sounds folder and
     * refresh the list with it selected.
     */
    private void promptForFileImport() {
        // Resolved on the client thread before the worker thread starts, and captured for the copy
        // step.
        File destDir = SoundNotifier.getSoundsFolder();
        // Own daemon thread -> tinyfd -> schedule the screen update back on the client.
        Minecraft client = minecraft;
        Thread t = new Thread(() -> {
            try {
                String picked;
                // Push TinyFD filter patterns onto the native stack.
                try (MemoryStack stack = MemoryStack.stackPush()) {
                    // Six patterns are written; flip() sets the limit to them so the dialog reads
                    // exactly these, and the stack memory stays valid until the try block exits
                    // after the dialog returns.
                    PointerBuffer filters = stack.mallocPointer(6);
                    filters.put(stack.UTF8("*.wav"));
                    filters.put(stack.UTF8("*.ogg"));
                    filters.put(stack.UTF8("*.mp3"));
                    filters.put(stack.UTF8("*.aiff"));
                    filters.put(stack.UTF8("*.aif"));
                    filters.put(stack.UTF8("*.au"));
                    filters.flip();

                    String title = Component.translatable("tabbychat.sound.picker.addFile.title").getString();
                    // Default path = sounds folder + separator.
                    String startDir = destDir.getAbsolutePath() + File.separator;
                    // Blocks the worker thread until the user picks or cancels; the final false
                    // allows only a single file.
                    picked = TinyFileDialogs.tinyfd_openFileDialog(
                            title,
                            startDir,
                            filters,
                            "Audio files (*.wav, *.ogg, *.mp3, *.aiff, *.au)",
                            false);
                }
                // A cancel, an empty result or a path that is not a regular file ends the import
                // with no message.
                if (picked == null || picked.isEmpty()) return;
                File src = new File(picked);
                if (!src.isFile()) return;
                File dest = new File(destDir, src.getName());
                // If ding.wav already exists, the names ding_2.wav, ding_3.wav and so on are tried
                // until one is free. A name with no dot, or with its only dot at index 0, is kept
                // whole as the stem with no extension.
                if (dest.exists()) {
                    // Avoid clobbering an existing sound: append a numeric suffix.
                    String base = src.getName();
                    int dot = base.lastIndexOf('.');
                    String stem = dot > 0 ? base.substring(0, dot) : base;
                    String ext = dot > 0 ? base.substring(dot) : "";
                    int i = 2;
                    while (dest.exists()) {
                        dest = new File(destDir, stem + "_" + i + ext);
                        i++;
                    }
                }
                // A copy failure throws into the catch below, which logs it and flashes an
                // import-failed message.
                java.nio.file.Files.copy(src.toPath(), dest.toPath());
                String addedName = dest.getName();
                // Hop back to the client thread for the screen update.
                client.execute(() -> {
                    allSounds = SoundNotifier.listAvailable();
                    rebuildListEntries(searchBox != null ? searchBox.getValue() : "");
                    // This is set after the rebuild, so the list's selected entry is not updated,
                    // but SoundEntry.render highlights by comparing with currentSelection, so the
                    // new row still shows as chosen.
                    currentSelection = addedName;
                    flashStatus(Component.translatable("tabbychat.sound.picker.imported", addedName));
                });
            } catch (Throwable err) {
                TabbyChat.getLogger().warn("Failed to import sound file", err);
                client.execute(() -> flashStatus(
                        Component.translatable("tabbychat.sound.picker.importFailed")));
            }
        }, "TabbyChat-SoundImport");
        // A daemon thread does not keep the JVM alive if the game exits while the dialog is still
        // open.
        t.setDaemon(true);
        t.start();
    }

    private void flashStatus(Component msg) {
        this.statusFlash = msg;
        // A later call replaces both the message and its 3000 ms expiry.
        this.statusFlashUntil = System.currentTimeMillis() + 3000L;
    }

    private void rebuildListEntries(String query) {
        // Null is treated as empty, which shows every sound; the text is lower-cased in the root
        // locale and trimmed for a case-insensitive match.
        String q = query == null ? "" : query.toLowerCase(Locale.ROOT).trim();
        list.replaceWith(allSounds, q);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        // Drawn after super.render so the panel sits on top of the widgets, right-aligned just
        // below the title bar.
        if (statusFlash != null && System.currentTimeMillis() < statusFlashUntil) {
            int sw = font.width(statusFlash) + 12;
            int sh = font.lineHeight + 8;
            int sx = modalX + modalW - sw - 16;
            int sy = modalY + TcTheme.TITLE_BAR_H + 4;
            mnm.mods.util.gui.GuiUtils.fillRounded(g, sx, sy, sx + sw, sy + sh, 0xFF2A2A2A);
            TcTheme.drawBorder(g, sx, sy, sw, sh, TcTheme.ACCENT);
            g.drawString(font, statusFlash, sx + 6, sy + 4, TcTheme.TEXT_PRIMARY, true);
        }
    }

    private boolean hasAnyMp3() {
        for (String s : allSounds) {
            // Names starting with "mc:" are skipped; only the other names are checked for an .mp3
            // ending, ignoring case.
            if (s.startsWith("mc:")) continue;
            if (s.toLowerCase(Locale.ROOT).endsWith(".mp3")) return true;
        }
        return false;
    }

    @Override
    public void onClose() {
        // Done also leaves through here, after storing and saving the selection.
        minecraft.setScreen(parent);
    }

    /** Clickable list. */
    private class SoundList extends ObjectSelectionList<SoundEntry> {
        SoundList(Minecraft mc, int width, int height, int y, int itemHeight) {
            super(mc, width, height, y, itemHeight);
        }

        /**
         * Refills the list with the names that contain the query, keeping all of them when the
         * query is empty, and selects the entry equal to currentSelection.
         */
        void replaceWith(List<String> source, String lowercaseQuery) {
            clearEntries();
            for (String s : source) {
                if (!lowercaseQuery.isEmpty() && !s.toLowerCase(Locale.ROOT).contains(lowercaseQuery)) {
                    continue;
                }
                SoundEntry e = new SoundEntry(s);
                addEntry(e);
                if (s.equals(currentSelection)) {
                    setSelected(e);
                }
            }
        }
    }

    private class SoundEntry extends ObjectSelectionList.Entry<SoundEntry> {
        final String value;

        SoundEntry(String value) {
            this.value = value;
        }

        @Override
        public Component getNarration() {
            return Component.literal(value);
        }

        @Override
        public void render(GuiGraphics g, int index, int top, int left, int width, int height,
                           int mouseX, int mouseY, boolean hovered, float partialTick) {
            // The highlight follows currentSelection rather than the list's selected entry, so a
            // row chosen by Done, Clear or an import shows correctly.
            boolean selected = value.equals(currentSelection);
            if (selected) {
                // A translucent fill plus a 2-pixel accent stripe on the left edge marks the
                // selected row.
                g.fill(left, top, left + width, top + height, 0x40FFCC55);
                g.fill(left, top, left + 2, top + height, TcTheme.ACCENT);
            } else if (hovered) {
                g.fill(left, top, left + width, top + height, TcTheme.HOVER_BG);
            }
            int color = selected ? TcTheme.TEXT_ACCENT : (hovered ? TcTheme.TEXT_PRIMARY : TcTheme.TEXT_SECONDARY);
            g.drawString(font, value, left + 6, top + 4, color, true);
        }

        @Override
        public boolean mouseClicked(double mouseX, double mouseY, int button) {
            // Only the primary button selects a row; other buttons return false and leave the
            // click unhandled.
            if (button != 0) return false;
            currentSelection = value;
            list.setSelected(this);
            return true;
        }
    }
}
