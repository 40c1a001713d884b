/*
 * Adds a channel named after the sender whenever a line matches the server's messegePattern,
 * taking the sender from capture group 1.
 */
package mnm.mods.tabbychat.extra.filters;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mnm.mods.tabbychat.TabbyChat;
import mnm.mods.tabbychat.api.Channel;
import mnm.mods.tabbychat.api.TabbyAPI;
import mnm.mods.tabbychat.api.filters.Filter;
import mnm.mods.tabbychat.api.filters.FilterEvent;

/**
 * Filters the message based on the sender being present in the message line.
 *
 */
public class MessageFilter implements Filter {

    @Override
    public Pattern getPattern() {
        return TabbyChat.getInstance().serverSettings.general.messegePattern.get().getPattern();
    }

    @Override
    public void action(FilterEvent event) {
        Matcher m = event.matcher;
        // A pattern with no groups, or a group 1 that did not take part in the match, gives null
        // and adds no channel.
        String sender = m.groupCount() >= 1 ? m.group(1) : null;
        if (sender != null && !sender.isEmpty()) {
            Channel pm = TabbyAPI.getAPI().getChat().getChannel(sender, true);
            event.channels.add(pm);
        }
    }

}
