package mnm.mods.tabbychat.api;

import java.util.Date;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/** One message shown in a channel, or one wrapped line of it. */
public interface Message {

    Component getMessage();

    /** The message with the time stamp before it, when time stamps are on. */
    Component getMessageWithOptionalTimestamp();

    FormattedCharSequence getVisualOrderText();

    /** The gui tick the message arrived at. */
    int getCounter();

    /**
     * Several Message objects share one id when a received message is stored in more than one
     * channel.
     */
    int getID();

    /** When the message arrived; null for the wrapped lines of a message. */
    @Nullable
    Date getDate();
}
