package mnm.mods.tabbychat.api;

import javax.annotation.Nullable;

/** A chat channel, shown as a tab. */
public interface Channel {

    /**
     * The name and isPm() together identify a channel.
     */
    String getName();

    /** True for a private-message channel, named after the other player. */
    boolean isPm();

    /** The name shown on the tab; the channel's name when no alias is set. */
    String getAlias();

    void setAlias(String alias);

    /** Text put before each message sent from this channel, unless {@link #isPrefixHidden()}. */
    String getPrefix();

    void setPrefix(String prefix);

    /**
     * When true, getPrefix() is left out of sent text.
     */
    boolean isPrefixHidden();

    void setPrefixHidden(boolean hidden);

    /** The channel's own send command (e.g. {@code /g}); empty when it has none. */
    String getCommand();

    void setCommand(String command);

    @Nullable
    ChannelStatus getStatus();

    void setStatus(@Nullable ChannelStatus status);
}
