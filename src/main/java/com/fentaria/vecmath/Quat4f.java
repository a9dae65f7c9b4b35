/*
 * Holds a quaternion in four public fields, starting at the identity (0, 0, 0, 1). It can be built
 * from three Euler angles by combining the half angle sines and cosines of the three axis
 * rotations.
 */
package com.fentaria.vecmath;

import java.io.Serializable;

/**
 * A rotation quaternion (x, y, z) * sin(angle / 2), w = cos(angle / 2).
 */
public class Quat4f implements Serializable {
	private static final long serialVersionUID = 1L;

	public float x, y, z, w = 1;

	/** The identity rotation. */
	public Quat4f() {
	}

	/**
	 * Builds the rotation from Euler angles in radians {about X, about Y, about Z}: the X rotation is
	 * applied first, then Z, then Y (q = qY * qZ * qX).
	 */
	public Quat4f(float[] angles) {
		double hx = angles[0] * 0.5, hy = angles[1] * 0.5, hz = angles[2] * 0.5;
		float sx = (float) Math.sin(hx), cx = (float) Math.cos(hx);
		float sy = (float) Math.sin(hy), cy = (float) Math.cos(hy);
		float sz = (float) Math.sin(hz), cz = (float) Math.cos(hz);
		float cycz = cy * cz, sysz = sy * sz, cysz = cy * sz, sycz = sy * cz;
		// Example: angles {0, pi, 0} give sy 1 and cy about 0, so w is about 0 and y is 1: a half
		// turn about Y.
		w = cycz * cx - sysz * sx;
		x = cycz * sx + sysz * cx;
		y = sycz * cx + cysz * sx;
		z = cysz * cx - sycz * sx;
	}
}
