/*
 * Stores a 4x4 transform in sixteen public fields. Most operations copy the fields into a row
 * order float[16] with toArray, compute on that array, and write the result back through
 * set(float[]). An input is therefore never overwritten while it is still needed, and m may be
 * this. Each operation returns this.
 */
package com.fentaria.vecmath;

import java.io.Serializable;

/**
 * A 4x4 transform, m&lt;row&gt;&lt;column&gt;, acting on column vectors: the rotation/scale is the upper
 * 3x3 and the translation is m03, m13, m23. A new matrix is the identity.
 */
public class Matrix4f implements Serializable {
	private static final long serialVersionUID = 1L;

	public float m00 = 1, m01, m02, m03;
	public float m10, m11 = 1, m12, m13;
	public float m20, m21, m22 = 1, m23;
	public float m30, m31, m32, m33 = 1;

	public Matrix4f() {
	}

	/** Takes 16 values in row order: m00 = a[0], m01 = a[1], ... m33 = a[15]. */
	public Matrix4f(float[] a) {
		set(a);
	}

	/**
	 * Reads a[0] to a[15]; a shorter array throws ArrayIndexOutOfBoundsException.
	 */
	private Matrix4f set(float[] a) {
		m00 = a[0];  m01 = a[1];  m02 = a[2];  m03 = a[3];
		m10 = a[4];  m11 = a[5];  m12 = a[6];  m13 = a[7];
		m20 = a[8];  m21 = a[9];  m22 = a[10]; m23 = a[11];
		m30 = a[12]; m31 = a[13]; m32 = a[14]; m33 = a[15];
		return this;
	}

	/**
	 * Uses the same row order as set(float[]), so set(toArray()) leaves the matrix unchanged.
	 */
	private float[] toArray() {
		return new float[] {m00, m01, m02, m03, m10, m11, m12, m13, m20, m21, m22, m23, m30, m31, m32, m33};
	}

	public Matrix4f set(Matrix4f m) {
		return set(m.toArray());
	}

	/** Sets the rotation part from m, with no translation. */
	public Matrix4f set(Matrix3f m) {
		// The bottom row is reset to 0, 0, 0, 1 as well.
		return set(new float[] {m.m00, m.m01, m.m02, 0, m.m10, m.m11, m.m12, 0, m.m20, m.m21, m.m22, 0, 0, 0, 0, 1});
	}

	public Matrix4f setTranslation(Vector3f t) {
		m03 = t.x;
		m13 = t.y;
		m23 = t.z;
		return this;
	}

	public Vector3f getTranslation(Vector3f out) {
		return out.set(m03, m13, m23);
	}

	/** Sets this to a rotation of angle radians about Y, with no translation. */
	public Matrix4f rotY(float angle) {
		float c = (float) Math.cos(angle), s = (float) Math.sin(angle);
		// A positive angle turns +Z toward +X: at 90 degrees (0,0,1) becomes (1,0,0).
		return set(new float[] {c, 0, s, 0, 0, 1, 0, 0, -s, 0, c, 0, 0, 0, 0, 1});
	}

	/** Sets this to this * m, so m applies to a point first. */
	public Matrix4f mul(Matrix4f m) {
		// r starts at zero; r[i*4+j] sums row i of this times column j of m.
		float[] a = toArray(), b = m.toArray(), r = new float[16];
		for (int i = 0; i < 4; i++)
			for (int j = 0; j < 4; j++)
				for (int k = 0; k < 4; k++)
					r[i * 4 + j] += a[i * 4 + k] * b[k * 4 + j];
		return set(r);
	}

	/** Inverts this general matrix by Gauss-Jordan elimination with partial pivoting. */
	public Matrix4f invert() {
		// inv starts as the identity, and every row operation on a is repeated on inv. When a has
		// become the identity, inv holds the inverse.
		float[] a = toArray(), inv = new Matrix4f().toArray();
		for (int c = 0; c < 4; c++) {
			// The pivot is the row at or below c with the largest absolute value in column c,
			// which limits rounding growth. The rows of a and inv are swapped together so they
			// stay in step.
			int p = c;
			for (int r = c + 1; r < 4; r++)
				if (Math.abs(a[r * 4 + c]) > Math.abs(a[p * 4 + c]))
					p = r;
			for (int k = 0; k < 4; k++) {
				float t = a[c * 4 + k]; a[c * 4 + k] = a[p * 4 + k]; a[p * 4 + k] = t;
				t = inv[c * 4 + k]; inv[c * 4 + k] = inv[p * 4 + k]; inv[p * 4 + k] = t;
			}
			// A singular matrix leaves a zero pivot, so d becomes infinity and the result holds
			// Infinity or NaN; no exception is thrown.
			float d = 1f / a[c * 4 + c];
			for (int k = 0; k < 4; k++) {
				a[c * 4 + k] *= d;
				inv[c * 4 + k] *= d;
			}
			for (int r = 0; r < 4; r++) {
				float f = a[r * 4 + c];
				// A row that already has 0 in column c needs no elimination.
				if (r == c || f == 0)
					continue;
				for (int k = 0; k < 4; k++) {
					a[r * 4 + k] -= f * a[c * 4 + k];
					inv[r * 4 + k] -= f * inv[c * 4 + k];
				}
			}
		}
		return set(inv);
	}

	/**
	 * Inverts a rotation + translation matrix (no scale or shear): the rotation is transposed and the
	 * translation becomes -R^T * t.
	 */
	public Matrix4f orthonormalInvert() {
		// The translation is saved before set overwrites it. Example: identity rotation with
		// translation (1,2,3) gives translation (-1,-2,-3).
		float tx = m03, ty = m13, tz = m23;
		return set(new float[] {m00, m10, m20, -(m00 * tx + m10 * ty + m20 * tz),
		                        m01, m11, m21, -(m01 * tx + m11 * ty + m21 * tz),
		                        m02, m12, m22, -(m02 * tx + m12 * ty + m22 * tz),
		                        0, 0, 0, 1});
	}

	/** p = this * (p, 1): rotation/scale and translation. */
	public Vector3f transformPoint(Vector3f p) {
		// All three components are computed from the old p before set writes them.
		return p.set(m00 * p.x + m01 * p.y + m02 * p.z + m03, m10 * p.x + m11 * p.y + m12 * p.z + m13, m20 * p.x + m21 * p.y + m22 * p.z + m23);
	}

	/** v = this * (v, 0): rotation/scale only. */
	public Vector3f transformVector(Vector3f v) {
		return v.set(m00 * v.x + m01 * v.y + m02 * v.z, m10 * v.x + m11 * v.y + m12 * v.z, m20 * v.x + m21 * v.y + m22 * v.z);
	}
}
