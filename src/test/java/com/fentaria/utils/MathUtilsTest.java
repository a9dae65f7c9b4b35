/*
 * Checks MathUtils numerically, comparing components within small tolerances. It covers a look-at
 * transform written into a Matrix, the normal of a triangle, component-wise colour interpolation
 * and a random float drawn from a range.
 */
package com.fentaria.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fentaria.scene.Matrix;
import com.fentaria.vecmath.Vector3f;

import org.junit.Test;

public class MathUtilsTest {
	private static void assertVec(float x, float y, float z, Vector3f v) {
		assertEquals(x, v.x, 1e-5f);
		assertEquals(y, v.y, 1e-5f);
		assertEquals(z, v.z, 1e-5f);
	}

	@Test
	public void lookAtPlacesTheEyeLookingDownMinusZ() {
		Matrix m = new Matrix();
		// The asserts put the translation at the second argument, (5,0,0), with local Z pointing
		// from the first argument toward it (+X), so the eye looks down its -Z back at the origin.
		// With up along Y, local X must then be Y x Z = (0,1,0) x (1,0,0) = (0,0,-1), which keeps
		// the axes right-handed.
		MathUtils.lookAt(new Vector3f(0, 0, 0), new Vector3f(5, 0, 0), MathUtils.up, m, MathUtils.getContext());
		assertVec(5, 0, 0, m.getTranslation(new Vector3f()));
		assertVec(1, 0, 0, m.getLocalZ(new Vector3f()));
		assertVec(0, 0, -1, m.getLocalX(new Vector3f()));
		assertVec(0, 1, 0, m.getLocalY(new Vector3f()));
	}

	@Test
	public void triangleNormalFollowsWindingAndDegenerateGivesNaN() {
		Vector3f n = new Vector3f();
		// The expected value is (v1-v0) x (v2-v0) normalised: (2,0,0) x (0,3,0) = (0,0,6), which
		// becomes (0,0,1), so counter-clockwise winding seen from +Z gives +Z.
		MathUtils.calculateNormalOfTriangle(n, new Vector3f(0, 0, 0), new Vector3f(2, 0, 0), new Vector3f(0, 3, 0));
		assertVec(0, 0, 1, n);
		// With two equal vertices the cross product is zero, and normalising divides by zero, so
		// NaN is expected rather than a zero vector.
		MathUtils.calculateNormalOfTriangle(n, new Vector3f(1, 1, 1), new Vector3f(1, 1, 1), new Vector3f(0, 3, 0));
		assertTrue(Float.isNaN(n.x));
	}

	@Test
	public void interpolatesColours() {
		float[] out = new float[4];
		// Each channel is a + (b - a) * 0.25: red 0 to 1 gives 0.25, green 1 to 0 gives 0.75, blue
		// stays 0.5, and alpha 1 to 0 gives 0.75.
		MathUtils.interpolate4f(new float[] {0, 1, 0.5f, 1}, new float[] {1, 0, 0.5f, 0}, 0.25f, out);
		assertEquals(0.25f, out[0], 1e-6f);
		assertEquals(0.75f, out[1], 1e-6f);
		assertEquals(0.5f, out[2], 1e-6f);
		assertEquals(0.75f, out[3], 1e-6f);
		float r = MathUtils.randomFloatInRange(-0.2f, 0.2f);
		// The range is treated as half-open: the low end may be returned but the high end may not.
		assertTrue(r >= -0.2f && r < 0.2f);
	}
}
