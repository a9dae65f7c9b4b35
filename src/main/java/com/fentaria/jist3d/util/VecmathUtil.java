/*
 * Static helpers for sprite orientation that write their results into caller arrays instead of
 * allocating.
 */
package com.fentaria.jist3d.util;

import com.fentaria.vecmath.Vector3f;

/**
 * Vector helpers for sprite orientation.
 */
public final class VecmathUtil {
	/** The world Z axis; read only. */
	public static final Vector3f WorldZ = new Vector3f(0, 0, 1);

	/**
	 * For unit vectors a and b: out[0] = cos of the angle between them (their dot product clamped to
	 * [-1, 1]) and out[1] = y of a x b, whose sign tells which way around Y b lies from a.
	 */
	public static void computeSignedAngleFromNormalsClampedY(Vector3f a, Vector3f b, float[] out) {
		// Clamping stops rounding from pushing the dot product past ±1, where acos would return
		// NaN.
		out[0] = Math.max(-1f, Math.min(1f, a.dot(b)));
		out[1] = a.z * b.x - a.x * b.z;
	}
}
