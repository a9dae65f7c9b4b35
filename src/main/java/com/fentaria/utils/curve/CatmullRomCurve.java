/*
 * Evaluates the curve by mapping t to a segment index and a local parameter u, choosing four
 * neighbouring points with clamped indices, and blending them with the cubic weights. The array
 * passed in is shared, so later changes to its points show in later calls.
 */
package com.fentaria.utils.curve;

import com.fentaria.vecmath.Vector3f;

/**
 * A uniform Catmull-Rom spline through all of its control points. The parameter runs from 0 at the
 * first point to 1 at the last, each segment taking an equal share; the end segments repeat their
 * end point as the outer control point.
 */
public class CatmullRomCurve {
	private final Vector3f[] points;

	/** Keeps the array passed in, not a copy. */
	public CatmullRomCurve(Vector3f[] points) {
		this.points = points;
	}

	public Vector3f getPoint(float t) {
		return getPoint(t, new Vector3f());
	}

	/** Writes the curve point at t into store and returns store. */
	public Vector3f getPoint(float t, Vector3f store) {
		int last = points.length - 1;
		float s = t * last;
		// Example: 5 points and t 0.6 give last 4, s 2.4, i 2 and u 0.4. The segment runs from
		// points[2] to points[3], with points[1] and points[4] as outer points. At t 1 the clamp
		// keeps i at 3 and u at 1, where w2 is 1, so the last point is returned.
		int i = Math.max(0, Math.min((int) s, last - 1));
		float u = s - i, u2 = u * u, u3 = u2 * u;
		Vector3f p0 = points[Math.max(i - 1, 0)], p1 = points[i], p2 = points[Math.min(i + 1, last)], p3 = points[Math.min(i + 2, last)];
		// Weights of p0..p3 in 0.5 * (2 p1 + (p2 - p0) u + (2 p0 - 5 p1 + 4 p2 - p3) u^2 + (3 p1 - p0 - 3 p2 + p3) u^3)
		float w0 = 0.5f * (-u + 2 * u2 - u3), w1 = 0.5f * (2 - 5 * u2 + 3 * u3);
		float w2 = 0.5f * (u + 4 * u2 - 3 * u3), w3 = 0.5f * (u3 - u2);
		return store.set(w0 * p0.x + w1 * p1.x + w2 * p2.x + w3 * p3.x,
		                 w0 * p0.y + w1 * p1.y + w2 * p2.y + w3 * p3.y,
		                 w0 * p0.z + w1 * p1.z + w2 * p2.z + w3 * p3.z);
	}
}
