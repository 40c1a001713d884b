package mnm.mods.tabbychat.extra;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;

import mnm.mods.tabbychat.TabbyChat;

/**
 * Decodes MP3 directly with JLayer's {@code javazoom.jl.decoder.{Decoder,Bitstream,Header}}
 * classes, accessed <em>reflectively</em> so nothing breaks when JLayer is not on the
 * classpath.
 * <p>
 * Returns an {@link AudioInputStream} wrapping the decoded PCM data, or {@code null}
 * if JLayer is not loaded or the file cannot be fully decoded.
 */
public final class Mp3Loader {

    private Mp3Loader() {}

    // Resolve JLayer classes and methods lazily; any failure (no jar, wrong layout,
    // NoSuchMethodException, ExceptionInInitializerError …) turns into a clean
    // "isAvailable() == false" at call time instead of crashing our class static-init.
    private static final class Refl {
        static final boolean available;
        static final Constructor<?> bitstreamCtor;
        static final Method bitstreamReadFrame;
        static final Method bitstreamCloseFrame;
        static final Method bitstreamClose;
        static final Constructor<?> decoderCtor;
        static final Method decoderDecodeFrame;
        static final Method outputBufferGet;
        static final Method outputBufferLength;
        static final Method headerFrequency;
        static final Method headerMode;

        static {
            boolean ok = false;
            Constructor<?> bsCtor = null;
            Constructor<?> decCtor = null;
            Method bsReadFrame = null, bsCloseFrame = null, bsClose = null;
            Method decDecodeFrame = null, bufGet = null, bufLength = null;
            Method hdrFrequency = null, hdrMode = null;
            try {
                ClassLoader cl = Mp3Loader.class.getClassLoader();
                Class<?> bitstream = Class.forName("javazoom.jl.decoder.Bitstream", true, cl);
                Class<?> header = Class.forName("javazoom.jl.decoder.Header", true, cl);
                Class<?> decoder = Class.forName("javazoom.jl.decoder.Decoder", true, cl);
                Class<?> sampleBuffer = Class.forName("javazoom.jl.decoder.SampleBuffer", true, cl);

                // A missing class or method throws here, so available stays false and every decode
                // returns null.
                bsCtor = bitstream.getConstructor(InputStream.class);
                bsReadFrame = bitstream.getMethod("readFrame");
                bsCloseFrame = bitstream.getMethod("closeFrame");
                bsClose = bitstream.getMethod("close");

                decCtor = decoder.getConstructor();
                decDecodeFrame = decoder.getMethod("decodeFrame", header, bitstream);
                bufGet = sampleBuffer.getMethod("getBuffer");
                bufLength = sampleBuffer.getMethod("getBufferLength");
                hdrFrequency = header.getMethod("frequency");
                hdrMode = header.getMethod("mode");
                ok = true;
            } catch (Throwable ignored) {
                // leave ok = false
            }
            available = ok;
            bitstreamCtor = bsCtor;
            bitstreamReadFrame = bsReadFrame;
            bitstreamCloseFrame = bsCloseFrame;
            bitstreamClose = bsClose;
            decoderCtor = decCtor;
            decoderDecodeFrame = decDecodeFrame;
            outputBufferGet = bufGet;
            outputBufferLength = bufLength;
            headerFrequency = hdrFrequency;
            headerMode = hdrMode;
        }
    }

    public static boolean isAvailable()
    {
        return Refl.available;
    }

    /** Decode the MP3 at {@code mp3} fully into memory and return it as an
     *  {@link AudioInputStream} of 16-bit signed PCM, or {@code null} on failure. */
    public static AudioInputStream decode(File mp3)
    {
        if (!Refl.available) {
            return null;
        }
        try (FileInputStream fis = new FileInputStream(mp3)) {
            // Bitstream reads from fis, which try-with-resources closes even when the loop throws.
            Object bitstream = Refl.bitstreamCtor.newInstance(fis);
            Object decoder = Refl.decoderCtor.newInstance();

            ByteArrayOutputStream pcm = new ByteArrayOutputStream(64 * 1024);
            int sampleRate = -1;
            int channels = -1;

            for (;;) {
                // readFrame returns null at end of stream, which is the only normal exit from this
                // loop; a decode error elsewhere escapes to the outer catch and the whole file
                // yields null.
                Object header = Refl.bitstreamReadFrame.invoke(bitstream);
                if (header == null) {
                    break;
                }
                // Format is taken from the first frame only; later frames are assumed to share its
                // rate and channel count, and their samples are appended as if they did.
                if (sampleRate < 0) {
                    sampleRate = (int) Refl.headerFrequency.invoke(header);
                    int modeVal = (int) Refl.headerMode.invoke(header);
                    // mode 3 is single channel
                    channels = (modeVal == 3) ? 1 : 2;
                }
                Object sampleBuffer;
                try {
                    sampleBuffer = Refl.decoderDecodeFrame.invoke(decoder, header, bitstream);
                } catch (Throwable badFrame) {
                    // Skip corrupt frames but keep going.
                    Refl.bitstreamCloseFrame.invoke(bitstream);
                    continue;
                }
                // Samples are written low byte first, matching the little-endian (false) flag in
                // the AudioFormat below. For example, -2 (0xFFFE) becomes the bytes 0xFE, 0xFF.
                // The buffer is sized for the largest frame; only its first getBufferLength()
                // samples belong to this frame (fewer for mono and for MPEG-2 frames).
                short[] samples = (short[]) Refl.outputBufferGet.invoke(sampleBuffer);
                int length = (int) Refl.outputBufferLength.invoke(sampleBuffer);
                for (int i = 0; i < length; i++) {
                    short s = samples[i];
                    pcm.write(s & 0xFF);
                    pcm.write((s >> 8) & 0xFF);
                }
                Refl.bitstreamCloseFrame.invoke(bitstream);
            }
            Refl.bitstreamClose.invoke(bitstream);

            // An empty file, or one whose every frame failed, leaves pcm empty; null tells the
            // caller to report the format as unsupported.
            if (sampleRate <= 0 || channels <= 0 || pcm.size() == 0) {
                return null;
            }
            AudioFormat fmt = new AudioFormat(
                    AudioFormat.Encoding.PCM_SIGNED,
                    sampleRate, 16, channels, channels * 2, sampleRate, false);
            byte[] data = pcm.toByteArray();
            return new AudioInputStream(
                    new ByteArrayInputStream(data),
                    fmt,
                    data.length / fmt.getFrameSize());
        } catch (Throwable t) {
            TabbyChat.getLogger().warn("MP3 decode via JLayer reflection failed for '{}': {}",
                    mp3.getName(), t.toString());
            return null;
        }
    }
}
