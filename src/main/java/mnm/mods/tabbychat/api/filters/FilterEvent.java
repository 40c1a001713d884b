package mnm.mods.tabbychat.api.filters;

import java.util.Set;
import java.util.regex.Matcher;

import mnm.mods.tabbychat.api.Channel;

/** One filter match: the matcher positioned on the match, and the channels the message goes to. */
public class FilterEvent {

    /**
     * Positioned on the match when action() runs. The caller then calls find() on it again to
     * highlight further matches.
     */
    public final Matcher matcher;
    /** A filter adds the channels the message should show in. */
    public final Set<Channel> channels;

    public FilterEvent(Matcher matcher, Set<Channel> channels) {
        this.matcher = matcher;
        this.channels = channels;
    }
}
