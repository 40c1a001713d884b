package mnm.mods.tabbychat;

import java.util.List;

import mnm.mods.tabbychat.api.Channel;
import mnm.mods.tabbychat.settings.KeybindSettings;

/**
 * The mod's own key binds, fed by each loader's key handling while no screen is open: next and
 * previous channel (saved in tabbychat.json) and one bind per channel (saved with the server).
 */
public final class TabbyKeybinds {

    /** Shift, Ctrl, Alt and Super; lock keys (caps, num) must not change what a bind means. */
    private static final int MOD_MASK = 0xF;

    private TabbyKeybinds() {}

    /**
     * Shows the next or previous channel, in tab order and wrapping round, when the key is bound
     * to that. Returns true only then.
     */
    public static boolean dispatchNavigation(int key, int mods) {
        TabbyChat tc = TabbyChat.getInstance();
        if (tc == null || tc.settings == null) return false;
        KeybindSettings kb = tc.settings.keybinds;
        int step;
        if (matches(kb.nextChannelKey.get(), kb.nextChannelMods.get(), key, mods)) {
            step = 1;
        } else if (matches(kb.prevChannelKey.get(), kb.prevChannelMods.get(), key, mods)) {
            step = -1;
        } else {
            return false;
        }
        ChatManager chat = tc.getChat();
        List<Channel> channels = chat.getChannels();
        // For example, with 3 tabs, the first shown and step -1, floorMod(-1, 3) gives 2, the last
        // tab. A shown channel missing from the list gives -1 here.
        int at = channels.indexOf(chat.getActiveChannel());
        chat.setActiveChannel(channels.get(Math.floorMod(at + step, channels.size())));
        return true;
    }

    /** Shows the channel bound to this key, if one is. Returns whether one was. */
    public static boolean dispatchChannelBind(int key, int mods) {
        TabbyChat tc = TabbyChat.getInstance();
        if (tc == null) return false;
        ChatManager chat = tc.getChat();
        // When two channels share a bind, the first in tab order wins.
        for (Channel ch : chat.getChannels()) {
            if (ch instanceof ChatChannel cc && matches(cc.getKeyBind(), cc.getKeyBindMods(), key, mods)) {
                chat.setActiveChannel(cc);
                return true;
            }
        }
        return false;
    }

    /** An unbound key (null or negative) matches nothing; null mods mean none. */
    private static boolean matches(Integer boundKey, Integer boundMods, int key, int mods) {
        // The Integer unboxes here, so values are compared, not objects.
        if (boundKey == null || boundKey < 0 || boundKey != key) return false;
        int wanted = boundMods == null ? 0 : boundMods;
        // Bits outside the mask are ignored on both sides. For example, bound 0x2 and pressed 0x12
        // both give 0x2 and match.
        return (wanted & MOD_MASK) == (mods & MOD_MASK);
    }
}
