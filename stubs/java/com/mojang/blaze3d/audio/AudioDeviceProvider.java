// Stand-in audio device for the game's host: there is no sound card, so Java Sound finds this device through its service interface.
package com.mojang.blaze3d.audio;

import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

public class AudioDeviceProvider extends MixerProvider {

    private static final AudioDevice DEVICE = new AudioDevice();

    @Override
    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] {AudioDevice.INFO};
    }

    @Override
    public Mixer getMixer(Mixer.Info info) {
        if (info == null || info.equals(AudioDevice.INFO)) return DEVICE;
        throw new IllegalArgumentException("Not this provider's mixer: " + info);
    }
}
