/*
 * Holds the sound and music switches and volumes as plain fields that its getters return
 * unchanged. Both switches start on and both volumes start at 1.0, values are stored without range
 * checks, and music updating and clearing do nothing.
 */
package com.fentaria.audio;

public class CosmicAppletAudioManager implements CosmicAudioManager {

    boolean soundOn = true;
    boolean musicOn = true;
    float soundVolume = 1.0f;
    float musicVolume = 1.0f;

    @Override
    public void musicUpdate() {
        //Not used
    }

    @Override
    public void clear() {
        //Not used
    }

    @Override
    public void setSoundOn(boolean sound) {
        soundOn = sound;
    }

    @Override
    public boolean isSoundOn() {
        return soundOn;
    }

    @Override
    public void setSoundVolume(float volume) {
        soundVolume = volume;
    }

    @Override
    public float getSoundVolume() {
        return soundVolume;
    }

    @Override
    public void setMusicOn(boolean music) {
        musicOn = music;
    }

    @Override
    public boolean isMusicOn() {
        return musicOn;
    }

    @Override
    public void setMusicVolume(float volume) {
        musicVolume = volume;
    }

    @Override
    public float getMusicVolume() {
        return musicVolume;
    }
}
