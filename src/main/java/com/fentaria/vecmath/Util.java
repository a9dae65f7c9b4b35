/*
 * Reads and writes the local axes and the translation of a float[16] by fixed indices. The getters
 * copy into out, and setTranslationOnly writes only indices 12 to 14.
 */
package com.fentaria.vecmath;

import com.fentaria.scene.Matrix;

/**
 * Helpers on 4x4 matrices held as float[16] in OpenGL (column) order, as a Shape matrix is:
 * local X at 0..2, Y at 4..6, Z at 8..10, translation at 12..14.
 */
public final class Util {
	private Util() {
	}

	public static void setIdentity(float[] mat) {
		for (int i = 0; i < 16; i++) {
			// The diagonal indices 0, 5, 10 and 15 are exactly the multiples of 5 below 16.
			mat[i] = (i % 5 == 0) ? 1f : 0f;
		}
	}

	public static void getLocalX(float[] mat, Vector3f out) {
		out.set(mat[0], mat[1], mat[2]);
	}

	public static void getLocalY(float[] mat, Vector3f out) {
		out.set(mat[4], mat[5], mat[6]);
	}

	public static void getLocalZ(float[] mat, Vector3f out) {
		out.set(mat[8], mat[9], mat[10]);
	}

	public static void getTranslation(float[] mat, Vector3f out) {
		out.set(mat[12], mat[13], mat[14]);
	}

	/**
	 * Copies the translation of mat into out; the rest of out is left as it is.
	 */
	public static void getTranslation(float[] mat, Matrix out) {
		out.setTranslation(mat[12], mat[13], mat[14]);
	}

	/**
	 * Sets the translation, keeping rotation and scale.
	 */
	public static void setTranslationOnly(float[] mat, Vector3f t) {
		setTranslationOnly(mat, t.x, t.y, t.z);
	}

	/**
	 * Indices 0 to 11, which hold the rotation and scale, are not touched.
	 */
	public static void setTranslationOnly(float[] mat, float x, float y, float z) {
		mat[12] = x;
		mat[13] = y;
		mat[14] = z;
	}
}
