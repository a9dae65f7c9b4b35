/*
 * Pins the conventions of the engine's vecmath types: the sense of quaternion and Euler rotations,
 * the order in which mul composes, how a 4x4 transform treats points versus directions, inverses,
 * and the vector helpers. Each check sends a unit axis through a transform and compares the
 * result, so a sign or order slip shows up as a swapped or negated axis.
 */
package com.fentaria.vecmath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fentaria.utils.JMEMathUtils;

import org.junit.Test;

public class VecmathTest {
	private static final float EPS = 1e-5f;

	private static void assertVec(float x, float y, float z, Vector3f v) {
		assertEquals(x, v.x, EPS);
		assertEquals(y, v.y, EPS);
		assertEquals(z, v.z, EPS);
	}

	private static void assertIdentity(Matrix4f m) {
		// The order is row by row from m00 to m33, so a failing element i is row i / 4, column i %
		// 4.
		float[] expected = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
		float[] actual = {m.m00, m.m01, m.m02, m.m03, m.m10, m.m11, m.m12, m.m13, m.m20, m.m21, m.m22, m.m23, m.m30, m.m31, m.m32, m.m33};
		for (int i = 0; i < 16; i++)
			assertEquals("element " + i, expected[i], actual[i], EPS);
	}

	@Test
	public void quaternionRotatesLikeRightHandedAxisAngle() {
		Quat4f q = new Quat4f();
		// A right-handed 90 degrees about +Y turns +X into -Z and leaves +Y where it is.
		JMEMathUtils.fromAngleNormalAxis(q, (float) Math.toRadians(90), new Vector3f(0, 1, 0));
		Matrix3f m = new Matrix3f();
		m.set(q);
		assertVec(0, 0, -1, m.transform(new Vector3f(1, 0, 0)));
		assertVec(0, 1, 0, m.transform(new Vector3f(0, 1, 0)));

		// About +Z, the same angle turns +X into +Y.
		JMEMathUtils.fromAngleNormalAxis(q, (float) Math.toRadians(90), new Vector3f(0, 0, 1));
		m.set(q);
		assertVec(0, 1, 0, m.transform(new Vector3f(1, 0, 0)));
	}

	@Test
	public void eulerQuaternionAppliesXThenY() {
		Matrix3f m = new Matrix3f();
		// The array holds angles about X, Y and Z; with only Y set, the result must match the
		// axis-angle case above.
		m.set(new Quat4f(new float[] {0, (float) Math.toRadians(90), 0}));
		assertVec(0, 0, -1, m.transform(new Vector3f(1, 0, 0)));
		// X by 90 takes +Y to +Z, then Y by 90 takes +Z to +X.
		m.set(new Quat4f(new float[] {(float) Math.toRadians(90), (float) Math.toRadians(90), 0}));
		assertVec(1, 0, 0, m.transform(new Vector3f(0, 1, 0)));
	}

	@Test
	public void matrix3fMulAppliesArgumentFirst() {
		Matrix3f rx = new Matrix3f(), rz = new Matrix3f();
		rx.rotX((float) Math.toRadians(90));
		rz.rotZ((float) Math.toRadians(90));
		// The product replaces rx's own values, so afterwards rx is Z followed by X rather than a
		// pure X rotation.
		rx.mul(rz);
		// Z by 90 takes +X to +Y, then X by 90 takes +Y to +Z.
		assertVec(0, 0, 1, rx.transform(new Vector3f(1, 0, 0)));
	}

	@Test
	public void matrix4fTransformsPointsAndVectors() {
		// The matrix is given row by row, so the last column holds the translation (5,6,7) and the
		// bottom row is 0,0,0,1.
		Matrix4f m = new Matrix4f(new float[] {1, 0, 0, 5, 0, 1, 0, 6, 0, 0, 1, 7, 0, 0, 0, 1});
		assertVec(5, 6, 7, m.getTranslation(new Vector3f()));
		// A point has the translation added, so (1,0,0) becomes (6,6,7); a direction goes through
		// the 3x3 part only and stays (1,0,0).
		assertVec(6, 6, 7, m.transformPoint(new Vector3f(1, 0, 0)));
		assertVec(1, 0, 0, m.transformVector(new Vector3f(1, 0, 0)));

		m.rotY((float) Math.toRadians(90));
		m.setTranslation(new Vector3f(0, 0, 2));
		// Rotating +X by 90 about Y gives (0,0,-1), and adding the translation (0,0,2) gives
		// (0,0,1).
		assertVec(0, 0, 1, m.transformPoint(new Vector3f(1, 0, 0)));
	}

	@Test
	public void invertsUndoTheTransform() {
		Matrix4f m = new Matrix4f();
		m.rotY(0.7f);
		m.setTranslation(new Vector3f(1, -2, 3));
		// The scales 2, 3 and 4 make m non-orthonormal, so only the general invert can undo it.
		Matrix4f scale = new Matrix4f(new float[] {2, 0, 0, 0, 0, 3, 0, 0, 0, 0, 4, 0, 0, 0, 0, 1});
		m.mul(scale);

		Matrix4f inv = new Matrix4f();
		inv.set(m);
		inv.invert();
		Vector3f p = new Vector3f(0.5f, 1.5f, -2.5f);
		// transformPoint overwrites p in place, so the second call must bring p back to its
		// starting values.
		m.transformPoint(p);
		inv.transformPoint(p);
		assertVec(0.5f, 1.5f, -2.5f, p);
		inv.mul(m);
		assertIdentity(inv);

		Matrix4f rigid = new Matrix4f();
		rigid.rotY(-1.1f);
		rigid.setTranslation(new Vector3f(4, 5, 6));
		Matrix4f rigidInv = new Matrix4f();
		rigidInv.set(rigid);
		// rigid holds only a rotation and a translation, the case orthonormalInvert is meant for,
		// and the product must again be the identity.
		rigidInv.orthonormalInvert();
		rigidInv.mul(rigid);
		assertIdentity(rigidInv);
	}

	@Test
	public void vectorRules() {
		assertVec(0, 0, 1, new Vector3f().cross(new Vector3f(1, 0, 0), new Vector3f(0, 1, 0)));
		// Normalising a zero vector divides by zero, giving NaN rather than leaving it zero.
		assertTrue(Float.isNaN(new Vector3f().normalize().x));
		// Collision triangles are kept when normalizeMag gives more than 0.9.
		assertEquals(1f, new Vector3f(0, 0, 0.01f).normalizeMag(), EPS);
		// It is written as not greater than 0.9 so that a zero vector fails the keep test whether
		// it yields 0 or NaN.
		assertTrue(!(new Vector3f().normalizeMag() > 0.9f));
		// The largest absolute component of (1,-4,3) is |-4| = 4, compared exactly.
		assertEquals(4f, new Vector3f(1, -4, 3).getMaxAbs(), 0);
		assertTrue(new Vector3f(1, 2, 3).isEquivalent(new Vector3f(1, 2, 3.0000001f)));
		// A difference of 0.01 must fall outside isEquivalent's tolerance.
		assertTrue(!new Vector3f(1, 2, 3).isEquivalent(new Vector3f(1, 2, 3.01f)));
		Vector3f v = new Vector3f(1.5f, -2, 3.25f);
		// toString and fromString must round-trip; 1.5, -2 and 3.25 are exact in binary, so no
		// digits can be lost.
		assertVec(1.5f, -2, 3.25f, new Vector3f().fromString(v.toString()));
		// Each component moves a quarter of the way: 0 + 4 * 0.25 = 1 and 10 + 10 * 0.25 = 12.5.
		Vector2f h = new Vector2f().interpolate(new Vector2f(0, 10), new Vector2f(4, 20), 0.25f);
		assertEquals(1f, h.x, EPS);
		assertEquals(12.5f, h.y, EPS);
	}
}
