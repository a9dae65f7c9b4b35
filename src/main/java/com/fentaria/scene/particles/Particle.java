package com.fentaria.scene.particles;

import com.fentaria.vecmath.Vector3f;

import java.io.Serializable;

/**
 * Core particle class.
 */
public class Particle implements Serializable {
    private static final long serialVersionUID = 1L;

    public final Vector3f position = new Vector3f();
    public final Vector3f velocity = new Vector3f();

    /**
     * True if the particle is active
     */
    public boolean live = false;
    public float scaleX = 1.f;
    public float scaleY = 1.f;

    public float scaleDX = 1.f;
    public float scaleDY = 1.f;

    public int lifetime = 300;
    /**
     * Kept as 1/lifetime so per-frame code multiplies instead of dividing. The default is 1/300.
     */
    public float lifetimeInverse = 1.f / lifetime;

    public int frameCount = 0;

    public int animationCount = 0;

    public float currentFrame = 0.f;

    public final Vector3f upperLeftVec = new Vector3f(-1.0f, 1.0f, 0);
    public final Vector3f upperRightVec = new Vector3f(1.0f, 1.0f, 0);

    public final Vector3f forward = new Vector3f(1.0f, 0.f, 0.f);
    public final Vector3f resetPos = new Vector3f();

    /**
     * Used to allow for aribitrary data to be stored in the particle
     * possibilites may include X,Y,Z
     */
    public Vector3f data[] = null;

    public float shading = 1.f;
    public float[] color1;
    public float[] color2;

    public boolean attract = false;

    public static final int INFINITE_LIFE = -1;

    /**
     * Use this instead of assigning lifetime so lifetimeInverse stays in step. Example: 150 gives
     * 1/150, and frameCount 75 then maps to alpha 0.5 in the group update code. A time of 0 gives
     * an infinite inverse.
     */
    public void computeLifetimeInverse(int time) {
        lifetime = time;
        lifetimeInverse = 1.f / lifetime;
    }

    /**
     * Link to other particles for strips
     */
    public Particle next;

    /** Creates a new instance of Particle */
    public Particle() {
    }

    public String toString() {
        return super.toString() + " " + position.x + " " + position.y + " "
                + position.z + " " + frameCount;
    }
}
