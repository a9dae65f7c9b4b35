/*
 * Describes the single directional light as RGBA arrays and a direction, each paired with a direct
 * FloatBuffer copy for the LWJGL calls.
 */
package com.fentaria.jist3d.render;

import java.nio.FloatBuffer;

import org.lwjgl.BufferUtils;

/**
 * The directional light of a RenderSet. lightVector is the direction towards the light in world
 * space, w 0. The *FB buffers hold the same values for the LWJGL renderer.
 */
public final class Light {

	public final float[] ambientColor = new float[]{0.4f, 0.4f, 0.4f, 1};
	public final float[] diffuseColor = new float[]{0.8f, 0.8f, 0.8f, 1};
	public final float[] specularColor = new float[]{1, 1, 1, 1};
	/**
	 * Not normalized; w 0 makes GL treat it as a direction rather than a position.
	 */
	public final float[] lightVector = new float[]{1, 1, 1, 0};

	/**
	 * The buffers are filled once, when the Light is built, so later writes to the float arrays do
	 * not reach them.
	 */
	public final FloatBuffer ambientColorFB = toBuffer(ambientColor);
	public final FloatBuffer diffuseColorFB = toBuffer(diffuseColor);
	public final FloatBuffer specularColorFB = toBuffer(specularColor);
	public final FloatBuffer lightVectorFB = toBuffer(lightVector);

	private static FloatBuffer toBuffer(float[] values) {
		FloatBuffer fb = BufferUtils.createFloatBuffer(values.length);
		// rewind returns the position to 0 so a GL call reads every value.
		fb.put(values).rewind();
		return fb;
	}
}
