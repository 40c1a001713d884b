package mnm.mods.tabbychat.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Styles of the time stamp put before chat messages. The lang key of each style is
 * {@code tabbychat.timestamp.style.<lower-case name>}.
 */
public enum TimeStamps {

    /**
     * HH counts 0-23 and hh counts 1-12. At 14:05, MILITARY gives "[14:05]", STANDARD gives
     * "[02:05]" and AMPM gives "[02:05 PM]" in an English locale.
     */
    MILITARY("[HH:mm]"),
    MILITARYSECONDS("[HH:mm:ss]"),
    STANDARD("[hh:mm]"),
    STANDARDSECONDS("[hh:mm:ss]"),
    AMPM("[hh:mm a]"),
    AMPMSECONDS("[hh:mm:ss a]");

    private final String pattern;

    TimeStamps(String pattern) {
        this.pattern = pattern;
    }

    public String format(Date date) {
        // SimpleDateFormat is not thread safe, so each call gets its own.
        return new SimpleDateFormat(pattern).format(date);
    }

    /** The preview shown beside the style's name: the current time in this style. */
    public String preview() {
        return format(new Date());
    }
}
