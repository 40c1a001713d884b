package mnm.mods.tabbychat.util;

import java.util.regex.Pattern;

/**
 * How a server marks the channel of a message. The whole match is the channel tag with its
 * brackets, at the start of the message; ChannelFilter strips the brackets to get the name.
 */
public enum ChannelPatterns {

    /** {@code [Trade] Bob: hi} */
    BRACKETS("^\\[[^\\[\\]\\s]+\\]"),
    /** {@code <Trade> Bob: hi} */
    ANGLES("^<[^<>\\s]+>");

    // A tag holds no spaces, so "[Bob -> me] hi" (a private message) is not taken for a channel.
    private final Pattern pattern;

    ChannelPatterns(String regex) {
        // Compiled once for each constant; a Pattern is immutable, so the one instance is shared
        // by every caller.
        this.pattern = Pattern.compile(regex);
    }

    public Pattern getPattern() {
        return pattern;
    }
}
