package mnm.mods.tabbychat.util;

/** What the chat shows while it is closed. */
public enum ChatVisibility {
    /** Messages younger than the fade time, fading out. */
    NORMAL,
    /** The recent lines, without fading. */
    ALWAYS,
    /** Nothing. */
    HIDDEN
}
