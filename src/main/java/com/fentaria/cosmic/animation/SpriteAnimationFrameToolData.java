/*
 * A plain serializable bean of six integers, all zero until set, each with a getter and a setter;
 * the setters store any value without checks.
 */
package com.fentaria.cosmic.animation;

import java.io.Serializable;

/**
 * The sprite tool's pixel data of a frame: the frame rectangle in the image and the frame origin,
 * relative to the rectangle's top left corner.
 */
public class SpriteAnimationFrameToolData implements Serializable {

	/**
	 * A fixed version id keeps serialized frames readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = 1L;

	private int imageX = 0;
	private int imageY = 0;
	private int width = 0;
	private int height = 0;
	/**
	 * The origin in image pixels is (imageX + originX, imageY + originY); a frame at (32, 64) with
	 * origin (8, 16) has its origin at (40, 80).
	 */
	private int originX = 0;
	private int originY = 0;

	public int getImageX() {
		return imageX;
	}

	public void setImageX(int imageX) {
		this.imageX = imageX;
	}

	public int getImageY() {
		return imageY;
	}

	public void setImageY(int imageY) {
		this.imageY = imageY;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getOriginX() {
		return originX;
	}

	public void setOriginX(int originX) {
		this.originX = originX;
	}

	public int getOriginY() {
		return originY;
	}

	public void setOriginY(int originY) {
		this.originY = originY;
	}
}
