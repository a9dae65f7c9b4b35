/*
 * Holds one sprite animation frame: a name, how long it is shown, and eight texture coordinates
 * for the corners of a quad. The region is given in pixels in tool data that is created on first
 * access. convertToolDataToUVs turns that region into coordinates normalized by the image size.
 */
package com.fentaria.cosmic.animation;

import java.io.Serializable;

public class SpriteAnimationFrame implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String name = "frame0";
	private float duration = 0.1f;
	/**
	 * Four (u, v) pairs, written by convertToolDataToUVs in the order (u, v), (u, v+h), (u+w, v),
	 * (u+w, v+h).
	 */
	private float[] UVs = new float[2 * 4];

	private SpriteAnimationFrameToolData toolData = null;

	public float[] getUVs() {
		return UVs;
	}

	public float getDuration() {
		return duration;
	}

	public void setDuration(float duration) {
		this.duration = duration;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * Needs tool data to exist, so getToolData must have been called since the last clearToolData.
	 * Example: a 32x32 region at pixel (64, 32) in a 256x128 image gives u 0.25, v 0.25, width
	 * 0.125 and height 0.25.
	 */
	public void convertToolDataToUVs(float imageWidth, float imageHeight) {
		float u = toolData.getImageX() / imageWidth;
		float v = toolData.getImageY() / imageHeight;
		float uWidth = toolData.getWidth() / imageWidth;
		float vHeight = toolData.getHeight() / imageHeight;

		int index = 0;

		UVs[index + 0] = u;
		UVs[index + 1] = v;

		UVs[index + 2] = u;
		UVs[index + 3] = v + vHeight;

		UVs[index + 4] = u + uWidth;
		UVs[index + 5] = v;

		UVs[index + 6] = u + uWidth;
		UVs[index + 7] = v + vHeight;

	}

	public void clearToolData() {
		this.toolData = null;
	}
	
	public SpriteAnimationFrameToolData getToolData() {
		// Creates the tool data on first access, so callers always get an object to fill in.
		if (toolData == null)
			toolData = new SpriteAnimationFrameToolData();
		return toolData;
	}
	
	public String toString() {
		return name;
	}
}
