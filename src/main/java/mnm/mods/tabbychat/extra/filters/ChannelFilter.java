package mnm.mods.tabbychat.extra.filters;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mnm.mods.tabbychat.TabbyChat;
import mnm.mods.tabbychat.api.Channel;
import mnm.mods.tabbychat.api.TabbyAPI;
import mnm.mods.tabbychat.api.filters.Filter;
import mnm.mods.tabbychat.api.filters.FilterEvent;

/**
 * Filters the message based on the channel name being present in the message.
 *
 */
public class ChannelFilter implements Filter {

    @Override
    public Pattern getPattern() {
        // The pattern is read from the server settings on every call, so a changed channel pattern
        // takes effect without rebuilding the filter.
        return TabbyChat.getInstance().serverSettings.general.channelPattern.get().getPattern();
    }

    @Override
    public void action(FilterEvent event) {
        Matcher m = event.matcher;
        String tag = m.group();
        // Strip the surrounding brackets from the channel tag.
        String name = tag.replaceAll("[\\[\\]<>]", "").trim();
        // A tag made only of brackets or spaces names no channel and is ignored.
        if (!name.isEmpty()) {
            // The false flag asks for a normal channel rather than a private one.
            Channel channel = TabbyAPI.getAPI().getChat().getChannel(name,
                    false);
            event.channels.add(channel);
        }
    }

}
