/*
 * Writes WAV and MP3 files into the mod's sounds folder and plays them by name through
 * SoundNotifier.play. It checks the host's audio line, which gives the decoded frame count and
 * sample rate. Files that cannot be decoded, and names with no file, print no audio line.
 */
package mnm.mods.tabbychat.extra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import mnm.mods.tabbychat.TestGame;

import net.minecraft.client.Minecraft;

/** Sound files from the sounds folder decode to PCM and reach the audio device. */
class SoundFileTest {

    /**
     * The sounds folder of this class's game directory, created once before the tests.
     */
    private static File sounds;

    @BeforeAll
    static void start() throws IOException {
        Minecraft mc = TestGame.start("fabric");
        sounds = new File(TestGame.dataFolder(mc), "sounds");
        sounds.mkdirs();
    }

    /**
     * Returns the audio lines printed while playing this one name, counted from the host output
     * size before the call.
     */
    private static List<String> play(String name) {
        int mark = Minecraft.hostOutput().size();
        SoundNotifier.play(name);
        return TestGame.outputSince(mark).stream().filter(l -> l.startsWith("audio:")).toList();
    }

    @Test
    void wavAndMp3DecodeAndPlay() throws Exception {
        // 8-bit unsigned: converted to 16-bit before it goes to the clip.
        AudioFormat format = new AudioFormat(AudioFormat.Encoding.PCM_UNSIGNED, 11025, 8, 1, 1, 11025, false);
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[2205]), format, 2205),
                AudioFileFormat.Type.WAVE, new File(sounds, "low.wav"));
        assertEquals(List.of("audio: 2205 frames at 11025 Hz"), play("low.wav"));

        // Half a second of mono 22050 Hz (MPEG-2, 576 samples a frame); the decoder adds at most a
        // few frames of encoder delay and padding.
        assertTrue(Mp3Loader.isAvailable());
        // The resource is looked up next to this class, in its package.
        try (InputStream in = SoundFileTest.class.getResourceAsStream("tone.mp3")) {
            Files.copy(in, new File(sounds, "tone.mp3").toPath());
        }
        List<String> out = play("tone.mp3");
        assertEquals(1, out.size(), out::toString);
        Matcher m = Pattern.compile("audio: (\\d+) frames at 22050 Hz").matcher(out.get(0));
        assertTrue(m.matches(), out.get(0));
        int frames = Integer.parseInt(m.group(1));
        // 11025 frames is half a second at 22050 Hz; up to 4 * 576 = 2304 frames of delay and
        // padding are allowed, so the count is accepted from 11025 to 13329.
        assertTrue(frames >= 11025 && frames <= 11025 + 4 * 576, out.get(0));
    }

    @Test
    void unreadableSoundsPlayNothing() throws Exception {
        // Eight arbitrary bytes are not an MP3, the text is not a WAV, and none.wav is never
        // written.
        Files.write(new File(sounds, "bad.mp3").toPath(), new byte[] {1, 2, 3, 4, 5, 6, 7, 8});
        Files.write(new File(sounds, "bad.wav").toPath(), "not audio".getBytes());
        assertEquals(List.of(), play("bad.mp3"));
        assertEquals(List.of(), play("bad.wav"));
        assertEquals(List.of(), play("none.wav"));
    }
}
