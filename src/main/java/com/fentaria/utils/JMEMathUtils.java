/*
 * Fills a quaternion from half angle terms: the axis scaled by sin(angle / 2) for x, y, z and
 * cos(angle / 2) for w. The axis is not normalized here.
 */
package com.fentaria.utils;

import com.fentaria.vecmath.Quat4f;
import com.fentaria.vecmath.Vector3f;

/**
 * Quaternion helpers.
 */
public final class JMEMathUtils {
	/** Sets q to a rotation of angle radians about the unit length axis. */
	public static Quat4f fromAngleNormalAxis(Quat4f q, float angle, Vector3f axis) {
		// Example: angle pi/2 about (0, 0, 1) gives z and w both about 0.7071.
		float s = (float) Math.sin(angle * 0.5);
		q.x = axis.x * s;
		q.y = axis.y * s;
		q.z = axis.z * s;
		q.w = (float) Math.cos(angle * 0.5);
		return q;
	}
}
