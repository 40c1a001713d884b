package mnm.mods.tabbychat.util;

import java.util.regex.Pattern;

/**
 * How a server shows a private message to the receiver. Group 1 is the sender, whose name becomes
 * the PM channel.
 */
public enum MessagePatterns {

    /** {@code Bob whispers to you: hi} */
    WHISPERS("^(\\w+) whispers to you: "),
    /** {@code [Bob -> me] hi} */
    ARROWS("^\\[(\\w+) -> me\\] "),
    /** {@code From Bob: hi} */
    FROM("^From (\\w+): ");

    /**
     * \w+ matches only letters, digits and '_', so a sender whose name has other characters is not
     * taken for a PM.
     */
    private final Pattern pattern;

    MessagePatterns(String regex) {
        this.pattern = Pattern.compile(regex);
    }

    public Pattern getPattern() {
        return pattern;
    }
}
