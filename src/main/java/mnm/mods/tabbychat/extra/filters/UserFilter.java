package mnm.mods.tabbychat.extra.filters;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import mnm.mods.tabbychat.TabbyChat;
import mnm.mods.tabbychat.api.filters.Filter;
import mnm.mods.tabbychat.api.filters.FilterEvent;
import mnm.mods.tabbychat.api.filters.FilterSettings;

/**
 * A filter the user made: a pattern (plain text or regex) and the options in its
 * {@link FilterSettings}. Saved in the server's settings by Gson; the compiled pattern is transient
 * and rebuilt from the text.
 */
public class UserFilter implements Filter {

    private String name = "";
    private String pattern = "";
    private FilterSettings settings = new FilterSettings();

    /**
     * Null until first needed; Gson leaves transient fields unset, so a loaded filter builds it in
     * getPattern.
     */
    private transient Pattern compiled;
    /** The flags {@link #compiled} was built with; the regex and case options can change later. */
    private transient int compiledFlags;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public FilterSettings getSettings() {
        return settings;
    }

    public String getPatternString() {
        return pattern;
    }

    /**
     * Compiles the pattern under the current regex and case options, so an invalid regex throws
     * {@link PatternSyntaxException} here and the filter keeps its old pattern.
     */
    public void setPattern(String pattern) {
        int flags = flags();
        this.compiled = Pattern.compile(pattern, flags);
        this.compiledFlags = flags;
        this.pattern = pattern;
    }

    @Override
    public Pattern getPattern() {
        int flags = flags();
        // Rebuilt when missing or when the regex or case option changed since the last build.
        if (compiled == null || compiledFlags != flags) {
            try {
                compiled = Pattern.compile(pattern, flags);
            } catch (PatternSyntaxException e) {
                // A broken regex edited into a file is matched as plain text rather than failing
                // every message and every screen that shows it.
                compiled = Pattern.compile(pattern, flags | Pattern.LITERAL);
            }
            // Stores the requested flags, not the LITERAL fallback, so a broken regex is not
            // recompiled on every call while the options stay the same.
            compiledFlags = flags;
        }
        return compiled;
    }

    private int flags() {
        int flags = settings.isRegex() ? 0 : Pattern.LITERAL;
        if (settings.isCaseInsensitive()) {
            // UNICODE_CASE makes case-insensitive matching fold letters beyond ASCII.
            flags |= Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE;
        }
        return flags;
    }

    /** Adds the channels named in the settings: {@code #name} a channel, {@code @name} a PM channel. */
    @Override
    public void action(FilterEvent event) {
        for (String ref : settings.getChannels()) {
            // Skips empty entries and a bare prefix, which would name a channel with an empty
            // name.
            if (ref.length() < 2) continue;
            char kind = ref.charAt(0);
            if (kind == '#' || kind == '@') {
                event.channels.add(TabbyChat.getInstance().getChat().getChannel(ref.substring(1), kind == '@'));
            }
        }
    }
}
