/*
 * Stores a 3x3 matrix in nine public fields. It builds rotations from a quaternion or an axis
 * angle, multiplies matrices, and rotates vectors in place. Each operation computes all its new
 * values first and then writes them through the package private nine value set, returning this so
 * calls can be chained.
 */
package com.fentaria.vecmath;

import java.io.Serializable;

/**
 * A 3x3 rotation matrix, m&lt;row&gt;&lt;column&gt;, acting on column vectors. A new matrix is the identity.
 */
public class Matrix3f implements Serializable {
	private static final long serialVersionUID = 1L;

	public float m00 = 1, m01, m02;
	public float m10, m11 = 1, m12;
	public float m20, m21, m22 = 1;

	public Matrix3f setIdentity() {
		return set(1, 0, 0, 0, 1, 0, 0, 0, 1);
	}

	/**
	 * Takes the nine values in row order; every other setter and operation ends here.
	 */
	Matrix3f set(float a00, float a01, float a02, float a10, float a11, float a12, float a20, float a21, float a22) {
		m00 = a00; m01 = a01; m02 = a02;
		m10 = a10; m11 = a11; m12 = a12;
		m20 = a20; m21 = a21; m22 = a22;
		return this;
	}

	/** Sets this to the rotation of the unit quaternion q. */
	public Matrix3f set(Quat4f q) {
		// Example: 90 degrees about Z, (0, 0, 0.7071, 0.7071), gives rows (0,-1,0), (1,0,0),
		// (0,0,1). This turns (1,0,0) into (0,1,0).
		float xx = q.x * q.x, yy = q.y * q.y, zz = q.z * q.z;
		float xy = q.x * q.y, xz = q.x * q.z, yz = q.y * q.z;
		float wx = q.w * q.x, wy = q.w * q.y, wz = q.w * q.z;
		return set(1 - 2 * (yy + zz), 2 * (xy - wz), 2 * (xz + wy),
		           2 * (xy + wz), 1 - 2 * (xx + zz), 2 * (yz - wx),
		           2 * (xz - wy), 2 * (yz + wx), 1 - 2 * (xx + yy));
	}

	/** Sets this to a rotation of angle radians about X. */
	public Matrix3f rotX(float angle) {
		float c = (float) Math.cos(angle), s = (float) Math.sin(angle);
		// A positive angle turns +Y toward +Z: at 90 degrees (0,1,0) becomes (0,0,1).
		return set(1, 0, 0, 0, c, -s, 0, s, c);
	}

	/** Sets this to a rotation of angle radians about Z. */
	public Matrix3f rotZ(float angle) {
		float c = (float) Math.cos(angle), s = (float) Math.sin(angle);
		return set(c, -s, 0, s, c, 0, 0, 0, 1);
	}

	/** Sets this to this * m, so m applies to a vector first. */
	public Matrix3f mul(Matrix3f m) {
		// Java evaluates all nine products from the old fields before set writes any of them, so m
		// may be this.
		return set(m00 * m.m00 + m01 * m.m10 + m02 * m.m20, m00 * m.m01 + m01 * m.m11 + m02 * m.m21, m00 * m.m02 + m01 * m.m12 + m02 * m.m22,
		           m10 * m.m00 + m11 * m.m10 + m12 * m.m20, m10 * m.m01 + m11 * m.m11 + m12 * m.m21, m10 * m.m02 + m11 * m.m12 + m12 * m.m22,
		           m20 * m.m00 + m21 * m.m10 + m22 * m.m20, m20 * m.m01 + m21 * m.m11 + m22 * m.m21, m20 * m.m02 + m21 * m.m12 + m22 * m.m22);
	}

	/** v = this * v. */
	public Vector3f transform(Vector3f v) {
		// The three components are computed from the old v before set writes, so the vector is
		// rotated in place.
		return v.set(m00 * v.x + m01 * v.y + m02 * v.z, m10 * v.x + m11 * v.y + m12 * v.z, m20 * v.x + m21 * v.y + m22 * v.z);
	}
}
