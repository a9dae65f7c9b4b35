/*
 * Serializable bundle of sprite animations keyed by name, together with the image they use and the
 * path the capsule was last saved to. Animations are added, looked up and removed by name.
 * convertToolDataToUVs runs the per-frame pixel-to-UV conversion over every frame of every
 * animation. Static helpers read a capsule through Java object serialization from a resource path
 * or a file, and write it back after creating parent directories; each wraps failures in
 * RuntimeException. save records the target path in the capsule before writing, while
 * saveWithoutSettingCapsulePath writes the capsule as it is.
 */
package com.fentaria.cosmic.animation;

import com.fentaria.tools.CosmicResource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpriteAnimationCapsule implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Set by save to the path written to; otherwise it is whatever was set directly or read from
     * the file, possibly null.
     */
    String capsulePath = null;
    String imagePath = null;
    /**
     * Keyed by each animation's name at the time it was added, so renaming an animation afterwards
     * leaves it under its old key.
     */
    Map<String, SpriteAnimation> animations = new HashMap<String, SpriteAnimation>();

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public Collection<SpriteAnimation> getAnimations() {
        // A live view of the map values: removing through it removes from the capsule.
        return animations.values();
    }

    public int getAnimationCount() {
        return animations.size();
    }

    public SpriteAnimation removeAnimation(String name) {
        // Returns the removed animation, or null if no entry had that name.
        return animations.remove(name);
    }

    public SpriteAnimation addAnimation(SpriteAnimation anim) {
        // An animation with the same name replaces the existing one, which is returned; the result
        // is null when the name was new.
        return animations.put(anim.getName(), anim);
    }

    public void addAnimations(List<SpriteAnimation> anims) {
        for (SpriteAnimation anim : anims) {
            // When names repeat, later entries in the list replace earlier ones.
            animations.put(anim.getName(), anim);
        }
    }

    public SpriteAnimation getAnimation(String name) {
        return animations.get(name);
    }

    public boolean containsAnimation(String name) {
        return animations.containsKey(name);
    }

    public String getCapsulePath() {
        return capsulePath;
    }

    public void setCapsulePath(String capsulePath) {
        this.capsulePath = capsulePath;
    }

    public String[] getAnimationNames() {
        // Names are read from the animations themselves in map iteration order, unsorted, so they
        // can differ from the map keys if an animation was renamed after being added.
        String[] names = new String[animations.size()];
        int index = 0;

        for ( SpriteAnimation anim : animations.values() ) {
            names[index++] = anim.getName();
        }

        return names;
    }

    /**
     * Converts the tool pixel data for all animations into UVs.
     * 
     * @param imageWidth Width of the image in pixels
     * @param imageHeight Height of the image in pixels
     */
    public void convertToolDataToUVs(float imageWidth, float imageHeight) {
        for (SpriteAnimation anim : animations.values()) {
            // Requires every animation's frame list to be non-null; the no-arg SpriteAnimation
            // constructor leaves it null.
            for (SpriteAnimationFrame frame : anim.getFrames()) {
                frame.convertToolDataToUVs(imageWidth, imageHeight);
            }
        }
    }

    /**
     * Loads the sprite animation capsule from a file relative to the resource path.
     * @param filePath the path and name of the capsule file
     * @return sprite animation capsule
     * @throws RuntimeException if loading fails
     */
    public static SpriteAnimationCapsule load(String filePath) {
        System.out.println("Load SpriteAnimationCapsule from " + filePath);

        CosmicResource resource = new CosmicResource(filePath);

        SpriteAnimationCapsule capsule = null;
        ObjectInputStream in = null;

        try {
            in = new ObjectInputStream(resource.getStream());
            // A stream holding another type fails this cast, and the catch below wraps that in
            // RuntimeException too.
            capsule = (SpriteAnimationCapsule) in.readObject();
            in.close();
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
        return capsule;
    }

    /**
     * Loads the sprite animation capsule from a file.
     * @param file the file
     * @return sprite animation capsule
     * @throws RuntimeException if loading fails
     */
    public static SpriteAnimationCapsule load(File file) {
        System.out.println("Load SpriteAnimationCapsule from " + file.getPath());

        SpriteAnimationCapsule capsule = null;
        ObjectInputStream in = null;

        try {
            in = new ObjectInputStream( new FileInputStream(file) );
            // Unlike the resource-path overload, this reads the file directly from the file
            // system.
            capsule = (SpriteAnimationCapsule) in.readObject();
            in.close();
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
        return capsule;
    }
    
    public static void save(SpriteAnimationCapsule capsule, String filePath) {

        // The path is stored into the capsule before serializing so that the written copy records
        // it; the field stays changed even if the write below fails.
        System.out.println("Save SpriteAnimationCapsule " + capsule + " to " + filePath );

        //remember path
        capsule.capsulePath = filePath;

        File file = new File(filePath);
        // getParentFile() is null for a bare file name, which needs no directory created.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        FileOutputStream fos = null;
        ObjectOutputStream out = null;
        try {
            // FileOutputStream creates or truncates the file, and an IOException here is rethrown
            // wrapped in RuntimeException.
            fos = new FileOutputStream(file);
            out = new ObjectOutputStream(fos);
            out.writeObject(capsule);
            out.close();
        } catch(IOException ex) {
            throw new RuntimeException(ex);
        }
    }
    
    /**
     * Writes the same way save does but leaves capsulePath untouched, so the file keeps whatever
     * path the capsule already held, possibly null.
     */
    public static void saveWithoutSettingCapsulePath(SpriteAnimationCapsule capsule, String filePath) {

        System.out.println("Save SpriteAnimationCapsule " + capsule + " to " + filePath
                + " but the path in the capsule: " + capsule.capsulePath);

        File file = new File(filePath);
        // As in save, a bare file name needs no directory created.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        FileOutputStream fos = null;
        ObjectOutputStream out = null;
        try {
            fos = new FileOutputStream(file);
            out = new ObjectOutputStream(fos);
            out.writeObject(capsule);
            out.close();
        } catch(IOException ex) {
            throw new RuntimeException(ex);
        }
    }


    @Override
    public String toString() {
        // Also used by the save messages through string concatenation, for example "3 animations
        // in this SpriteCapsule for: null" when no image is set.
        return animations.size() + " animations in this SpriteCapsule for: "+ imagePath;
    }
    
}
