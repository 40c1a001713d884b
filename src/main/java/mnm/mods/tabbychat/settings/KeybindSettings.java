package mnm.mods.tabbychat.settings;

import mnm.mods.util.config.Value;
import mnm.mods.util.config.ValueObject;

public class KeybindSettings extends ValueObject {

	/* Channel cycling — saved key + modifier mask for next/prev channel.
	 * Key -1 / mods 0 means "unbound". */
	public Value<Integer> nextChannelKey = value(-1);
	public Value<Integer> nextChannelMods = value(0);
	public Value<Integer> prevChannelKey = value(-1);
	public Value<Integer> prevChannelMods = value(0);

}
