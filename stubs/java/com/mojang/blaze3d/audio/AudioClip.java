// Stand-in audio clip: takes the PCM it is opened with, prints "audio: <frames> frames at <rate> Hz" when started,
// and plays for the sound's length on a timer thread, sending START and STOP as a real clip does.
package com.mojang.blaze3d.audio;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;

import net.minecraft.client.main.HostOutput;

public class AudioClip implements Clip {

    private final AudioDevice device;
    private final List<LineListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Nothing ever reads this control, so setting it changes nothing here, unlike a Java Sound
     * clip, where master gain sets the output level.
     */
    private final FloatControl gain = new FloatControl(FloatControl.Type.MASTER_GAIN, -80f, 6f, 0.01f, -1, 0f, "dB") {
    };

    private AudioFormat format;
    private byte[] data = new byte[0];
    private int frames;
    private boolean open;
    private boolean running;
    /** Frame position while stopped; while running the position follows the clock from startNanos. */
    private long position;
    private long startNanos;
    private long playFrames;
    private boolean looping;
    private Thread player;

    AudioClip(AudioDevice device) {
        this.device = device;
    }

    @Override
    public void open(AudioFormat format, byte[] data, int offset, int bufferSize) throws LineUnavailableException {
        synchronized (this) {
            if (open) throw new IllegalStateException("Clip is already open");
            if (!device.isLineSupported(new DataLine.Info(Clip.class, format))) {
                throw new IllegalArgumentException("Unsupported format: " + format);
            }
            this.format = format;
            this.data = java.util.Arrays.copyOfRange(data, offset, offset + bufferSize);
            this.frames = bufferSize / Math.max(1, format.getFrameSize());
            this.position = 0;
            this.open = true;
        }
        device.lineOpened(this);
        fire(LineEvent.Type.OPEN, 0);
    }

    @Override
    public void open(AudioInputStream stream) throws LineUnavailableException, IOException {
        byte[] bytes = stream.readAllBytes();
        open(stream.getFormat(), bytes, 0, bytes.length);
    }

    @Override
    public void open() throws LineUnavailableException {
        throw new IllegalArgumentException("A clip must be opened with its sound data");
    }

    @Override
    public void start() {
        play(1);
    }

    @Override
    public void loop(int count) {
        play(count == LOOP_CONTINUOUSLY ? Long.MAX_VALUE : count + 1L);
    }

    private void play(long times) {
        long remaining;
        synchronized (this) {
            if (!open || running) return;
            if (position >= frames) position = 0;
            remaining = times == Long.MAX_VALUE ? Long.MAX_VALUE : (frames - position) + (times - 1) * frames;
            running = true;
            startNanos = System.nanoTime();
            playFrames = remaining;
            looping = times > 1;
        }
        // Each start or loop also prints a line through HostOutput, which a Java Sound clip does
        // not do.
        HostOutput.print("audio: " + frames + " frames at " + (int) format.getSampleRate() + " Hz");
        fire(LineEvent.Type.START, position);
        long millis = remaining == Long.MAX_VALUE ? Long.MAX_VALUE
                : (long) Math.ceil(remaining * 1000.0 / rate());
        Thread t = new Thread(() -> playFor(millis), "Stand-in audio clip");
        t.setDaemon(true);
        synchronized (this) {
            player = t;
        }
        t.start();
    }

    private void playFor(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            return;
        }
        long at;
        synchronized (this) {
            if (!running || player != Thread.currentThread()) return;
            running = false;
            position = frames;
            at = position;
            notifyAll();
        }
        fire(LineEvent.Type.STOP, at);
    }

    @Override
    public void stop() {
        long at;
        synchronized (this) {
            if (!running) return;
            position = getLongFramePosition();
            running = false;
            at = position;
            if (player != null) player.interrupt();
            player = null;
            notifyAll();
        }
        fire(LineEvent.Type.STOP, at);
    }

    @Override
    public void close() {
        synchronized (this) {
            if (!open) return;
        }
        stop();
        synchronized (this) {
            open = false;
        }
        device.lineClosed(this);
        fire(LineEvent.Type.CLOSE, position);
    }

    @Override
    public synchronized void drain() {
        while (running && playFrames != Long.MAX_VALUE) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    @Override
    public synchronized void flush() {
    }

    private void fire(LineEvent.Type type, long framePosition) {
        LineEvent event = new LineEvent(this, type, framePosition);
        for (LineListener listener : listeners) listener.update(event);
    }

    @Override
    public synchronized boolean isRunning() {
        return running;
    }

    @Override
    public synchronized boolean isActive() {
        return running;
    }

    @Override
    public synchronized boolean isOpen() {
        return open;
    }

    @Override
    public synchronized AudioFormat getFormat() {
        return format;
    }

    @Override
    public synchronized int getBufferSize() {
        return data.length;
    }

    @Override
    public int available() {
        return 0;
    }

    @Override
    public synchronized int getFrameLength() {
        return open ? frames : AudioSystem.NOT_SPECIFIED;
    }

    @Override
    public synchronized long getMicrosecondLength() {
        return open ? (long) (frames * 1_000_000.0 / rate()) : AudioSystem.NOT_SPECIFIED;
    }

    @Override
    public int getFramePosition() {
        return (int) getLongFramePosition();
    }

    @Override
    public synchronized long getLongFramePosition() {
        if (!running || frames == 0) return position;
        long at = position + Math.min((long) ((System.nanoTime() - startNanos) / 1e9 * rate()), playFrames);
        return at < frames ? at : looping ? at % frames : frames;
    }

    @Override
    public synchronized long getMicrosecondPosition() {
        return format == null ? 0 : (long) (getLongFramePosition() * 1_000_000.0 / rate());
    }

    @Override
    public synchronized void setFramePosition(int frame) {
        position = Math.clamp(frame, 0, frames);
        startNanos = System.nanoTime();
    }

    @Override
    public synchronized void setMicrosecondPosition(long microseconds) {
        if (format != null) setFramePosition((int) (microseconds / 1_000_000.0 * rate()));
    }

    /** Frames a second; a format may leave the frame rate unspecified and give only the sample rate. */
    private float rate() {
        return format.getFrameRate() > 0 ? format.getFrameRate() : format.getSampleRate();
    }

    /**
     * This stub always throws here, whereas a Java Sound clip accepts loop points inside its data;
     * as a result, loop() here always repeats the whole clip.
     */
    @Override
    public void setLoopPoints(int start, int end) {
        throw new IllegalArgumentException("Loop points are not supported");
    }

    @Override
    public float getLevel() {
        return AudioSystem.NOT_SPECIFIED;
    }

    @Override
    public DataLine.Info getLineInfo() {
        return new DataLine.Info(Clip.class, format, data.length);
    }

    @Override
    public Control[] getControls() {
        return new Control[] {gain};
    }

    @Override
    public boolean isControlSupported(Control.Type control) {
        return control == FloatControl.Type.MASTER_GAIN;
    }

    @Override
    public Control getControl(Control.Type control) {
        if (control == FloatControl.Type.MASTER_GAIN) return gain;
        throw new IllegalArgumentException("Unsupported control type: " + control);
    }

    @Override
    public void addLineListener(LineListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeLineListener(LineListener listener) {
        listeners.remove(listener);
    }
}
