/*
 * Checks that a channel's notify sound, picked through the add-channel screen and its sound
 * picker, is stored on the channel and in its channel file. It also checks that user filters with
 * sound settings play a WAV file from the sounds folder. One game is started and joined to a
 * server for the whole class. soundFilter adds filters to that server's settings, and played
 * returns only the sound and audio lines the host prints while one received message is routed.
 */
package mnm.mods.tabbychat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import mnm.mods.tabbychat.extra.filters.UserFilter;
import mnm.mods.tabbychat.gui.settings.AddChannelScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;

/** A channel's notify sound and a filter's sound play when the routing hands them a message. */
class NotifySoundTest {

    /**
     * Shared by the class's tests; set once in start before any test runs.
     */
    private static Minecraft mc;
    private static TabbyChat tc;

    @BeforeAll
    static void start() throws IOException {
        mc = TestGame.start("fabric");
        mc.join("localhost", 25565);
        tc = TabbyChat.getInstance();
    }

    /**
     * Adds a filter whose name and pattern are the same text to the joined server's filter list,
     * so the join in start must already have happened for serverSettings to be there.
     */
    private static void soundFilter(String pattern, String sound, boolean on) {
        UserFilter f = new UserFilter();
        f.setName(pattern);
        f.setPattern(pattern);
        f.getSettings().setSoundName(sound);
        f.getSettings().setSoundNotification(on);
        tc.serverSettings.filters.get().add(f);
    }

    /**
     * The host output size is taken before the message so that only lines printed while routing
     * this message are returned.
     */
    private static List<String> played(String message) {
        int mark = Minecraft.hostOutput().size();
        mc.receiveChat(message);
        return TestGame.outputSince(mark).stream()
                .filter(l -> l.startsWith("sound:") || l.startsWith("audio:")).toList();
    }

    @Test
    void channelAndFilterSoundsPlayOnMatchingMessages() throws Exception {
        // The add-channel screen's sound button, the picker (search, pick the one row left, Done),
        // then the screen's own Done below its help line.
        mc.setScreen(new AddChannelScreen());
        mc.typeText("Trade");
        mc.screen.children().stream().filter(w -> w.getMessage().getString().startsWith("Notify sound"))
                .map(Button.class::cast).findFirst().orElseThrow().onPress();
        mc.typeText("pling");
        // The picker step: click the one row left after the search, then the picker's Done, then
        // the add-channel screen's Done below its help line.
        mc.click(150, 135, 0, 0);
        mc.click(544, 323, 0, 0);
        mc.click(257, 342, 0, 0);
        ChatChannel trade = (ChatChannel) tc.getChat().getChannel("Trade", false);
        assertEquals("mc:minecraft:block.note_block.pling", trade.getNotifySound());
        assertTrue(Files.readString(new File(TestGame.dataFolder(mc), "localhost_25565/chat/Trade.json").toPath())
                .contains("mc:minecraft:block.note_block.pling"));

        // 2000 frames of silent 16-bit mono audio take 2000 * 2 = 4000 bytes; at 8000 Hz that is a
        // quarter second, and the expected line reports exactly these 2000 frames at 8000 Hz.
        byte[] pcm = new byte[2000 * 2];
        AudioFormat format = new AudioFormat(8000, 16, 1, true, false);
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), format, 2000),
                AudioFileFormat.Type.WAVE, new File(TestGame.dataFolder(mc), "sounds/beep.wav"));
        // Three filters: one with a playable file, one whose file does not exist, and one with its
        // sound switched off.
        soundFilter("ding", "beep.wav", true);
        soundFilter("nope", "missing.wav", true);
        soundFilter("quiet", "beep.wav", false);

        // The played line drops the stored "mc:minecraft:" prefix and names only the game sound; a
        // channel with no notify sound plays nothing.
        assertEquals(List.of("sound: block.note_block.pling"), played("[Trade] x"));
        assertEquals(List.of(), played("[Other] x"));
        assertEquals(List.of("audio: 2000 frames at 8000 Hz"), played("ding"));
        // A name that names no file, and a filter with its sound switched off, play nothing.
        assertEquals(List.of(), played("nope"));
        assertEquals(List.of(), played("quiet"));
    }
}
