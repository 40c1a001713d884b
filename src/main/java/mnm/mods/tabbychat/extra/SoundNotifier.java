package mnm.mods.tabbychat.extra;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.UnsupportedAudioFileException;

import mnm.mods.tabbychat.TabbyChat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

/**
 * Plays notification sounds for matching messages.
 * <p>
 * Two sources are supported:
 * <ul>
 *   <li><b>mc:&lt;id&gt;</b> \u2014 a vanilla Minecraft sound event, e.g. {@code mc:entity.experience_orb.pickup}.
 *   <li><b>&lt;filename&gt;</b> \u2014 a sound stored in the {@code sounds} folder of the
 *       data folder. Listed formats: WAV, AU, AIFF, OGG and MP3;
 *       MP3 when a matching decoder is on the classpath. See
 *       {@link #isMp3SupportAvailable()}.
 * </ul>
 * Files are decoded once and cached as raw PCM, up to {@value #CACHE_LIMIT} entries.
 */
public final class SoundNotifier {

    private SoundNotifier() {}

    /** A preloaded sound, ready to hand to a Clip. */
    private record DecodedSound(byte[] pcm, AudioFormat format) {}

    private static final int CACHE_LIMIT = 16;
    private static final float MASTER_VOLUME_DB = -6f; // ~half loudness
    private static final Map<String, DecodedSound> cache = new HashMap<>();

    // Active (and just-stopped) clips. All mutations of this list and all play/stop calls
    // run under PLAY_LOCK so concurrent plays serialize cleanly.
    private static final List<Clip> active = new ArrayList<>();
    private static final Object PLAY_LOCK = new Object();

    /** @return the sounds folder, creating it if necessary. */
    public static File getSoundsFolder() {
        File dir = new File(TabbyChat.getInstance().getDataFolder(), "sounds");
        if (!dir.isDirectory()) {
            //noinspection ResultOfMethodCallIgnored
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * @return whether an MP3 decoder is available on the classpath. Checks for the
     *         javazoom {@code mp3spi} wrapper first and falls back to the raw JLayer
     *         decoder classes used by {@link Mp3Loader}.
     */
    public static boolean isMp3SupportAvailable() {
        try {
            // The class is only looked up with initialize=false and never loaded into use; its
            // presence means AudioSystem can read MP3 itself.
            Class.forName("javazoom.spi.mpeg.sampled.file.MpegAudioFileReader", false,
                    SoundNotifier.class.getClassLoader());
            return true;
        } catch (Throwable ignored) {
        }
        return Mp3Loader.isAvailable();
    }

    /** Play {@code name}: either vanilla ({@code mc:...}) or a filename in the sounds folder. */
    public static void play(String name) {
        if (name == null || name.isBlank()) return;
        synchronized (PLAY_LOCK) {
            // Only one notification plays at a time: starting a new one cuts off any previous
            // clip.
            stopAll();
            if (name.startsWith("mc:")) {
                // Strip the three-character "mc:" prefix.
                playVanilla(name.substring(3));
            } else {
                playFile(name);
            }
        }
    }

    /** Stop every currently-playing (or just-stopped, not-yet-closed) clip. MUST be called
     *  under {@link #PLAY_LOCK}. */
    private static void stopAll() {
        // Snapshot + clear first so the STOP listeners fired from close() don't try to
        // mutate the list while we're iterating it.
        List<Clip> snapshot = new ArrayList<>(active);
        active.clear();
        for (Clip c : snapshot) {
            try {
                if (c.isRunning()) {
                    c.stop();
                }
                c.flush();
                c.close();
            } catch (Throwable ignored) {
                // Best-effort cleanup.
            }
        }
    }

    private static void playVanilla(String soundEventId) {
        try {
            ResourceLocation loc = ResourceLocation.tryParse(soundEventId);
            if (loc == null) {
                return;
            }
            // Events are created from the id on demand, so an id that is not registered parses but
            // plays nothing.
            SoundEvent event = SoundEvent.createVariableRangeEvent(loc);
            SimpleSoundInstance instance = SimpleSoundInstance.forUI(event, 1.0f);
            Minecraft.getInstance().getSoundManager().play(instance);
        } catch (Throwable t) {
            TabbyChat.getLogger().warn("Failed to play vanilla sound '{}': {}", soundEventId, t.getMessage());
        }
    }

    private static void playFile(String filename) {
        DecodedSound sound;
        try {
            sound = getOrDecode(filename);
            if (sound == null) return;
        } catch (UnsupportedAudioFileException uafe) {
            if (filename.toLowerCase(Locale.ROOT).endsWith(".mp3")) {
                TabbyChat.getLogger().warn(
                        "Cannot play MP3 '{}': no MP3 decoder available. Install JLayer "
                                + "(javazoom.jl.decoder) on the classpath \u2014 with or without the "
                                + "mp3spi wrapper \u2014 or convert the file to WAV/OGG.", filename);
            } else {
                TabbyChat.getLogger().warn("Unsupported audio format for '{}': {}", filename, uafe.getMessage());
            }
            return;
        } catch (Throwable t) {
            TabbyChat.getLogger().warn("Failed to load notification sound '{}': {}", filename, t.getMessage());
            return;
        }
        try {
            DataLine.Info info = new DataLine.Info(Clip.class, sound.format);
            Clip clip = (Clip) AudioSystem.getLine(info);
            clip.open(sound.format, sound.pcm, 0, sound.pcm.length);
            if (clip.isControlSupported(FloatControl.Type.MASTER_GAIN)) {
                FloatControl gain = (FloatControl) clip.getControl(FloatControl.Type.MASTER_GAIN);
                // Clamp to the control's range, since setValue rejects values outside it.
                float v = Math.max(gain.getMinimum(), Math.min(gain.getMaximum(), MASTER_VOLUME_DB));
                gain.setValue(v);
            }
            clip.addLineListener(ev -> {
                if (ev.getType() == LineEvent.Type.STOP) {
                    // The listener runs on the audio thread, so it takes the lock before touching
                    // the list shared with play().
                    synchronized (PLAY_LOCK) {
                        active.remove(clip);
                    }
                    try {
                        clip.close();
                    } catch (Throwable ignored) {
                        // already closed via stopAll()
                    }
                }
            });
            // The clip is registered before start() so a STOP fired right away finds it in the
            // list.
            active.add(clip);
            clip.start();
        } catch (Throwable t) {
            TabbyChat.getLogger().warn("Failed to play notification sound '{}': {}", filename, t.getMessage());
        }
    }

    /** Decode (or return cached copy of) {@code filename} as a fully-loaded PCM byte[].
     *  Returns {@code null} if the file doesn't exist; throws the raw
     *  {@link UnsupportedAudioFileException} \u2014 with extra detail in the caller \u2014
     *  if neither getAudioInputStream nor the MP3 fallback can handle it. */
    private static DecodedSound getOrDecode(String filename) throws Exception {
        // The cache is keyed by filename only, so replacing a file under the same name keeps
        // playing the old cached audio until it is evicted.
        DecodedSound cached = cache.get(filename);
        if (cached != null) return cached;

        File dir = getSoundsFolder();
        File file = new File(dir, filename);
        if (!file.isFile()) {
            TabbyChat.getLogger().warn("Notification sound not found: {} (expected in {})",
                    filename, dir.getAbsolutePath());
            return null;
        }
        AudioInputStream raw;
        InputStream in = new BufferedInputStream(new FileInputStream(file));
        try {
            raw = AudioSystem.getAudioInputStream(in);
        } catch (UnsupportedAudioFileException uafe) {
            // The rejected stream is closed here; the MP3 fallback opens the file itself.
            in.close();
            // For MP3 files, fall back to decoding with raw JLayer via reflection.
            String lower = filename.toLowerCase(Locale.ROOT);
            if (lower.endsWith(".mp3")) {
                // Mp3Loader returns PCM already, so toPcm below usually matches its format and no
                // conversion happens.
                raw = Mp3Loader.decode(file);
                if (raw == null) {
                    throw uafe;
                }
            } else {
                throw uafe;
            }
        }

        try (AudioInputStream src = raw) {
            // Convert to 16-bit signed PCM.
            AudioFormat target = toPcm(src.getFormat());
            // If no converter to 16-bit PCM exists, getAudioInputStream throws and the sound is
            // not cached.
            AudioInputStream pcm = target.equals(src.getFormat())
                    ? src
                    : AudioSystem.getAudioInputStream(target, src);
            byte[] bytes = pcm.readAllBytes();
            // Cap cache by dropping one entry when full.
            if (cache.size() >= CACHE_LIMIT) {
                Map.Entry<String, DecodedSound> oldest = cache.entrySet().iterator().next();
                cache.remove(oldest.getKey());
            }
            DecodedSound out = new DecodedSound(bytes, target);
            cache.put(filename, out);
            return out;
        }
    }

    /** Sorted list of everything selectable: audio files in the sounds folder, followed by
     *  vanilla sound events prefixed with {@code mc:}. */
    public static List<String> listAvailable() {
        List<String> result = new ArrayList<>();

        // 1) Files in the sounds folder (no prefix)
        File dir = getSoundsFolder();
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files != null) {
                List<String> names = new ArrayList<>();
                for (File f : files) {
                    if (f.isFile()) {
                        // This check ignores case, so "A.WAV" is listed under its real name; the
                        // default locale is used here, unlike the ROOT locale in getOrDecode.
                        String n = f.getName().toLowerCase();
                        if (n.endsWith(".wav") || n.endsWith(".au") || n.endsWith(".aiff")
                                || n.endsWith(".ogg") || n.endsWith(".mp3")) {
                            names.add(f.getName());
                        }
                    }
                }
                // Files sort by exact name, so upper-case names come before lower-case ones.
                Collections.sort(names);
                result.addAll(names);
            }
        }

        // 2) Vanilla sound events, with an "mc:" prefix so play() can dispatch them.
        try {
            List<String> ids = new ArrayList<>();
            // Registry access can throw if the game is not loaded yet; the list then holds only
            // files.
            for (var key : BuiltInRegistries.SOUND_EVENT.keySet()) {
                ids.add("mc:" + key.toString());
            }
            Collections.sort(ids);
            result.addAll(ids);
        } catch (Throwable t) {
            TabbyChat.getLogger().warn("Failed to enumerate vanilla sound events: {}", t.getMessage());
        }

        return result;
    }

    /**
     * Frame size is 2 bytes per channel. For example, mono at 22050 Hz gives frameSize 2.
     */
    private static AudioFormat toPcm(AudioFormat src) {
        // 16-bit signed little-endian, same sample rate / channel count.
        return new AudioFormat(AudioFormat.Encoding.PCM_SIGNED,
                src.getSampleRate(), 16, src.getChannels(),
                src.getChannels() * 2, src.getSampleRate(), false);
    }

}
