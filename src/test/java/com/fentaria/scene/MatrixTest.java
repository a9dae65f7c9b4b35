/*
 * These tests check the scene Matrix: the order in which `mul` composes, point versus normal
 * transforms, scale replacement, general and orthonormal inversion, the two flat array layouts and
 * loading from keyframe arrays. Each test builds its own matrix, usually from `sample()`, and
 * compares vectors or all 16 elements within EPS. The layout test follows the round trips that
 * other code depends on. `getFloatArrayJist` puts the translation at indices 12 to 14, and
 * `getFloatArray` puts it at 3, 7 and 11. The array constructor and `set(float[])` read the second
 * of these layouts back.
 */
package com.fentaria.scene;

import static org.junit.Assert.assertEquals;

import com.fentaria.vecmath.Vector3f;

import org.junit.Test;

public class MatrixTest {
    /**
     * The tolerance absorbs trigonometric error, because cos of `Math.toRadians(90)` is not
     * exactly zero in float.
     */
    private static final float EPS = 1e-5f;

    private static void assertVec(float x, float y, float z, Vector3f v) {
        assertEquals(x, v.x, EPS);
        assertEquals(y, v.y, EPS);
        assertEquals(z, v.z, EPS);
    }

    /** A rotation about Y by 90 degrees, scale 2 on X and a translation (1, 2, 3). */
    private static Matrix sample() {
        // Local X goes (1,0,0) to (0,0,-1) under the Y rotation, then to (0,0,-2) under the X
        // scale. Local Z (0,0,1) goes to (1,0,0).
        Matrix m = new Matrix();
        m.setRotation(new Vector3f(0, (float) Math.toRadians(90), 0));
        m.setScale(2, 1, 1);
        m.setTranslation(1, 2, 3);
        return m;
    }

    @Test
    public void mulAppliesTheArgumentFirst() {
        Matrix parent = new Matrix(new Vector3f(10, 0, 0));
        Matrix child = new Matrix();
        child.buildRotationY((float) Math.toRadians(90));
        child.setTranslation(0, 0, 1);
        // The product is stored in `parent`, so the child's transform acts on a point before the
        // parent's.
        parent.mul(child);
        // child first: (1,0,0) turns to (0,0,-1), moves to (0,0,0), then the parent adds (10,0,0)
        assertVec(10, 0, 0, parent.transformPoint(new Vector3f(1, 0, 0)));
        // The child's offset (0,0,1) is not rotated by the parent, which is a pure translation, so
        // the result is (0,0,1) plus (10,0,0).
        assertVec(10, 0, 1, parent.getTranslation(new Vector3f()));
    }

    @Test
    public void transformNormalIgnoresTranslation() {
        Matrix m = sample();
        // The point (0,0,1) turns to (1,0,0), which the X scale does not touch, and then (1,2,3)
        // is added, giving (2,2,3).
        assertVec(2, 2, 3, m.transformPoint(new Vector3f(0, 0, 1)));
        // The two-argument `transformPoint` writes into the vector it is given. Subtracting the
        // translation leaves the linear part alone, here local X scaled by 2.
        assertVec(0, 0, -2, m.transformPoint(new Vector3f(1, 0, 0), new Vector3f()).sub(m.getTranslation(new Vector3f())));
        // The translation is not added, and local Z has scale 1, so the result has unit length.
        assertVec(1, 0, 0, m.transformNormal(new Vector3f(0, 0, 1)));
    }

    @Test
    public void setScaleKeepsRotationAndIsNotCumulative() {
        Matrix m = sample();
        // The new factor 3 replaces the earlier 2 rather than multiplying it, so local X has
        // length 3, not 6.
        m.setScale(3, 1, 1);
        assertVec(0, 0, -3, m.getLocalX(new Vector3f()));
        // After normalizing, local X has unit length and keeps its direction.
        m.normalize();
        assertVec(0, 0, -1, m.getLocalX(new Vector3f()));
    }

    @Test
    public void invertUndoesTheTransform() {
        Matrix m = sample();
        Matrix inv = new Matrix();
        inv.set(m);
        inv.invert();
        // The original matrix followed by its inverse must bring (4,5,6) back to itself.
        assertVec(4, 5, 6, inv.transformPoint(m.transformPoint(new Vector3f(4, 5, 6))));

        // With unit scale only rotation and translation remain, which is the case where
        // `orthonormalInvert` must agree with `invert` on every element.
        m.setScale(1);
        Matrix ortho = new Matrix();
        ortho.set(m);
        ortho.orthonormalInvert();
        inv.set(m);
        inv.invert();
        float[] a = new float[16], b = new float[16];
        ortho.getFloatArrayJist(a);
        inv.getFloatArrayJist(b);
        for (int i = 0; i < 16; i++) {
            assertEquals("element " + i, b[i], a[i], EPS);
        }
    }

    @Test
    public void arrayLayouts() {
        Matrix m = sample();
        float[] gl = new float[16], rows = new float[16];
        m.getFloatArrayJist(gl);
        m.getFloatArray(rows);
        // In this layout the translation X and Z sit at indices 12 and 14.
        assertEquals(1, gl[12], EPS);
        assertEquals(3, gl[14], EPS);
        // In the row layout the same values sit at indices 3 and 11.
        assertEquals(1, rows[3], EPS);
        assertEquals(3, rows[11], EPS);
        // the CSG loaders write getFloatArray and read it back through the constructor
        float[] again = new float[16];
        // Passing the row array to the constructor must rebuild the same matrix, compared here
        // through the other layout.
        new Matrix(rows).getFloatArrayJist(again);
        for (int i = 0; i < 16; i++) {
            assertEquals(gl[i], again[i], EPS);
        }
        // the camera code inverts, transposes and writes rows to get the GL view matrix
        Matrix view = new Matrix();
        view.set(m);
        view.invert();
        float[] expected = new float[16];
        view.getFloatArrayJist(expected);
        // Transposing and then writing rows yields the inverse in the layout of
        // `getFloatArrayJist`.
        view.transpose();
        view.getFloatArray(rows);
        for (int i = 0; i < 16; i++) {
            assertEquals(expected[i], rows[i], EPS);
        }
        // and ParticleGroup reads that array back into the camera's world matrix
        Matrix camera = new Matrix();
        // Undoing both steps, first the transpose and then the inversion, recovers the world
        // matrix of `sample()`.
        camera.set(rows);
        camera.transpose();
        camera.invert();
        assertVec(1, 2, 3, camera.getTranslation(new Vector3f()));
    }

    @Test
    public void setAndTransposeTakesColumnsOfTheKeyframeData() {
        Matrix m = new Matrix();
        // rotation about Z by 90 degrees: local X = (0,1,0), local Y = (-1,0,0)
        m.setAndTransposeFAST(new float[]{5, 6, 7}, new float[]{0, 1, 0, -1, 0, 0, 0, 0, 1});
        assertVec(5, 7, 7, m.transformPoint(new Vector3f(1, 0, 0)));
        assertVec(-1, 0, 0, m.getLocalY(new Vector3f()));
    }
}
