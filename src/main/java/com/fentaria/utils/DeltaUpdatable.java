package com.fentaria.utils;

/**
 * Something updated once per frame with the time passed since the previous update.
 */
public interface DeltaUpdatable {
	/** @param deltaTime seconds since the previous update */
	public void update(float deltaTime);
}
