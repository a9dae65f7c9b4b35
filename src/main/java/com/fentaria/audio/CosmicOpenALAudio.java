/*
 * Plays a resource through the OpenAL Audio type: initialize picks a decoder from the ending of
 * the path and keeps the resulting Audio, and every play, stop and query method delegates to it.
 * Pitch, gain, loop and position are all passed on, and music has its own play path through
 * playAsMusic.
 */
package com.fentaria.audio;

import com.fentaria.openal.Audio;
import com.fentaria.openal.AudioLoader;
import com.fentaria.tools.CosmicResource;
import com.fentaria.vecmath.Vector3f;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CosmicOpenALAudio implements CosmicAudio {

    Audio audio;

    @Override
    public void initialize(CosmicResource resource) {

        // The loader format is chosen from the file extension
        try {
            // The test is on the raw ending, so the path must end with these three letters in
            // lowercase; a name such as "track.OGG" falls through to the error branch.
            if (resource.getRelativePath().endsWith("ogg")) {
                audio = AudioLoader.getAudio("OGG", resource.getStream());
            } else if (resource.getRelativePath().endsWith("wav")) {
                audio = AudioLoader.getAudio("WAV", resource.getStream());
            } else if (resource.getRelativePath().endsWith("aif")) {
                audio = AudioLoader.getAudio("AIF", resource.getStream());
            } else {
                System.out.println("ERROR - can not initialize unfamiliar audio format (must be *.ogg): " + resource.getRelativePath());
            }
        } catch (IOException ex) {
            Logger.getLogger(CosmicAudio.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    @Override
    public void playSound(float pitch, float gain, boolean loop) {
        audio.playAsSoundEffect(pitch, gain, loop);
    }

    @Override
    public void playSound(float pitch, float gain, boolean loop, float posX, float posY, float posZ) {
        audio.playAsSoundEffect(pitch, gain, loop, posX, posY, posZ);
    }

    @Override
    public void playSound(float pitch, float gain, boolean loop, Vector3f location) {
        // The vector is split into its x, y and z components so the same coordinate form of
        // playAsSoundEffect is used as in the overload above.
        audio.playAsSoundEffect(pitch, gain, loop, location.x, location.y, location.z);
    }

    @Override
    public void playMusic( float pitch, float gain, boolean loop ) {
        audio.playAsMusic( pitch, gain, loop );
    }

    @Override
    public void stop() {
        audio.stop();
    }

    @Override
    public boolean isPlaying() {
        return audio.isPlaying();
    }
}
