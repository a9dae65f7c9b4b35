/*
 * Stateless arithmetic on caller-owned float arrays, either changing them in place or returning a
 * value.
 */
package com.fentaria.jist3d.render;

/**
 * Helpers on plain float arrays: vectors and OpenGL column-major 4x4 matrices.
 */
public final class VectorMatrixUtils {
	/** Scales the first 3 elements of v to unit length. */
	public static void normalize3f(float[] v) {
		// e.g. (3, 4, 0) gives s = 0.2 and (0.6, 0.8, 0). A zero vector makes s infinite and the
		// components NaN, and any v[3] is left alone.
		float s = 1f / (float) Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
		v[0] *= s;
		v[1] *= s;
		v[2] *= s;
	}

	/** The z of m * (x, y, z, 1) for a column-major m (translation in m[12..14]). */
	public static float transformZ(float[] m, float x, float y, float z) {
		// Row 2 of the matrix dotted with the point, with w taken as 1; the identity with m[14] =
		// -5 maps z to z - 5.
		return m[2] * x + m[6] * y + m[10] * z + m[14];
	}
}
