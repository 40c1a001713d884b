package mnm.mods.tabbychat.settings;

import java.util.ArrayList;
import java.util.List;

import mnm.mods.tabbychat.util.ChannelPatterns;
import mnm.mods.tabbychat.util.MessagePatterns;
import mnm.mods.util.config.Value;
import mnm.mods.util.config.ValueObject;

public class GeneralServerSettings extends ValueObject {

	public Value<Boolean> channelsEnabled = value(true);
	public Value<Boolean> pmEnabled = value(true);
	/* Messages routed to a channel also show in the default tab. */
	public Value<Boolean> useDefaultTab = value(true);
	/**
	 * With BRACKETS, "[Trade] Bob: hi" is taken for the Trade channel; ChannelFilter strips the
	 * brackets from the match.
	 */
	public Value<ChannelPatterns> channelPattern = value(ChannelPatterns.BRACKETS);
	/* The misspelt name is kept: the screens and the message filter use it, and saved files carry it. */
	public Value<MessagePatterns> messegePattern = value(MessagePatterns.WHISPERS);
	public Value<String> defaultChannel = value("");
	/* Sending from a channel without its own command: "<channelCommand> <name> <text>". */
	public Value<String> channelCommand = value("");
	/* Sending from a PM channel: "<messageCommand> <name> <text>". */
	public Value<String> messageCommand = value("/msg");
	/* Channel names that never get a tab. */
	public Value<List<String>> ignoredChannels = value(new ArrayList<>());

}
