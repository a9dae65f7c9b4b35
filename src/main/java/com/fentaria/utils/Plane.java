/*
 * Exposes a plane's normal and constant. getNormal returns the stored vector itself, so changing
 * it changes the plane.
 */
package com.fentaria.utils;

import com.fentaria.vecmath.Vector3f;

/**
 * A plane of the points p with normal . p = constant.
 */
public class Plane {
	private final Vector3f normal = new Vector3f();
	private float constant;

	public Vector3f getNormal() {
		return normal;
	}

	public float getConstant() {
		return constant;
	}
}
