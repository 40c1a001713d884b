package mnm.mods.tabbychat.api;

import mnm.mods.tabbychat.ChatManager;

/** Entry point for code that works with the chat without depending on the mod's main class. */
public abstract class TabbyAPI {

    /**
     * Set by the constructor. It stays null until the mod is built, and a later instance replaces
     * it.
     */
    private static TabbyAPI api;

    protected TabbyAPI() {
        // The one instance registers itself, so getAPI() and the mod's own getInstance() agree.
        api = this;
    }

    public static TabbyAPI getAPI() {
        return api;
    }

    public abstract ChatManager getChat();
}
