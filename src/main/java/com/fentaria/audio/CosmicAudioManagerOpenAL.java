/*
 * Keeps no state of its own: each method fetches the store through SoundStore.get() and forwards
 * the call, so the switches and volumes live in whatever store that call returns.
 */
package com.fentaria.audio;

import com.fentaria.openal.SoundStore;

public class CosmicAudioManagerOpenAL implements CosmicAudioManager {

    @Override
    public void musicUpdate() {
        // Advances queued music by passing 0 to the store's poll.
        SoundStore.get().poll(0);
    }

    @Override
    public void setSoundOn(boolean sound) {
        SoundStore.get().setSoundOn(sound);
    }

    @Override
    public boolean isSoundOn() {
        return SoundStore.get().isSoundOn();
    }

    @Override
    public void setSoundVolume(float volume) {
        SoundStore.get().setSoundVolume(volume);
    }

    @Override
    public float getSoundVolume() {
        return SoundStore.get().getSoundVolume();
    }

    @Override
    public void setMusicOn(boolean music) {
        SoundStore.get().setMusicOn(music);
    }

    @Override
    public boolean isMusicOn() {
        return SoundStore.get().isMusicOn();
    }

    @Override
    public void setMusicVolume(float volume) {
        SoundStore.get().setMusicVolume(volume);
    }

    @Override
    public float getMusicVolume() {
        return SoundStore.get().getMusicVolume();
    }

    @Override
    public void clear() {
        SoundStore.get().clear();
    }
}
