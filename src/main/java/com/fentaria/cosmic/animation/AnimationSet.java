/*
 * Serializable collection of named animations, plus the shared channel name list and a default
 * animation. Static helpers save and load single animations or whole sets through Java object
 * serialization. animationList is transient, so it is null after deserialization, and
 * loadAnimationSet rebuilds it from animationTable after a successful read. I/O failures are
 * printed and class-resolution failures are logged instead of thrown, so the load methods can
 * return null.
 */
package com.fentaria.cosmic.animation;

import com.fentaria.loaders.SceneBuilder;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AnimationSet implements Serializable{

    static final long serialVersionUID = 1L;

    public final Map<String, Animation> animationTable = new HashMap<String, Animation>();

    /**
     * Array snapshot of animationTable's values in map iteration order; only refeshAnimationList
     * rebuilds it, so later table changes are not reflected.
     */
    public transient Animation[] animationList;

    /**
     * Indexed like the pose channels: AnimationComponent resolves node i from channelNames[i].
     */
    public String[] channelNames;

    public Animation defaultAnimation;

    private void refeshAnimationList(){

        Collection c = animationTable.values();

        // A zero-length array lets toArray allocate one of exactly the right size with element
        // type Animation.
        animationList = (Animation[])c.toArray(new Animation[0]);
    }
    
    //===========================================Static loading methods===========================================
    public static void saveAnimation( String filename, Animation animation ) {

        // Failures are only printed, and the method returns normally either way.
        try {

            FileOutputStream fos = null;
            ObjectOutputStream out = null;

            fos = new FileOutputStream( filename );
            out = new ObjectOutputStream( fos );
            out.writeObject( animation );

            out.close();

        } catch( IOException ex ) {
            System.out.println( ex );
        }
    }

    public static void saveAnimation( String filename, AnimationSet animation ) {

        try {

            FileOutputStream fos = null;
            ObjectOutputStream out = null;

            fos = new FileOutputStream( filename );
            out = new ObjectOutputStream( fos );
            out.writeObject( animation );

            out.close();

        } catch( IOException ex ) {
            System.out.println( ex );
        }
    }

    /**
     * Reads one Animation written by saveAnimation(String, Animation); yields null when the file
     * cannot be opened or read.
     */
    public static Animation loadAnimation( String filename ) {

        Animation animation = null;

        try {

            FileInputStream fis = null;
            ObjectInputStream ois = null;

            fis = new FileInputStream( filename );
            ois = new ObjectInputStream( fis );

            try {
                animation = (Animation)ois.readObject();
            } catch( ClassNotFoundException ex ) {
                Logger.getLogger( SceneBuilder.class.getName() ).log( Level.SEVERE, null, ex );
            }

            ois.close();
        } catch( IOException ex ) {
            System.out.println( ex );
        }

        return animation;
    }

    public static AnimationSet loadAnimationSet( String filename ) {

        AnimationSet animSet = null;

        try {

            FileInputStream fis = null;
            ObjectInputStream ois = null;

            fis = new FileInputStream( filename );
            ois = new ObjectInputStream( fis );

            try {
                // A file holding another type throws ClassCastException, which neither catch here
                // handles.
                animSet = (AnimationSet)ois.readObject();
            } catch( ClassNotFoundException ex ) {
                Logger.getLogger( SceneBuilder.class.getName() ).log( Level.SEVERE, null, ex );
            }

            ois.close();
        } catch( IOException ex ) {
            System.out.println( ex );
        }

        // Rebuilding is required because deserialization leaves the transient list null; it is
        // skipped when nothing was read.
        if( animSet != null ) {
            animSet.refeshAnimationList();
        }

        return animSet;
    }
}
