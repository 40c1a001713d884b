package mnm.mods.tabbychat.settings;

import mnm.mods.tabbychat.util.ChatVisibility;
import mnm.mods.util.config.Value;
import mnm.mods.util.config.ValueObject;

public class AdvancedSettings extends ValueObject {

	/**
	 * When true, sending a message leaves the chat screen open; see GuiChatScreen.send.
	 */
	public Value<Boolean> keepChatOpen = value(false);
	public Value<Boolean> hideTag = value(false);
	public Value<ChatVisibility> visibility = value(ChatVisibility.NORMAL);
	/* Seconds a message stays on the closed chat. */
	public Value<Integer> fadeTime = value(10);
	/* Messages a channel keeps, unless the channel sets its own limit. */
	public Value<Integer> historyLen = value(100);

}
