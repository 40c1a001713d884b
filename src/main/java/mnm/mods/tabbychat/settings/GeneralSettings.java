package mnm.mods.tabbychat.settings;

import mnm.mods.tabbychat.util.TimeStamps;
import mnm.mods.util.config.Value;
import mnm.mods.util.config.ValueObject;

public class GeneralSettings extends ValueObject {

	public Value<Boolean> timestampChat = value(false);
	/**
	 * With MILITARY a message at 14:05 gets "[14:05]"; TimeStamps lists the other styles.
	 */
	public Value<TimeStamps> timestampStyle = value(TimeStamps.MILITARY);
	/* RGB of the time stamp. It may be null (shown white); it starts as white so the file names it. */
	public Value<Integer> timestampColor = value(0xFFFFFF);
	/* Chat log files in the server's chat/ folder; splitLog writes one per channel. */
	public Value<Boolean> logChat = value(false);
	public Value<Boolean> splitLog = value(false);
	public Value<Boolean> unreadFlashing = value(true);
	public Value<Boolean> unreadCounter = value(true);

}
