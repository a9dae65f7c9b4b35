/*
 * Pairs one Blender with one AnimationTarget, both fixed at construction; each play advances the
 * blender first and then lets the target take up the new pose.
 */
package com.fentaria.cosmic.animation;

/**
 * Plays a blender's animation onto a target.
 */
public class Player {

    final Blender blender;

    final AnimationTarget target;

    public Player(Blender _blender, AnimationTarget _target) {
        blender = _blender;
        target = _target;
    }

    /**
     * Advances the animation by deltaTime seconds and applies the new pose to the target.
     */
    public void play(float deltaTime) {
        blender.interpolateDelta(deltaTime);
        target.update();
    }
}
