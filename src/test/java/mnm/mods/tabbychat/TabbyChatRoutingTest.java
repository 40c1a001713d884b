/*
 * Tests how received chat is routed into channels and how typed input is sent out through the
 * shown channel. Routing covers tag-named channels, whispers into PM tabs, ignored channels, and
 * filters that highlight, remove, expire or send a copy to another channel. It also covers hiding
 * the tag, turning off the default tab, and history limits. All three tests share one joined game,
 * so channels made by one test are still present in the others. Settings changed for a single test
 * are set back in a finally block.
 */
package mnm.mods.tabbychat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import mnm.mods.tabbychat.api.Channel;
import mnm.mods.tabbychat.api.ChannelStatus;
import mnm.mods.tabbychat.extra.filters.UserFilter;
import mnm.mods.tabbychat.settings.ServerSettings;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.TextColor;

class TabbyChatRoutingTest {

    private static Minecraft mc;
    private static TabbyChat tc;
    private static ChatManager chat;

    @BeforeAll
    static void start() throws IOException {
        mc = TestGame.start("fabric");
        mc.join("localhost", 25565);
        tc = TabbyChat.getInstance();
        chat = tc.getChat();
    }

    /**
     * Adds a filter for the pattern to the server's filter list; a target such as "#Market" names
     * a non-PM channel, and null leaves the target list empty.
     */
    private static UserFilter filter(String pattern, String channel) {
        UserFilter f = new UserFilter();
        if (channel != null) f.getSettings().getChannels().add(channel);
        f.setPattern(pattern);
        tc.serverSettings.filters.get().add(f);
        return f;
    }

    /**
     * Finds the tab with this name and PM flag, or null if there is none.
     */
    private static ChatChannel channel(String name, boolean pm) {
        return (ChatChannel) chat.getChannels().stream()
                .filter(c -> c.getName().equals(name) && c.isPm() == pm).findFirst().orElse(null);
    }

    /**
     * Message texts in the channel's stored order, which the assertions show is newest first.
     */
    private static List<String> texts(ChatChannel ch) {
        return ch.getMessages().stream().map(m -> m.getMessage().getString()).toList();
    }

    /** The colour the chat draws the character at {@code index} of the message in. */
    private static TextColor colorAt(ChatMessage msg, int index) {
        List<TextColor> colors = new ArrayList<>();
        msg.getMessage().getVisualOrderText().accept((i, style, cp) -> colors.add(style.getColor()));
        return colors.get(index);
    }

    @Test
    void messagesGoThroughTheModsFilters() {
        ServerSettings ss = tc.serverSettings;
        // Messages tagged [Spam] get no Spam tab but still reach the default channel.
        ss.general.ignoredChannels.get().add("Spam");
        filter("sword", "#Market").getSettings().setHighlightColor(0xFF5555);
        // A filter with no target that only removes: "[Spam] buy gold now" is missing from every
        // list below.
        filter("buy gold", null).getSettings().setRemove(true);
        // Expiry is one millisecond in the past, so this filter's #Old target never gets a tab.
        filter("wts", "#Old").getSettings().setExpiresAt(System.currentTimeMillis() - 1);

        mc.receiveChat("[Trade] Bob: wts sword");
        mc.receiveChat("Bob whispers to you: hi");
        mc.receiveChat("[Spam] buy gold now");
        mc.receiveChat("[Spam] hello");
        mc.receiveChat("plain text");

        // The other tests' channels are left out; ignored and expired targets get no tab.
        List<String> made = List.of("*", "Trade", "Market", "@Bob", "Spam", "Old");
        assertEquals(List.of("*", "Trade", "Market", "@Bob"), chat.getChannels().stream()
                .map(c -> (c.isPm() ? "@" : "") + c.getName()).filter(made::contains).toList());
        // The default channel holds every message except the removed one, newest first.
        assertEquals(List.of("plain text", "[Spam] hello", "Bob whispers to you: hi", "[Trade] Bob: wts sword"),
                texts(ChatChannel.DEFAULT_CHANNEL));
        ChatChannel trade = channel("Trade", false);
        ChatChannel market = channel("Market", false);
        ChatChannel bob = channel("Bob", true);
        assertEquals(List.of("[Trade] Bob: wts sword"), texts(trade));
        assertEquals(List.of("Bob whispers to you: hi"), texts(bob));
        // A channel reached through its tag is UNREAD, while the one reached through a filter is
        // PINGED. The shown default channel is ACTIVE with nothing unread.
        assertEquals(ChannelStatus.UNREAD, trade.getStatus());
        assertEquals(ChannelStatus.PINGED, market.getStatus());
        assertEquals(1, market.getUnreadCount());
        assertEquals(ChannelStatus.ACTIVE, ChatChannel.DEFAULT_CHANNEL.getStatus());
        assertEquals(0, ChatChannel.DEFAULT_CHANNEL.getUnreadCount());

        ChatMessage highlighted = market.getMessages().get(0);
        // "[Trade] Bob: wts " has 17 characters, so index 17 is the "s" of "sword", the filter's
        // match, and it is drawn in 0xFF5555. Index 0 has no colour.
        assertNull(colorAt(highlighted, 0));
        assertEquals(0xFF5555, colorAt(highlighted, "[Trade] Bob: wts ".length()).getValue());

        // Showing Trade clears its unread count and takes ACTIVE away from the default channel,
        // whose status becomes null. The default channel is shown again afterwards for the other
        // tests.
        chat.setActiveChannel(trade);
        assertEquals(0, trade.getUnreadCount());
        assertNull(ChatChannel.DEFAULT_CHANNEL.getStatus());
        chat.setActiveChannel(ChatChannel.DEFAULT_CHANNEL);
    }

    @Test
    void hideTagDefaultTabAndHistoryLimit() {
        ServerSettings ss = tc.serverSettings;
        tc.settings.advanced.hideTag.set(true);
        ss.general.useDefaultTab.set(false);
        try {
            // The Guild channel is fetched before any Guild message arrives, so its limit of 2 is
            // in place for all three lines.
            ChatChannel guild = (ChatChannel) chat.getChannel("Guild", false);
            guild.setHistoryLimit(2);
            int before = ChatChannel.DEFAULT_CHANNEL.getMessages().size();
            for (int i = 1; i <= 3; i++) {
                mc.receiveChat("[Guild] Al: " + i);
            }
            // With hideTag on, "[Guild] " is cut from the text, and the limit of 2 keeps only the
            // two newest lines. The unread count still counts all 3.
            assertEquals(List.of("Al: 3", "Al: 2"), texts(guild));
            assertEquals(3, guild.getUnreadCount());
            // With the default tab off, tagged messages are not copied into it.
            assertEquals(before, ChatChannel.DEFAULT_CHANNEL.getMessages().size());
        } finally {
            tc.settings.advanced.hideTag.set(false);
            ss.general.useDefaultTab.set(true);
        }
    }

    /** What the host is handed when {@code typed} is entered in the chat with {@code ch} shown. */
    private static List<String> send(Channel ch, String typed) {
        chat.setActiveChannel(ch);
        int mark = Minecraft.hostOutput().size();
        mc.openChat(typed);
        mc.pressKey(GLFW.GLFW_KEY_ENTER, 0);
        chat.setActiveChannel(ChatChannel.DEFAULT_CHANNEL);
        return TestGame.outputSince(mark).stream()
                .filter(l -> l.startsWith("send:") || l.startsWith("command:")).toList();
    }

    @Test
    void inputIsSentThroughTheShownChannel() {
        Channel shop = chat.getChannel("Shop", false);
        shop.setPrefix("!");
        Channel guild = chat.getChannel("Guild", false);
        guild.setCommand("/g");
        tc.serverSettings.save(tc.getDataFolder());   // as the channel page does
        // The default channel sends text unchanged, and a PM tab sends it as "msg <name>". A
        // channel prefix is put in front of the text. A channel command replaces plain sending and
        // loses its leading slash in the command line. Typed text starting with "/" runs as its
        // own command, even in a channel that has a command.
        assertEquals(List.of("send: hi"), send(ChatChannel.DEFAULT_CHANNEL, "hi"));
        assertEquals(List.of("command: msg Cy hi"), send(chat.getChannel("Cy", true), "hi"));
        assertEquals(List.of("send: !hi"), send(shop, "hi"));
        assertEquals(List.of("command: g hi"), send(guild, "hi"));
        assertEquals(List.of("command: tp 1 2 3"), send(guild, "/tp 1 2 3"));
        // A channel command alone leaves the default channel's sending unchanged until a default
        // channel name is set. After that, default input goes as "ch Main hi", and Shop's prefixed
        // text goes through the same command.
        tc.serverSettings.general.channelCommand.set("/ch");
        assertEquals(List.of("send: hi"), send(ChatChannel.DEFAULT_CHANNEL, "hi"));
        tc.serverSettings.general.defaultChannel.set("Main");
        assertEquals(List.of("command: ch Main hi"), send(ChatChannel.DEFAULT_CHANNEL, "hi"));
        assertEquals(List.of("command: ch Shop !hi"), send(shop, "hi"));
    }
}
