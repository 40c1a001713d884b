// Stand-in audio device (a Java Sound mixer) that hands out clips for PCM sound.
package com.mojang.blaze3d.audio;

import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;

public class AudioDevice implements Mixer {

    static final Mixer.Info INFO = new Mixer.Info("Stand-in audio device", "stand-in game host",
            "Takes PCM clips; there is no sound card", "1") {
    };

    private static final int NS = AudioSystem.NOT_SPECIFIED;
    /** Signed PCM of 8 or 16 bits (either byte order), unsigned 8-bit; any rate and channel count. */
    private static final AudioFormat[] FORMATS = {
            new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, NS, 16, NS, NS, NS, false),
            new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, NS, 16, NS, NS, NS, true),
            new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, NS, 8, NS, NS, NS, false),
            new AudioFormat(AudioFormat.Encoding.PCM_UNSIGNED, NS, 8, NS, NS, NS, false),
    };
    private static final DataLine.Info CLIP_INFO = new DataLine.Info(Clip.class, FORMATS, NS, NS);

    private final List<Line> openLines = new ArrayList<>();
    private boolean open;

    @Override
    public Info getMixerInfo() {
        return INFO;
    }

    @Override
    public Line.Info[] getSourceLineInfo() {
        return new Line.Info[] {CLIP_INFO};
    }

    @Override
    public Line.Info[] getTargetLineInfo() {
        return new Line.Info[0];
    }

    @Override
    public Line.Info[] getSourceLineInfo(Line.Info info) {
        return isLineSupported(info) ? getSourceLineInfo() : new Line.Info[0];
    }

    @Override
    public Line.Info[] getTargetLineInfo(Line.Info info) {
        return new Line.Info[0];
    }

    /** As Java Sound asks it: the requested line must be a special case of the one offered. */
    @Override
    public boolean isLineSupported(Line.Info info) {
        return info.matches(CLIP_INFO);
    }

    @Override
    public Line getLine(Line.Info info) throws LineUnavailableException {
        if (!isLineSupported(info)) throw new IllegalArgumentException("Line not supported: " + info);
        return new AudioClip(this);
    }

    @Override
    public int getMaxLines(Line.Info info) {
        return isLineSupported(info) ? NS : 0;
    }

    @Override
    public synchronized Line[] getSourceLines() {
        return openLines.toArray(new Line[0]);
    }

    @Override
    public Line[] getTargetLines() {
        return new Line[0];
    }

    synchronized void lineOpened(Line line) {
        open = true;
        openLines.add(line);
    }

    synchronized void lineClosed(Line line) {
        openLines.remove(line);
    }

    @Override
    public void synchronize(Line[] lines, boolean maintainSync) {
        throw new IllegalArgumentException("Synchronization not supported");
    }

    @Override
    public void unsynchronize(Line[] lines) {
        throw new IllegalArgumentException("Synchronization not supported");
    }

    @Override
    public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
        return false;
    }

    @Override
    public Line.Info getLineInfo() {
        return new Line.Info(Mixer.class);
    }

    @Override
    public synchronized void open() {
        open = true;
    }

    @Override
    public synchronized void close() {
        open = false;
    }

    @Override
    public synchronized boolean isOpen() {
        return open;
    }

    @Override
    public Control[] getControls() {
        return new Control[0];
    }

    @Override
    public boolean isControlSupported(Control.Type control) {
        return false;
    }

    @Override
    public Control getControl(Control.Type control) {
        throw new IllegalArgumentException("Unsupported control type: " + control);
    }

    /**
     * Listeners are dropped here, so no OPEN or CLOSE event from this mixer ever reaches them,
     * unlike the Line contract, which calls a listener on each status change.
     */
    @Override
    public void addLineListener(LineListener listener) {
    }

    @Override
    public void removeLineListener(LineListener listener) {
    }
}
