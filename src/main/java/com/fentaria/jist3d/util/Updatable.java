/*
 * A callback interface whose one method takes no arguments and returns nothing.
 */
package com.fentaria.jist3d.util;

/**
 * A callback run without arguments, such as a render set's pre-draw update.
 */
public interface Updatable {
	public void update();
}
