/*
 * Mutable play state read by the channels; advanceAnimationTime adds the delta without clamping or
 * wrapping, even while paused.
 */
package com.fentaria.scene.animation;

/**
 * The play state of an animated skeleton: the animation time in seconds and whether it is paused.
 */
public class AnimationState {
	public float animationTime = 0;
	public boolean pauseAnimation = false;

	public boolean isPauseAnimation() {
		return pauseAnimation;
	}

	public void advanceAnimationTime(float deltaTime) {
		animationTime += deltaTime;
	}
}
