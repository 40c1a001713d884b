/*
 * Checks that leaving a server clears its settings and leaves only the default tab, while its
 * settings file and one file per channel stay on disk. Joining again brings back the channels in
 * their old order, with their alias and history limit. It also checks that, with chat logging on,
 * each received line is appended to chat/chat.log.
 */
package mnm.mods.tabbychat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;

class ServerLifecycleTest {

    private static Minecraft mc;
    private static TabbyChat tc;

    @BeforeAll
    static void start() throws IOException {
        mc = TestGame.start("fabric");
        tc = TabbyChat.getInstance();
    }

    private static List<String> tabs() {
        // One entry per tab in tab order: the channel's alias, with "@" in front for a PM channel.
        return tc.getChat().getChannels().stream().map(c -> (c.isPm() ? "@" : "") + c.getAlias()).toList();
    }

    @Test
    void leavingAndJoiningAgainBringsTheChannelsBack() throws IOException {
        File server = new File(TestGame.dataFolder(mc), "localhost_25565");
        tc.settings.general.logChat.set(true);
        mc.join("localhost", 25565);
        mc.receiveChat("[Trade] Bob: wts sword");
        mc.receiveChat("Bob whispers to you: hi");
        ChatChannel trade = (ChatChannel) tc.getChat().getChannel("Trade", false);
        trade.setAlias("Shop");
        trade.setHistoryLimit(5);
        tc.serverSettings.save(tc.getDataFolder());   // as the channel page does
        // Only the text after the first "] " of each log line is kept, which removes the prefix
        // the log writes before each message.
        assertEquals(List.of("[Trade] Bob: wts sword", "Bob whispers to you: hi"),
                Files.readAllLines(new File(server, "chat/chat.log").toPath()).stream()
                        .map(l -> l.substring(l.indexOf("] ") + 2)).toList());

        mc.leave();
        assertNull(tc.serverSettings);
        assertEquals(List.of("*"), tabs());
        assertTrue(new File(server, "settings.json").isFile());
        assertTrue(new File(server, "chat/Trade.json").isFile());
        // A PM channel's file takes its name with "@" in front.
        assertTrue(new File(server, "chat/@Bob.json").isFile());

        mc.join("localhost", 25565);
        // The saved alias "Shop" shows in place of the name "Trade".
        assertEquals(List.of("*", "Shop", "@Bob"), tabs());
        assertEquals(5, ((ChatChannel) tc.getChat().getChannels().get(1)).getHistoryLimit());
        // After the second join, the channel list and the server settings' channel list are equal.
        assertEquals(tc.getChat().getChannels(), tc.serverSettings.channels.get());
    }
}
