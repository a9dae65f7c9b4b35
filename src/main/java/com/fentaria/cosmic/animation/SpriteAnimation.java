package com.fentaria.cosmic.animation;

import com.fentaria.tools.CosmicResource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Sprite texture animation data
 *
 */
public class SpriteAnimation implements Serializable {

    /**
     * Fixed so that saved animation files stay readable while fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The animation playback modes:
     * - PlayOnce- plays the animation once, stops at last frame
     * - Loop- Loops repeatedly
     * - Oscillate- Plays back and forth from first to last frame
     */
    public enum PlaybackMode {PlayOnce, Loop, Oscillate}

    /**
     * User name for the animation.
     */
    private String name = "unnamed";
    
    /**
     * Preferred mode for playback. Optional.
     */
    private PlaybackMode playbackMode = PlaybackMode.Loop;

    /**
     * Animation frames.
     */
    private List<SpriteAnimationFrame> frames = null;

    /**
     * Serializable no-arg constructor
     */
    public SpriteAnimation() {
    }

    /**
     * Constructs a new animation with one default frame.
     * 
     * @param name User name for the animation
     */
    public SpriteAnimation(String name) {
        // Starts with one frame. The no-arg constructor instead leaves frames null.
        this.name = name;
        this.frames = new ArrayList<SpriteAnimationFrame>();
        this.frames.add(new SpriteAnimationFrame());
    }

    /**
     * @return User name for the animation
     */
    public String getName() {
        return name;
    }

    /**
     * @param name User name for the animation
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return Preferred mode for playback. Optional.
     */
    public PlaybackMode getPlaybackMode() {
        return playbackMode;
    }

    /**
     * Sets the preferred mode for playback. Optional.
     * 
     * @param playbackMode
     */
    public void setPlaybackMode(PlaybackMode playbackMode) {
        this.playbackMode = playbackMode;
    }

    /**
     * @return Ordered list of animation frames. Modifiable.
     */
    public List<SpriteAnimationFrame> getFrames() {
        return frames;
    }

    /**
     * @param frames Ordered list of animation frames. Modifiable.
     */
    public void setFrames(List<SpriteAnimationFrame> frames) {
        this.frames = frames;
    }

    /**
     * Calculates the animation duration based on its frame data.
     * 
     * @return The overall animation duration in seconds.
     */
    public float calculateDuration() {
        // frames is null only after the no-arg constructor or setFrames(null).
        if (frames == null) {
            return 0;
        }

        float duration = 0;
        for (SpriteAnimationFrame frame : frames) {
            duration += frame.getDuration();
        }
        
        // round to two decimals
        duration = duration * 100;
        // Math.round gives an int that is widened back, e.g. 1.2345 becomes 123.45, rounds to 123,
        // and yields 1.23.
        duration = Math.round(duration);
        duration = duration / 100;

        return duration;
    }

    /**
     * Overrides the frame durations to the expected duration. Distributes even
     * duration across all frames.
     *
     * @param duration Duration in seconds.
     *
     * @return Duration of each frame
     */
    public float setDuration(float duration) {
        // Throws on null frames, unlike calculateDuration. An empty list returns 0 and changes
        // nothing.
        if (frames.isEmpty()) {
            return 0;
        }

        // For example, 1.0 s over 4 frames gives 0.25 s each. The frames can sum slightly off
        // duration because of float rounding.
        float frameDuration = duration / frames.size();
        
        for (SpriteAnimationFrame frame : frames) {
            frame.setDuration(frameDuration);
        }
        
        return frameDuration;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Loads the sprite animation from a file.
     * @param filePath the path and name of the animation file, relative to the resource path
     * @return sprite animation
     */
    public static SpriteAnimation load(String filePath) {
        System.out.println("Load SpriteAnimation from " + filePath);

        // The path is resolved relative to the resource path. Any failure, including a wrong type,
        // is rethrown as RuntimeException.
        CosmicResource resource = new CosmicResource(filePath);

        SpriteAnimation anim = null;
        ObjectInputStream in = null;

        try {
            in = new ObjectInputStream(resource.getStream());
            anim = (SpriteAnimation) in.readObject();
            in.close();
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
        return anim;
    }

    /**
     * Saves the animation to file.
     * @param anim
     * @param filePath the path and name of the animation file.
     */
    public static void save(SpriteAnimation anim, String filePath) {
        System.out.println("Save " + anim + " to " + filePath);
        File file = new File(filePath);
        // getParentFile() is null for a bare file name, which needs no directory created.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        FileOutputStream fos = null;
        ObjectOutputStream out = null;
        try {
            fos = new FileOutputStream(file);
            out = new ObjectOutputStream(fos);
            out.writeObject(anim);
            // Closing the object stream also closes the file stream.
            out.close();
        } catch(IOException ex) {
            throw new RuntimeException(ex);
        }
    }
    
}
