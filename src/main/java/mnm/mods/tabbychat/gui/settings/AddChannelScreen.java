/*
 * Builds a scrollable form for a new chat channel and, on Done, creates the channel with the
 * chosen options. init lays the rows out from top to bottom in content space by advancing a
 * running Y, and stores the final Y as contentHeight. render and the mouse handlers then shift by
 * scrollOffset inside the band between header and footer, while Done and Cancel stay fixed on
 * screen. Toggle, cycle and picker choices live in fields that widget callbacks write back, so
 * they outlive each rebuild. createAndClose reads the controls, registers and activates the
 * channel, applies the extra settings, may add a filter for the pattern, and saves server
 * settings.
 */
package mnm.mods.tabbychat.gui.settings;

import java.util.ArrayList;
import java.util.List;

import mnm.mods.tabbychat.ChatChannel;
import mnm.mods.tabbychat.TabbyChat;
import mnm.mods.tabbychat.api.Channel;
import mnm.mods.tabbychat.extra.SoundNotifier;
import mnm.mods.tabbychat.extra.filters.UserFilter;
import mnm.mods.util.gui.LabeledEditBox;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class AddChannelScreen extends Screen {

    /**
     * Each cycle button is seeded from these flags in init, and its callback writes the new value
     * back, so the choice is kept when the widgets are rebuilt.
     */
    private LabeledEditBox nameBox; private boolean pm = false;
    private LabeledEditBox patternBox; private boolean regex = true;

    private LabeledEditBox aliasBox;
    private LabeledEditBox prefixBox;
    private boolean prefixHidden = false;
    /**
     * createAndClose turns "on" and "off" into true and false, and passes null for "inherit" or
     * any other value.
     */
    private String flashMode = "inherit"; // inherit, on, off
    /**
     * Null means no custom colour: the button then shows the picker's default label, and null is
     * passed to setTabColor.
     */
    private Integer tabColor = null;
    private LabeledEditBox historyBox;
    /**
     * Null means no sound. The picker and the test button read this field, and createAndClose
     * copies it onto the channel.
     */
    private String notifySound = null;
    private LabeledEditBox commandBox;

    // Scroll state — the form can be taller than the screen on low-res displays.
    private int scrollOffset = 0;
    /**
     * Bottom Y of the last row in content space, where the header is included. clampScroll uses it
     * to bound scrollOffset.
     */
    private int contentHeight = 0;

    /**
     * Top of the scrolling band. The title is drawn at y 8 inside it, and scrolling, clipping and
     * mouse mapping all start below this line.
     */
    private static final int HEADER_H = 24;
    /** The help line and the Done/Cancel row. */
    private static final int FOOTER_H = 50;
    private static final int FIELD_BW = 240;
    private static final int FIELD_BH = 20;
    private static final int FIELD_GAP = 4;
    private static final int LABEL_GAP = 12;

    private Button tabColorBtn;
    private Button notifySoundBtn;
    /** Done and Cancel: not among the scrolled widgets, so they are drawn and clicked where they stand. */
    private final List<Button> footerButtons = new ArrayList<>();

    public AddChannelScreen() {
        super(Component.translatable("tabbychat.addchannel.title"));
    }

    @Override
    protected void init() {
        super.init();

        // init runs again on every resize and on each return from a picker, so old widgets are
        // dropped before the form is rebuilt. The boolean and picker fields survive this, so the
        // buttons come back with their current state; the text boxes take over the old boxes' text.
        this.clearWidgets();

        // The fields are centred at a fixed width. For example, a width of 427 gives cx 213 and
        // fieldX 213 - 120 = 93.
        int cx = this.width / 2;
        int fieldX = cx - FIELD_BW / 2;
        int bodyTop = HEADER_H + 6;
        int rowY = bodyTop;

        // Layout is in content-space Y; render and the mouse handlers shift
        // by scrollOffset to map between content and screen space.

        // ---- Identity group ----
        nameBox = kept(nameBox, new LabeledEditBox(this.font, fieldX, rowY, FIELD_BW, FIELD_BH,
                Component.translatable("tabbychat.addchannel.name")));
        this.addRenderableWidget(nameBox);
        this.setInitialFocus(nameBox);
        // Text boxes advance by LabeledEditBox.totalHeight rather than by FIELD_BH, so the space
        // for each box's label is counted as well.
        rowY += LabeledEditBox.totalHeight(FIELD_BH) + FIELD_GAP;

        this.addRenderableWidget(CycleButton.onOffBuilder(pm)
                .create(fieldX, rowY, FIELD_BW, FIELD_BH,
                        Component.translatable("tabbychat.addchannel.pm"),
                        (button, value) -> pm = value));
        rowY += FIELD_BH + FIELD_GAP;

        // ---- Filter group ----
        patternBox = kept(patternBox, new LabeledEditBox(this.font, fieldX, rowY, FIELD_BW, FIELD_BH,
                Component.translatable("tabbychat.addchannel.pattern")));
        this.addRenderableWidget(patternBox);
        rowY += LabeledEditBox.totalHeight(FIELD_BH) + FIELD_GAP;

        this.addRenderableWidget(CycleButton.onOffBuilder(regex)
                .create(fieldX, rowY, FIELD_BW, FIELD_BH,
                        Component.translatable("tabbychat.addchannel.regex"),
                        (button, value) -> regex = value));
        // A 20-pixel row plus a 10-pixel gap, wider than FIELD_GAP, which sets the filter group
        // apart from the advanced group.
        rowY += 30;

        // ---- Advanced (per-channel) group ----
        aliasBox = kept(aliasBox, new LabeledEditBox(this.font, fieldX, rowY, FIELD_BW, FIELD_BH,
                Component.translatable("tabbychat.settings.channel.alias")));
        this.addRenderableWidget(aliasBox);
        rowY += LabeledEditBox.totalHeight(FIELD_BH) + FIELD_GAP;

        prefixBox = kept(prefixBox, new LabeledEditBox(this.font, fieldX, rowY, FIELD_BW, FIELD_BH,
                Component.translatable("tabbychat.settings.channel.prefix")));
        this.addRenderableWidget(prefixBox);
        rowY += LabeledEditBox.totalHeight(FIELD_BH) + FIELD_GAP;

        this.addRenderableWidget(CycleButton.onOffBuilder(prefixHidden)
                .create(fieldX, rowY, FIELD_BW, FIELD_BH,
                        Component.translatable("tabbychat.settings.channel.prefixhidden"),
                        (button, value) -> prefixHidden = value));
        rowY += FIELD_BH + FIELD_GAP;

        // The label for each value comes from a translation key that ends in the value, such as
        // "...channel.flash.on".
        this.addRenderableWidget(CycleButton.builder((String s) -> Component.translatable("tabbychat.settings.channel.flash." + s))
                .withValues("inherit", "on", "off")
                .withInitialValue(flashMode)
                .create(fieldX, rowY, FIELD_BW, FIELD_BH,
                        Component.translatable("tabbychat.settings.channel.flash"),
                        (button, value) -> flashMode = value));
        rowY += FIELD_BH + FIELD_GAP;

        // Tab color picker button
        tabColorBtn = Button.builder(buildTabColorLabel(), btn -> {
            // The picker hands back the chosen RGB through this callback. The button text is
            // rebuilt from tabColor on every frame, so the new colour shows without any further
            // step.
            GuiColorPicker.openForTabColor(this, tabColor, rgb -> tabColor = rgb);
        }).bounds(fieldX, rowY, FIELD_BW, FIELD_BH).build();
        this.addRenderableWidget(tabColorBtn);
        rowY += FIELD_BH + FIELD_GAP;

        historyBox = kept(historyBox, new LabeledEditBox(this.font, fieldX, rowY, FIELD_BW, FIELD_BH,
                Component.translatable("tabbychat.settings.channel.history")));
        this.addRenderableWidget(historyBox);
        rowY += LabeledEditBox.totalHeight(FIELD_BH) + FIELD_GAP;

        // Notify sound button — selection deferred until OK to avoid creating a channel.
        notifySoundBtn = Button.builder(buildSoundLabel(), btn -> {
            // Build a temp holder so the picker can read the current sound selection.
            ChatChannel holder = transientHolderForSound();
            minecraft.setScreen(new GuiSoundPicker(this, holder) {
                @Override
                public void onClose() {
                    // Pull the chosen sound from the holder back into local state.
                    AddChannelScreen.this.notifySound = holder.getNotifySound();
                    // Setting this screen again runs init once more. kept() then carries the typed
                    // text over, and notifySound has already been updated from the holder.
                    AddChannelScreen.this.minecraft.setScreen(AddChannelScreen.this);
                }
            });
        }).bounds(fieldX, rowY, FIELD_BW, FIELD_BH).build();
        this.addRenderableWidget(notifySoundBtn);
        rowY += FIELD_BH + FIELD_GAP;

        // Test sound button
        this.addRenderableWidget(Button.builder(
                Component.translatable("tabbychat.settings.channel.testSound"),
                btn -> SoundNotifier.play(notifySound))
                .bounds(fieldX, rowY, FIELD_BW, FIELD_BH).build());
        rowY += FIELD_BH + FIELD_GAP;

        commandBox = kept(commandBox, new LabeledEditBox(this.font, fieldX, rowY, FIELD_BW, FIELD_BH,
                Component.translatable("tabbychat.settings.channel.command")));
        this.addRenderableWidget(commandBox);
        rowY += LabeledEditBox.totalHeight(FIELD_BH) + FIELD_GAP;
        // rowY now points just below the command box plus one FIELD_GAP. This is the content
        // height used for scroll clamping.
        contentHeight = rowY;

        // ---- Bottom buttons ----
        int btnY = this.height - 28;
        int btnW = 115;
        // init runs again on each resize or return, so the list is emptied first. Without this
        // step a second Done and Cancel would pile up.
        footerButtons.clear();
        footerButtons.add(Button.builder(Component.translatable("gui.done"), btn -> createAndClose())
                .bounds(fieldX, btnY, btnW, 20).build());
        footerButtons.add(Button.builder(Component.translatable("gui.cancel"), btn -> this.onClose())
                .bounds(fieldX + btnW + 10, btnY, btnW, 20).build());
    }

    /**
     * On the first init old is null and the new box starts empty. After that the new box takes
     * over the text of the box it replaces.
     */
    private static LabeledEditBox kept(LabeledEditBox old, LabeledEditBox box) {
        if (old != null) box.setValue(old.getValue());
        return box;
    }

    private Component buildTabColorLabel() {
        String hex = this.tabColor == null
                ? Component.translatable("tabbychat.color.picker.default").getString()
                : String.format("#%06X", this.tabColor & 0xFFFFFF);
        return Component.literal(Component.translatable("tabbychat.settings.channel.color").getString() + ": " + hex);
    }

    private Component buildSoundLabel() {
        String name = notifySound == null
                ? Component.translatable("tabbychat.settings.channel.notifySound.none").getString()
                : notifySound;
        // A long name keeps its last 25 characters behind "...", making 28 characters in all. A
        // 40-character path therefore shows characters 16 to 40.
        if (name.length() > 28) name = "..." + name.substring(name.length() - 25);
        return Component.literal(
                Component.translatable("tabbychat.settings.channel.notifySound").getString() + ": " + name);
    }

    private ChatChannel transientHolderForSound() {
        // Bare ChatChannel — only used as a sound carrier, it's never
        // added to the chat engine.
        ChatChannel holder = new ChatChannel("__add_screen_tmp__", false);
        holder.setNotifySound(notifySound);
        return holder;
    }

    // ---- Scroll plumbing -------------------------------------------------

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        int bodyTop = HEADER_H;
        int bodyBottom = this.height - FOOTER_H;
        // Only scrolling over the body band [24, height - 50) moves the form. Other positions go
        // to the default handling.
        if (mouseY >= bodyTop && mouseY < bodyBottom) {
            int step = 16;
            // signum gives one fixed 16-pixel step per event, whatever the wheel's magnitude.
            // Scrolling up (positive scrollY) lowers the offset.
            scrollOffset -= (int) Math.signum(scrollY) * step;
            clampScroll();
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    /**
     * Worked example: with height 240, bodyH is 240 - 24 - 50 = 166. For a contentHeight of 400,
     * max is 400 - 166 - 24 = 210, and at that offset the last row ends exactly at height - 50.
     */
    private void clampScroll() {
        int bodyH = Math.max(0, this.height - HEADER_H - FOOTER_H);
        // contentHeight can be smaller than bodyH on tall windows — no
        // scroll possible in that case.
        int max = Math.max(0, contentHeight - bodyH - HEADER_H);
        if (scrollOffset < 0) scrollOffset = 0;
        if (scrollOffset > max) scrollOffset = max;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.renderBackground(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(this.font, this.title, this.width / 2, 8, -1);
        // Clamped on every frame because a resize can change the allowed range while the old
        // offset stays in place.
        clampScroll();

        // Sync button labels with current pick state
        if (tabColorBtn != null) tabColorBtn.setMessage(buildTabColorLabel());
        if (notifySoundBtn != null) notifySoundBtn.setMessage(buildSoundLabel());

        // Help text at the top of the footer
        graphics.drawCenteredString(this.font, Component.translatable("tabbychat.addchannel.help"),
                this.width / 2, this.height - FOOTER_H + 2, 0xAAAAAA);

        // Widgets via translate, cut to the body so they never cover the header or the footer
        graphics.enableScissor(0, HEADER_H, this.width, this.height - FOOTER_H);
        graphics.pose().pushPose();
        graphics.pose().translate(0, -scrollOffset, 0);
        // The mouse Y is shifted into content space to match the translation, so hover states line
        // up with where the rows are drawn.
        super.render(graphics, mouseX, mouseY + scrollOffset, partialTick);
        graphics.pose().popPose();
        graphics.disableScissor();
        // Drawn after clipping ends and without the translation, so the footer buttons keep their
        // screen position and get the raw mouse coordinates.
        for (Button b : footerButtons) b.render(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Pass mouse-Y in content space so widgets respond at their scrolled position.
        int bodyTop = HEADER_H;
        int bodyBottom = this.height - FOOTER_H;
        if (mouseY >= bodyTop && mouseY < bodyBottom) {
            return super.mouseClicked(mouseX, mouseY + scrollOffset, button);
        }
        // Outside the body only Done and Cancel take clicks: form rows scrolled out of view lie there.
        for (Button b : footerButtons) {
            if (b.mouseClicked(mouseX, mouseY, button)) return true;
        }
        return false;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        int bodyTop = HEADER_H;
        int bodyBottom = this.height - FOOTER_H;
        if (mouseY >= bodyTop && mouseY < bodyBottom) {
            return super.mouseReleased(mouseX, mouseY + scrollOffset, button);
        }
        // Outside the body the event goes to the default handling with unshifted coordinates.
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dx, double dy) {
        int bodyTop = HEADER_H;
        int bodyBottom = this.height - FOOTER_H;
        if (mouseY >= bodyTop && mouseY < bodyBottom) {
            return super.mouseDragged(mouseX, mouseY + scrollOffset, button, dx, dy);
        }
        return super.mouseDragged(mouseX, mouseY, button, dx, dy);
    }

    private void createAndClose() {
        String n = nameBox.getValue().trim();
        // An empty or blank name, such as "   ", closes the screen and creates nothing.
        if (n.isEmpty()) { this.onClose(); return; }

        // The channel comes from the chat with the name and the PM flag, and it is added and made
        // active before any extra settings are applied.
        Channel ch = TabbyChat.getInstance().getChat().getChannel(n, pm);
        TabbyChat.getInstance().getChat().addChannel(ch);
        TabbyChat.getInstance().getChat().setActiveChannel(ch);

        // Apply per-channel advanced settings if non-default
        String alias = aliasBox.getValue().trim();
        // Alias is trimmed and skipped when blank. Prefix and command are taken exactly as typed,
        // and only the empty string skips them.
        if (!alias.isEmpty()) ch.setAlias(alias);
        String prefix = prefixBox.getValue();
        if (!prefix.isEmpty()) ch.setPrefix(prefix);
        ch.setPrefixHidden(prefixHidden);
        String cmd = commandBox.getValue();
        if (!cmd.isEmpty()) ch.setCommand(cmd);
        // Flash, colour, history limit and sound can only be set on a ChatChannel. Other Channel
        // types get only alias, prefix, prefix visibility and command.
        if (ch instanceof ChatChannel cc) {
            switch (flashMode) {
                case "on": cc.setFlashOnUnread(true); break;
                case "off": cc.setFlashOnUnread(false); break;
                default: cc.setFlashOnUnread(null);
            }
            cc.setTabColor(tabColor);
            String hist = historyBox.getValue().trim();
            if (!hist.isEmpty()) {
                // "50" sets a limit of 50. "0", "-3" and "abc" all leave the channel's limit
                // untouched, with no message.
                try { int v = Integer.parseInt(hist); if (v > 0) cc.setHistoryLimit(v); }
                catch (NumberFormatException ignored) {}
            }
            cc.setNotifySound(notifySound);
        }

        // Optional filter for the channel
        String pat = patternBox.getValue().trim();
        // A filter is made only when a pattern was typed and server settings are loaded. Otherwise
        // the pattern is dropped.
        if (!pat.isEmpty() && TabbyChat.getInstance().serverSettings != null) {
            try {
                UserFilter filter = new UserFilter();
                filter.setName("Auto: " + n);
                filter.getSettings().setRegex(regex);
                filter.getSettings().setRaw(true);
                // The filter targets the new channel by key: a PM channel "Bob" becomes "@Bob" and
                // a normal channel "trade" becomes "#trade".
                filter.getSettings().getChannels().add((pm ? "@" : "#") + n);
                // setPattern runs before the filter is added to the list. If it throws, for
                // example on a bad regex, nothing is added and only a warning is logged.
                filter.setPattern(pat);
                TabbyChat.getInstance().serverSettings.filters.get().add(filter);
            } catch (Exception ex) {
                TabbyChat.getLogger().warn("Invalid filter pattern: {}", ex.getMessage());
            }
        }
        TabbyChat tc = TabbyChat.getInstance();
        // Saves only when server settings exist, which also persists any filter added above.
        if (tc.serverSettings != null) {
            tc.serverSettings.save(tc.getDataFolder());
        }
        this.onClose();
    }

    @Override
    public void onClose() {
        // Clears the screen and returns to the game rather than to a parent screen. Cancel and the
        // empty-name case both end here.
        this.minecraft.setScreen(null);
    }
}
