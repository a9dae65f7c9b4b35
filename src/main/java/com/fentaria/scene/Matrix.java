/*
 * Stores a transform as 16 floats and offers row-order, vecmath and raw column-order views of
 * them. Setters replace either the whole matrix or one block, the translation in m[12..14] or an
 * axis column, so rotation and translation can change independently. Products, inverses and vector
 * transforms all work on the same array. invert and the vector transforms ignore the bottom row
 * and treat it as 0 0 0 1.
 */
package com.fentaria.scene;

import com.fentaria.utils.JMEMathUtils;
import com.fentaria.vecmath.Matrix3f;
import com.fentaria.vecmath.Matrix4f;
import com.fentaria.vecmath.Quat4f;
import com.fentaria.vecmath.Util;
import com.fentaria.vecmath.Vector3f;

import java.io.Serializable;

/**
 * A 4x4 affine transform for column vectors (p' = M p). The columns are the local X, Y and Z axes
 * and the translation. The 16 values are kept in OpenGL order, index col * 4 + row, so
 * getFloatArrayJist hands them to glMultMatrix unchanged; getFloatArray, the float[] constructor
 * and set(float[]) use row order instead.
 */
public class Matrix implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Column major: local X at 0..2, Y at 4..6, Z at 8..10, translation at 12..14.
     */
    private final float[] m = new float[16];

    public Matrix() {
        setIdentity();
    }

    /**
     * A pure translation.
     */
    public Matrix(Vector3f translation) {
        setIdentity();
        setTranslation(translation);
    }

    /**
     * @param rowMajor 16 values in row order, as getFloatArray writes them
     */
    public Matrix(float[] rowMajor) {
        set(rowMajor);
    }

    public Matrix(Matrix4f mat) {
        set(mat);
    }

    /**
     * Reads element (row, col) of the column-major array: row 1, col 3 is m[13], the Y
     * translation.
     */
    private float get(int row, int col) {
        return m[col * 4 + row];
    }

    public void setIdentity() {
        Util.setIdentity(m);
    }

    public void set(Matrix other) {
        System.arraycopy(other.m, 0, m, 0, 16);
    }

    /**
     * @param rowMajor 16 values in row order
     */
    public void set(float[] rowMajor) {
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 4; col++) {
                // Row-major index row*4+col maps to column-major col*4+row: rowMajor[3], the X
                // translation, lands in m[12].
                m[col * 4 + row] = rowMajor[row * 4 + col];
            }
        }
    }

    /**
     * Sets the rotation/scale part from mat and clears the translation.
     */
    public void set(Matrix3f mat) {
        setIdentity();
        setRotationScale(mat);
    }

    public void set(Matrix4f a) {
        set(new float[]{a.m00, a.m01, a.m02, a.m03, a.m10, a.m11, a.m12, a.m13,
                        a.m20, a.m21, a.m22, a.m23, a.m30, a.m31, a.m32, a.m33});
    }

    public void get(Matrix4f a) {
        // Each line fills one vecmath row by reading every fourth value of the column-major array.
        a.m00 = m[0]; a.m01 = m[4]; a.m02 = m[8];  a.m03 = m[12];
        a.m10 = m[1]; a.m11 = m[5]; a.m12 = m[9];  a.m13 = m[13];
        a.m20 = m[2]; a.m21 = m[6]; a.m22 = m[10]; a.m23 = m[14];
        a.m30 = m[3]; a.m31 = m[7]; a.m32 = m[11]; a.m33 = m[15];
    }

    public void getRotation(Matrix3f mat) {
        mat.m00 = m[0]; mat.m01 = m[4]; mat.m02 = m[8];
        mat.m10 = m[1]; mat.m11 = m[5]; mat.m12 = m[9];
        mat.m20 = m[2]; mat.m21 = m[6]; mat.m22 = m[10];
    }

    private void setRotationScale(Matrix3f mat) {
        // Column j of the 3x3 becomes local axis j, so mat.m00, m10 and m20 form local X.
        setLocalX(mat.m00, mat.m10, mat.m20);
        setLocalY(mat.m01, mat.m11, mat.m21);
        setLocalZ(mat.m02, mat.m12, mat.m22);
    }

    /**
     * Writes the 16 values in row order (the translation at 3, 7 and 11).
     */
    public void getFloatArray(float[] out) {
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 4; col++) {
                out[row * 4 + col] = m[col * 4 + row];
            }
        }
    }

    /**
     * Writes the 16 values in OpenGL (column) order, as a Shape matrix holds them.
     */
    public void getFloatArrayJist(float[] out) {
        System.arraycopy(m, 0, out, 0, 16);
    }

    /**
     * Sets the translation to t and the rotation/scale to rs, which holds the 3x3 columns one
     * after the other (the transpose of row order).
     */
    public void setAndTransposeFAST(float[] t, float[] rs) {
        // rs already runs column by column, so each run of three copies straight into an axis
        // column; m[3], m[7], m[11] and m[15] are left untouched.
        System.arraycopy(rs, 0, m, 0, 3);
        System.arraycopy(rs, 3, m, 4, 3);
        System.arraycopy(rs, 6, m, 8, 3);
        System.arraycopy(t, 0, m, 12, 3);
    }

    // ---- translation ----

    public void setTranslation(Vector3f t) {
        setTranslation(t.x, t.y, t.z);
    }

    public void setTranslation(float x, float y, float z) {
        m[12] = x;
        m[13] = y;
        m[14] = z;
    }

    public void setTranslationX(float x) {
        m[12] = x;
    }

    public void setTranslationY(float y) {
        m[13] = y;
    }

    public void setTranslationZ(float z) {
        m[14] = z;
    }

    public void addTranslation(Vector3f t) {
        setTranslation(m[12] + t.x, m[13] + t.y, m[14] + t.z);
    }

    public Vector3f getTranslation(Vector3f out) {
        return out.set(m[12], m[13], m[14]);
    }

    public float getTranslationX() {
        return m[12];
    }

    public float getTranslationY() {
        return m[13];
    }

    public float getTranslationZ() {
        return m[14];
    }

    // ---- local axes ----

    public Vector3f getLocalX(Vector3f out) {
        return out.set(m[0], m[1], m[2]);
    }

    public Vector3f getLocalY(Vector3f out) {
        return out.set(m[4], m[5], m[6]);
    }

    public Vector3f getLocalZ(Vector3f out) {
        return out.set(m[8], m[9], m[10]);
    }

    public void setLocalX(Vector3f v) {
        setLocalX(v.x, v.y, v.z);
    }

    public void setLocalY(Vector3f v) {
        setLocalY(v.x, v.y, v.z);
    }

    public void setLocalZ(Vector3f v) {
        setLocalZ(v.x, v.y, v.z);
    }

    public void setLocalX(float x, float y, float z) {
        m[0] = x;
        m[1] = y;
        m[2] = z;
    }

    public void setLocalY(float x, float y, float z) {
        m[4] = x;
        m[5] = y;
        m[6] = z;
    }

    public void setLocalZ(float x, float y, float z) {
        m[8] = x;
        m[9] = y;
        m[10] = z;
    }

    // ---- rotation and scale ----

    /**
     * Replaces the rotation/scale part with the rotation of the Euler angles (radians) about X, Y
     * and Z, in the order Quat4f uses; the translation is kept.
     */
    public void setRotation(Vector3f angles) {
        setRotation(new Quat4f(new float[]{angles.x, angles.y, angles.z}));
    }

    /**
     * Replaces the rotation/scale part with the rotation of q; the translation is kept.
     */
    public void setRotation(Quat4f q) {
        setRotationScale(new Matrix3f().set(q));
    }

    /**
     * Replaces the rotation/scale part with a rotation of angle radians about the unit length
     * axis; the translation is kept.
     */
    public void fromAngleNormalAxis(float angle, Vector3f axis) {
        setRotation(JMEMathUtils.fromAngleNormalAxis(new Quat4f(), angle, axis));
    }

    /**
     * Sets this to a rotation of angle radians about X, with no translation.
     */
    public void buildRotationX(float angle) {
        float c = (float) Math.cos(angle), s = (float) Math.sin(angle);
        setIdentity();
        // At 90 degrees, c is 0 and s is 1, so local Y turns to (0,0,1) and local Z to (0,-1,0);
        // local X stays (1,0,0).
        setLocalY(0, c, s);
        setLocalZ(0, -s, c);
    }

    /**
     * Sets this to a rotation of angle radians about Y, with no translation.
     */
    public void buildRotationY(float angle) {
        float c = (float) Math.cos(angle), s = (float) Math.sin(angle);
        setIdentity();
        // At 90 degrees, local X becomes (0,0,-1) and local Z becomes (1,0,0), while local Y stays
        // (0,1,0).
        setLocalX(c, 0, -s);
        setLocalZ(s, 0, c);
    }

    public void setScale(float scale) {
        setScale(scale, scale, scale);
    }

    public void setScale(Vector3f scale) {
        setScale(scale.x, scale.y, scale.z);
    }

    /**
     * Sets the lengths of the local X, Y and Z axes, keeping their directions (a zero length axis
     * stays zero).
     */
    public void setScale(float sx, float sy, float sz) {
        scaleAxis(0, sx);
        scaleAxis(4, sy);
        scaleAxis(8, sz);
    }

    /**
     * Scales the axis starting at offset to the given length.
     */
    private void scaleAxis(int offset, float length) {
        // len is the current axis length, and multiplying by length / len gives the new length: an
        // axis (0,3,4) of length 5 scaled to 10 becomes (0,6,8).
        float len = (float) Math.sqrt(m[offset] * m[offset] + m[offset + 1] * m[offset + 1] + m[offset + 2] * m[offset + 2]);
        // A zero axis has no direction to keep and would divide by zero, so it is left as it is.
        if (len != 0f) {
            for (int i = offset; i < offset + 3; i++) {
                m[i] *= length / len;
            }
        }
    }

    /**
     * Makes the local axes unit length (removes scale).
     */
    public void normalize() {
        setScale(1f);
    }

    /**
     * Makes the axes orthonormal through cross products, keeping the direction of Z and the plane
     * of Z and Y.
     */
    public void normalizeCP() {
        Vector3f x = new Vector3f(), y = getLocalY(new Vector3f()), z = getLocalZ(new Vector3f());
        // Z is normalized first because it is the axis kept; X is made perpendicular to Y and Z,
        // then Y is rebuilt from Z and X.
        z.normalize();
        x.cross(y, z).normalize();
        // Z and X are unit length and perpendicular, so their cross product is already unit length
        // and needs no normalize.
        y.cross(z, x);
        setLocalX(x);
        setLocalY(y);
        setLocalZ(z);
    }

    // ---- products and inverses ----

    /**
     * this = this * other, so other applies to a point first (parent.mul(local) gives world).
     */
    public void mul(Matrix other) {
        // The product goes into a scratch array because m is read throughout the loop, and writing
        // in place would mix old and new values; this also lets other be this.
        float[] r = new float[16];
        for (int col = 0; col < 4; col++) {
            for (int row = 0; row < 4; row++) {
                // Element (row, col) is the dot product of this matrix's row with the other
                // matrix's column.
                r[col * 4 + row] = get(row, 0) * other.get(0, col) + get(row, 1) * other.get(1, col)
                        + get(row, 2) * other.get(2, col) + get(row, 3) * other.get(3, col);
            }
        }
        System.arraycopy(r, 0, m, 0, 16);
    }

    /**
     * Transposes all 16 values, translation included.
     */
    public void transpose() {
        // Only pairs above the diagonal are swapped, each one once; looping over all pairs would
        // swap them back.
        for (int row = 0; row < 4; row++) {
            for (int col = row + 1; col < 4; col++) {
                float t = m[col * 4 + row];
                m[col * 4 + row] = m[row * 4 + col];
                m[row * 4 + col] = t;
            }
        }
    }

    /**
     * Inverts the affine transform in place (any rotation, scale and shear; the bottom row must
     * be 0 0 0 1).
     */
    public void invert() {
        float a = m[0], b = m[4], c = m[8], d = m[1], e = m[5], f = m[9], g = m[2], h = m[6], i = m[10];
        // c0, c1 and c2 are the cofactors of the first row, so a*c0 + b*c1 + c*c2 is the
        // determinant; a zero determinant makes inv infinite.
        float c0 = e * i - f * h, c1 = f * g - d * i, c2 = d * h - e * g;
        float inv = 1f / (a * c0 + b * c1 + c * c2);
        // The translation t is read first; once the 3x3 is inverted, applying it to t and negating
        // gives -A^-1 t, the inverse's translation.
        float tx = m[12], ty = m[13], tz = m[14];
        // The inverse is the transposed cofactor matrix divided by the determinant, so each new
        // column holds the cofactors of one original row.
        setLocalX(c0 * inv, c1 * inv, c2 * inv);
        setLocalY((c * h - b * i) * inv, (a * i - c * g) * inv, (b * g - a * h) * inv);
        setLocalZ((b * f - c * e) * inv, (c * d - a * f) * inv, (a * e - b * d) * inv);
        setTranslation(transformNormal(new Vector3f(tx, ty, tz)).negate());
    }

    /**
     * Inverts a transform whose axes are orthonormal (rotation and translation only): the
     * rotation is transposed and the translation becomes -R^T t.
     */
    public void orthonormalInvert() {
        // Saved before the transpose so that transformNormal can then apply R^T to it.
        Vector3f t = getTranslation(new Vector3f());
        for (int row = 0; row < 3; row++) {
            for (int col = row + 1; col < 3; col++) {
                float s = m[col * 4 + row];
                m[col * 4 + row] = m[row * 4 + col];
                m[row * 4 + col] = s;
            }
        }
        // For a 90-degree rotation about Z with translation (1,0,0), R^T maps t to (0,-1,0), so
        // the inverse translation is (0,1,0).
        setTranslation(transformNormal(t).negate());
    }

    /**
     * this = a + (b - a) * alpha for every value; alpha 0 gives a and 1 gives b.
     */
    public void lerp(Matrix a, Matrix b, float alpha) {
        for (int i = 0; i < 16; i++) {
            // Blending entry by entry does not keep the axes unit length or orthogonal; alpha
            // outside 0..1 extrapolates, so alpha 1.5 between 2 and 4 gives 5.
            m[i] = a.m[i] + (b.m[i] - a.m[i]) * alpha;
        }
    }

    // ---- transforming vectors ----

    /**
     * point = M point, translation included.
     */
    public Vector3f transformPoint(Vector3f point) {
        return transformPoint(point, point);
    }

    /**
     * out = M point, translation included; out may be point.
     */
    public Vector3f transformPoint(Vector3f point, Vector3f out) {
        // The components are copied first, so out may be the same object as point without reading
        // overwritten values.
        float x = point.x, y = point.y, z = point.z;
        return out.set(m[0] * x + m[4] * y + m[8] * z + m[12],
                m[1] * x + m[5] * y + m[9] * z + m[13],
                m[2] * x + m[6] * y + m[10] * z + m[14]);
    }

    /**
     * vec = M vec without the translation (directions and offsets).
     */
    public Vector3f transformNormal(Vector3f vec) {
        // With no translation, an offset (1,0,0) under a pure translation matrix stays (1,0,0),
        // where transformPoint would move it.
        float x = vec.x, y = vec.y, z = vec.z;
        return vec.set(m[0] * x + m[4] * y + m[8] * z,
                m[1] * x + m[5] * y + m[9] * z,
                m[2] * x + m[6] * y + m[10] * z);
    }
}
