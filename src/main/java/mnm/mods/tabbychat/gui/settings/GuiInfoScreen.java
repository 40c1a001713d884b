/*
 * Builds a read-only information panel of label/value rows under four section headers: credits,
 * mod details, a regex reference and worked regex examples. Each row is created at the y returned
 * by nextRowY() and then passed to addRow before the next one is made. The panel holds no setting:
 * its value type is Void, and no row is given a callback. Labels and most descriptions are
 * translation keys. Metadata values and regex patterns are literal text, so they show the same in
 * every language.
 */
package mnm.mods.tabbychat.gui.settings;

import mnm.mods.util.gui.config.SettingPanel;

import net.minecraft.network.chat.Component;

/**
 * Info sub-panel: mod credits, mod metadata and a regex reference grouped
 * into sections.
 *
 * <p>Uses {@code section}, {@code addRow} and {@code nextRowY} from
 * {@link SettingPanel} so section headers and row
 * geometry are managed by the panel — no manual bottomY tracking needed.
 */
public class GuiInfoScreen extends SettingPanel<Void> {

    public GuiInfoScreen() {
        // Void has no instances, so null is the only value this panel can hold.
        super(null);
    }

    @Override
    protected void buildWidgets() {
        // One row height is read from the theme and used for every row, including those made by
        // addRegexRow.
        final int rowH = TcTheme.ROW_H;

        // ---- Credits card ----
        section(Component.translatable("tabbychat.info.section.credits"));

        // Credit rows translate both the label and the value, so translators can change the
        // displayed names as well as the captions.
        TcInfoRow remaster = new TcInfoRow(x, nextRowY(), width, rowH,
                Component.translatable("tabbychat.info.credits.remaster.label"),
                Component.translatable("tabbychat.info.credits.remaster.value"));
        remaster.setDescription(Component.translatable("tabbychat.info.credits.remaster.desc"));
        addRow(remaster);

        TcInfoRow tc2 = new TcInfoRow(x, nextRowY(), width, rowH,
                Component.translatable("tabbychat.info.credits.tc2.label"),
                Component.translatable("tabbychat.info.credits.tc2.value"));
        tc2.setDescription(Component.translatable("tabbychat.info.credits.tc2.desc"));
        addRow(tc2);

        TcInfoRow tc1 = new TcInfoRow(x, nextRowY(), width, rowH,
                Component.translatable("tabbychat.info.credits.tc1.label"),
                Component.translatable("tabbychat.info.credits.tc1.value"));
        tc1.setDescription(Component.translatable("tabbychat.info.credits.tc1.desc"));
        addRow(tc1);

        // ---- Mod metadata card ----
        section(Component.translatable("tabbychat.info.section.about"));

        // Metadata values use Component.literal, so they bypass the language files and render
        // exactly as written.
        TcInfoRow modId = new TcInfoRow(x, nextRowY(), width, rowH,
                Component.translatable("tabbychat.info.about.modid"),
                Component.literal("tabbychat"));
        addRow(modId);

        TcInfoRow version = new TcInfoRow(x, nextRowY(), width, rowH,
                Component.translatable("tabbychat.info.about.version"),
                Component.literal("3.0.0"));
        addRow(version);

        TcInfoRow license = new TcInfoRow(x, nextRowY(), width, rowH,
                Component.translatable("tabbychat.info.about.license"),
                Component.literal("Apache-2.0"));
        license.setDescription(Component.translatable("tabbychat.info.about.license.desc"));
        addRow(license);

        TcInfoRow desc = new TcInfoRow(x, nextRowY(), width, rowH,
                Component.translatable("tabbychat.info.about.description.label"),
                Component.translatable("tabbychat.info.about.description.value"));
        addRow(desc);

        // ---- Regex reference card ----
        section(Component.translatable("tabbychat.info.section.regex"));

        // The intro row has an empty literal value, so it shows only its label and description.
        TcInfoRow intro = new TcInfoRow(x, nextRowY(), width, rowH,
                Component.translatable("tabbychat.info.regex.intro.label"),
                Component.literal(""));
        intro.setDescription(Component.translatable("tabbychat.info.regex.intro.desc"));
        addRow(intro);

        // Each call builds its label key from the short key. For example, "digit" becomes
        // tabbychat.info.regex.digit.label. The description key is passed in whole, not derived.
        addRegexRow(rowH, "literal",   "hello",                  "tabbychat.info.regex.literal.desc");
        addRegexRow(rowH, "dot",       ".",                      "tabbychat.info.regex.dot.desc");
        addRegexRow(rowH, "dotstar",   ".*",                     "tabbychat.info.regex.dotstar.desc");
        addRegexRow(rowH, "plus",      ".+",                     "tabbychat.info.regex.plus.desc");
        addRegexRow(rowH, "caret",     "^",                      "tabbychat.info.regex.caret.desc");
        addRegexRow(rowH, "dollar",    "$",                      "tabbychat.info.regex.dollar.desc");
        addRegexRow(rowH, "charclass", "[abc]",                  "tabbychat.info.regex.charclass.desc");
        addRegexRow(rowH, "range",     "[a-z]",                  "tabbychat.info.regex.range.desc");
        // Java escaping halves the backslashes, so "\\d" is shown on screen as \d.
        addRegexRow(rowH, "digit",     "\\d",                    "tabbychat.info.regex.digit.desc");
        addRegexRow(rowH, "word",      "\\w",                    "tabbychat.info.regex.word.desc");
        addRegexRow(rowH, "alternation","foo|bar",               "tabbychat.info.regex.alternation.desc");
        addRegexRow(rowH, "group",     "(foo|bar)",              "tabbychat.info.regex.group.desc");
        // The escaped brackets show the user how to match a literal [INFO] tag, since bare
        // brackets would start a character class.
        addRegexRow(rowH, "escape",    "\\[INFO\\]",             "tabbychat.info.regex.escape.desc");
        addRegexRow(rowH, "ignorecase","(?i)hello",              "tabbychat.info.regex.ignorecase.desc");

        // ---- Practical examples ----
        section(Component.translatable("tabbychat.info.section.regex.examples"));

        // Example keys contain a dot, so "ex.player" resolves to
        // tabbychat.info.regex.ex.player.label, under the same prefix as the reference rows.
        addRegexRow(rowH, "ex.player",  "^<Steve>",             "tabbychat.info.regex.ex.player.desc");
        addRegexRow(rowH, "ex.death",   ".*(died|fell)",        "tabbychat.info.regex.ex.death.desc");
        addRegexRow(rowH, "ex.whisper", "^(?i)from ",           "tabbychat.info.regex.ex.whisper.desc");
        addRegexRow(rowH, "ex.server",  "^\\[SERVER\\]",        "tabbychat.info.regex.ex.server.desc");
    }

    /**
     * Shared builder for the regex rows; the pattern string becomes the row's literal value
     * column.
     */
    private void addRegexRow(int rowH, String key, String pattern, String descKey) {
        TcInfoRow row = new TcInfoRow(x, nextRowY(), width, rowH,
                Component.translatable("tabbychat.info.regex." + key + ".label"),
                Component.literal(pattern));
        row.setDescription(Component.translatable(descKey));
        addRow(row);
    }
}
