/*
 * Holds shared constant vectors, one Random behind all the random helpers, component wise
 * interpolation on float arrays, a triangle normal, and lookAt, which writes an orientation and
 * position into a Matrix. lookAt works in the caller's MathUtilsContext scratch vectors. Two
 * threads, or nested calls, must not share one context.
 */
package com.fentaria.utils;

import com.fentaria.scene.Matrix;
import com.fentaria.vecmath.Vector3f;

import java.util.Random;

/**
 * Shared math helpers, constants and random numbers.
 */
public final class MathUtils {
	/** World up; read only. */
	public static final Vector3f up = new Vector3f(0, 1, 0);
	/** The zero vector; read only. */
	public static final Vector3f zero = new Vector3f();

	/**
	 * Created without a seed, so the sequences differ from run to run.
	 */
	private static final Random random = new Random();

	/**
	 * Scratch vectors for lookAt, so that each user (such as a camera) has its own and no call allocates.
	 */
	public static final class MathUtilsContext {
		final Vector3f x = new Vector3f(), y = new Vector3f(), z = new Vector3f();
	}

	/**
	 * Each call allocates three vectors; keep the context and reuse it.
	 */
	public static MathUtilsContext getContext() {
		return new MathUtilsContext();
	}

	public static Random getRandom() {
		return random;
	}

	public static boolean randomBoolean() {
		return random.nextBoolean();
	}

	/** A float in [min, max). */
	public static float randomFloatInRange(float min, float max) {
		// Example: min 2, max 6 and nextFloat 0.5 give 4.
		return min + random.nextFloat() * (max - min);
	}

	/** A new unit vector in a random direction. */
	public static Vector3f generateRandomNormalizedVector() {
		return new Vector3f(randomFloatInRange(-1, 1), randomFloatInRange(-1, 1), randomFloatInRange(-1, 1)).normalize();
	}

	/** out = a + (b - a) * t for the first 3 elements. */
	public static void interpolate3f(float[] a, float[] b, float t, float[] out) {
		// Each out[i] is computed from a[i] and b[i] before it is written, so out may be the same
		// array as a or b.
		for (int i = 0; i < 3; i++)
			out[i] = a[i] + (b[i] - a[i]) * t;
	}

	/** out = a + (b - a) * t for the first 4 elements. */
	public static void interpolate4f(float[] a, float[] b, float t, float[] out) {
		for (int i = 0; i < 4; i++)
			out[i] = a[i] + (b[i] - a[i]) * t;
	}

	/**
	 * Sets out to the unit normal (b - a) x (c - a) of the counter clockwise triangle a, b, c; a
	 * degenerate triangle gives NaN.
	 */
	public static Vector3f calculateNormalOfTriangle(Vector3f out, Vector3f a, Vector3f b, Vector3f c) {
		float ux = b.x - a.x, uy = b.y - a.y, uz = b.z - a.z;
		float vx = c.x - a.x, vy = c.y - a.y, vz = c.z - a.z;
		// Example: a (0,0,0), b (1,0,0), c (0,1,0) gives (0,0,1).
		return out.set(uy * vz - uz * vy, uz * vx - ux * vz, ux * vy - uy * vx).normalize();
	}

	/**
	 * Sets mat to a transform placed at eye whose -Z axis looks at target (+Z points from target to
	 * eye), with its Y axis as close to up as possible.
	 */
	public static void lookAt(Vector3f target, Vector3f eye, Vector3f up, Matrix mat, MathUtilsContext ctx) {
		// z points from target to eye, so -z faces the target; eye equal to target gives NaN.
		ctx.z.sub(eye, target).normalize();
		// If up is parallel to the view direction, the cross product is zero and x becomes NaN.
		ctx.x.cross(up, ctx.z).normalize();
		// z and x are already unit length and perpendicular, so y needs no normalize.
		ctx.y.cross(ctx.z, ctx.x);
		mat.setIdentity();
		mat.setLocalX(ctx.x);
		mat.setLocalY(ctx.y);
		mat.setLocalZ(ctx.z);
		mat.setTranslation(eye);
	}
}
