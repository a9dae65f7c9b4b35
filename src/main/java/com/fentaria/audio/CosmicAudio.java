/*
 * Contract for one loaded audio resource: initialize binds it to a resource, after which it can be
 * played as music or as a sound effect, optionally positioned by coordinates or a Vector3f, and
 * then stopped or queried.
 */
package com.fentaria.audio;

import com.fentaria.tools.CosmicResource;
import com.fentaria.vecmath.Vector3f;

public interface CosmicAudio {

    public void initialize(CosmicResource resource);

    public void playSound(float pitch, float gain, boolean loop);

    public void playSound(float pitch, float gain, boolean loop, float posX, float posY, float posZ);

    public void playSound(float pitch, float gain, boolean loop, Vector3f location);

    public void playMusic(float pitch, float gain, boolean loop);

    public void stop();

    public boolean isPlaying();
}
