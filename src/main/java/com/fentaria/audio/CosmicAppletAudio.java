/*
 * Plays a sound resource through a Java Sound Clip: initialize loads the whole stream into the
 * clip, and every playSound overload then restarts that one clip from its first frame. Pitch, gain
 * and position arguments are accepted for the CosmicAudio contract, but only the loop flag reaches
 * play, and playMusic does nothing.
 */
package com.fentaria.audio;

import com.fentaria.tools.CosmicResource;
import com.fentaria.vecmath.Vector3f;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;

public class CosmicAppletAudio implements
        CosmicAudio {

    Clip audio = null;

    @Override
    public void initialize(CosmicResource resource) {

        System.out.println("Load Audio: " + resource.getRelativePath());



        try {
            audio = AudioSystem.getClip();


            InputStream inputStream;

            inputStream = resource.getStream();

            // AudioSystem.getAudioInputStream needs a stream that supports mark and reset so it
            // can probe the format, and the buffered wrapper provides that.
            inputStream = new BufferedInputStream(inputStream);

            AudioInputStream audioInputStream = AudioSystem.getAudioInputStream(inputStream);

            audio.open(audioInputStream);

        } catch (Exception ex) {
            // Failures are reported only through standard output and the logger, and initialize
            // returns normally either way.
            System.out.println("Failed loading audio file: " + resource.getRelativePath());
            Logger.getLogger(CosmicAppletAudio.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    public void play(boolean loop) {


        // Stopping and rewinding first means a repeated call restarts the sound from the beginning
        // rather than overlapping the earlier playback.
        if (audio.isRunning()) {
            audio.stop();
        }

        audio.setFramePosition(0);

        if (loop) {
            audio.loop(Clip.LOOP_CONTINUOUSLY);
        } else {
            audio.start();
        }
    }

    @Override
    public void playSound(float pitch, float gain, boolean loop) {
        play(loop);
    }

    @Override
    public void playSound(float pitch, float gain, boolean loop,
            float posX, float posY, float posZ) {
        play(loop);
    }

    @Override
    public void playSound(float pitch, float gain, boolean loop,
            Vector3f location) {
        play(loop);
    }

    @Override
    public void playMusic(float pitch, float gain, boolean loop) {
        // Music is not supported by this implementation
    }

    @Override
    public void stop() {
        audio.stop();
    }

    @Override
    public boolean isPlaying() {
        return audio.isRunning();
    }
}
