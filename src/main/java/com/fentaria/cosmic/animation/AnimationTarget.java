/*
 * Base of anything a Player writes poses into; it holds no state.
 */
package com.fentaria.cosmic.animation;

/**
 * Receives a pose: update() writes the current pose into whatever the target animates.
 */
public abstract class AnimationTarget {

    public abstract void update();
}
