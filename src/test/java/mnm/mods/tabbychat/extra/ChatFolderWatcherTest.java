package mnm.mods.tabbychat.extra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import mnm.mods.tabbychat.ChatChannel;
import mnm.mods.tabbychat.TabbyChat;
import mnm.mods.tabbychat.TestGame;
import mnm.mods.tabbychat.api.Channel;

import net.minecraft.client.Minecraft;

class ChatFolderWatcherTest {

    private static Minecraft mc;

    @BeforeAll
    static void start() throws IOException {
        mc = TestGame.start("fabric");
    }

    /** Runs up to {@code ticks} ticks, 20 a second as the game does, until the channel's alias is {@code alias}. */
    private static String awaitAlias(Channel ch, String alias, int ticks) throws InterruptedException {
        // 50 ms a tick, so 20 ticks is about a second. "never" never matches, so such a call runs
        // every tick.
        for (int i = 0; i < ticks && !ch.getAlias().equals(alias); i++) {
            Thread.sleep(50);
            mc.runTick();
        }
        return ch.getAlias();
    }

    @Test
    void aChannelFileEditedByHandChangesTheChannel() throws Exception {
        mc.join("localhost", 25565);
        mc.receiveChat("[Trade] Bob: wts sword");
        Channel trade = TabbyChat.getInstance().getChat().getChannel("Trade", false);
        // The mod's own writes, and their echoes, are over before the user edits.
        awaitAlias(trade, "never", 20);
        Path file = new File(TestGame.dataFolder(mc), "localhost_25565/chat/Trade.json").toPath();
        // The match needs the file's exact spacing. If it misses, the file is unchanged and the
        // wait runs out.
        Files.writeString(file, Files.readString(file).replace("\"alias\": \"Trade\"", "\"alias\": \"Goods\""));

        // Up to 100 ticks, about 5 seconds.
        assertEquals("Goods", awaitAlias(trade, "Goods", 100));
        awaitAlias(trade, "never", 20);   // the rest of the edit's events
        File settings = new File(TestGame.dataFolder(mc), "localhost_25565/settings.json");
        // The edit is carried into settings.json as well.
        assertTrue(Files.readString(settings.toPath()).contains("\"alias\": \"Goods\""));

        // The events of the mod's own save are no edits, however late the game thread gets to them.
        TabbyChat tc = TabbyChat.getInstance();
        tc.serverSettings.save(tc.getDataFolder());
        // Changed in memory only after the save. Were the save's events taken as an edit, the
        // saved alias would be read back over "All".
        ChatChannel.DEFAULT_CHANNEL.setAlias("All");   // as the channel page does while the user types
        // Long enough for the save's events to arrive before this tick handles them.
        Thread.sleep(700);
        mc.runTick();
        assertEquals("All", ChatChannel.DEFAULT_CHANNEL.getAlias());
    }
}
