/*
 * Holds an int 2D vector. Lengths and distances are summed in int and then rooted as float.
 */
package com.fentaria.vecmath;

import java.io.Serializable;

/**
 * A 2 component int vector, used for grid cells.
 */
public class Vector2i implements Serializable {
	private static final long serialVersionUID = 1L;

	public int x, y;

	public Vector2i() {
	}

	public Vector2i(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public Vector2i(Vector2i v) {
		this(v.x, v.y);
	}

	public int lengthSquared() {
		// The products are int, so a component above 46340 in magnitude wraps, because 46341
		// squared exceeds Integer.MAX_VALUE.
		return x * x + y * y;
	}

	public float length() {
		return (float) Math.sqrt(lengthSquared());
	}

	public float distance(Vector2i v) {
		int dx = x - v.x, dy = y - v.y;
		return (float) Math.sqrt(dx * dx + dy * dy);
	}
}
