package mnm.mods.tabbychat.api;

/** The state a channel's tab shows. A channel with no status (null) is idle. */
public enum ChannelStatus {
    /** The channel being shown. */
    ACTIVE,
    /** A message arrived while another channel was shown. */
    UNREAD,
    /** A filter highlighted a message, or played a sound for one, while another channel was shown. */
    PINGED
}
