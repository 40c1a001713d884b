package mnm.mods.tabbychat.api.gui;

import java.util.List;

import net.minecraft.client.gui.components.EditBox;

/**
 * The chat window's text input.
 */
public interface ChatInput {

    /** The text as it is drawn: wrapped to the input's width, at least one (maybe empty) line. */
    List<String> getWrappedLines();

    /** The box that holds the text, cursor and selection and takes the key presses. */
    EditBox getEditBox();

    String getValue();

    /** The same text as {@link #getValue()}. */
    String getText();

    /**
     * Sets the input's text, which getText then returns.
     */
    void setText(String text);
}
