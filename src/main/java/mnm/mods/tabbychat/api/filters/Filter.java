package mnm.mods.tabbychat.api.filters;

import java.util.regex.Pattern;

/** Picks channels for the messages its pattern finds something in. */
public interface Filter {

    /**
     * Searched with find(), so a match anywhere in the message counts.
     */
    Pattern getPattern();

    /** Called with the match when the pattern was found in a message. */
    void action(FilterEvent event);
}
