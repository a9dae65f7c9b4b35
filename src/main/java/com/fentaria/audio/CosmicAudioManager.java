/*
 * Contract for global audio settings: separate on/off switches and volumes for sound effects and
 * for music, plus an optional music update and a clear.
 */
package com.fentaria.audio;

public interface CosmicAudioManager {


    //Call to update the queued music - optional
    public void musicUpdate();

    public void setSoundOn(boolean sound);

    public boolean isSoundOn();

    public void setSoundVolume(float volume);

    public float getSoundVolume();

    public void setMusicOn(boolean music);

    public boolean isMusicOn();

    public void setMusicVolume(float volume);

    public float getMusicVolume();

    public void clear();
}
