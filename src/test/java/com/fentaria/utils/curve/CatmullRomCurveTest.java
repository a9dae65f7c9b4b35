/*
 * Checks that a CatmullRomCurve spreads a parameter from 0 to 1 evenly over the segments between
 * its control points. The curve must pass through every control point and must write into a vector
 * the caller passes.
 */
package com.fentaria.utils.curve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.fentaria.vecmath.Vector3f;

import org.junit.Test;

public class CatmullRomCurveTest {
	/**
	 * Five corners of a square at y = 2; the last equals the first, so four segments close the
	 * loop.
	 */
	private final Vector3f[] square = {new Vector3f(8, 2, 8), new Vector3f(8, 2, -8), new Vector3f(-8, 2, -8),
	                                   new Vector3f(-8, 2, 8), new Vector3f(8, 2, 8)};

	@Test
	public void passesThroughEveryControlPoint() {
		CatmullRomCurve curve = new CatmullRomCurve(square);
		for (int i = 0; i < square.length; i++) {
			// With n points, point i sits at parameter i / (n-1), which for the square gives 0,
			// 0.25, 0.5, 0.75 and 1.
			Vector3f p = curve.getPoint(i / (float) (square.length - 1));
			assertEquals(square[i].x, p.x, 1e-4f);
			assertEquals(square[i].y, p.y, 1e-4f);
			assertEquals(square[i].z, p.z, 1e-4f);
		}
	}

	@Test
	public void inBetweenPointsFollowTheSegment() {
		CatmullRomCurve line = new CatmullRomCurve(new Vector3f[] {new Vector3f(0, 0, 0), new Vector3f(1, 0, 0),
		                                                          new Vector3f(2, 0, 0), new Vector3f(3, 0, 0)});
		Vector3f store = new Vector3f();
		// Four evenly spaced points give three segments, so 0.5 is halfway through the middle one,
		// from x = 1 to 2, giving 1.5; the store passed in must be the object returned.
		assertSame(store, line.getPoint(0.5f, store));
		assertEquals(1.5f, store.x, 1e-5f);
		// The square's first segment bulges outwards past x = 8 on its way.
		Vector3f mid = new CatmullRomCurve(square).getPoint(0.125f);
		assertEquals(0f, mid.z, 1e-4f);
		assertEquals(true, mid.x > 8f);
	}
}
