/*
 * These tests check SphereBounds and BoxBounds. They cover merging spheres, strict collision with
 * a separating projection, the nearest point on a segment, building a sphere from a box, moving a
 * sphere by a Matrix, and ray and point tests on a box. Every case uses small round numbers so
 * that radii and centers can be checked exactly within EPS.
 */
package com.fentaria.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fentaria.vecmath.Vector3f;

import org.junit.Test;

public class SphereBoundsTest {
    private static final float EPS = 1e-5f;

    private static void assertVec(float x, float y, float z, Vector3f v) {
        assertEquals(x, v.x, EPS);
        assertEquals(y, v.y, EPS);
        assertEquals(z, v.z, EPS);
    }

    @Test
    public void combineEnclosesBothAndKeepsMinMax() {
        SphereBounds big = new SphereBounds(0, 0, 0, 5);
        // The argument lies wholly inside `big`, so combining leaves `big` unchanged.
        big.combine(new SphereBounds(1, 0, 0, 1));
        assertVec(0, 0, 0, big.center);
        assertEquals(5, big.radius, EPS);

        SphereBounds a = new SphereBounds(0, 0, 0, 1);
        // This uses the array form. The new sphere spans from -1 (left edge of `a`) to 12 (right
        // edge of the other), so its radius is 13 / 2 = 6.5 and its center is the midpoint 5.5.
        a.combine(new Bounds[]{new SphereBounds(10, 0, 0, 2)});
        // spans x from -1 to 12
        assertEquals(6.5f, a.radius, EPS);
        assertVec(5.5f, 0, 0, a.center);
        // Min and max form the axis-aligned box of the sphere: center minus and plus the radius on
        // every axis.
        assertVec(-1, -6.5f, -6.5f, a.getMin());
        assertVec(12, 6.5f, 6.5f, a.getMax());

        SphereBounds inner = new SphereBounds(1, 0, 0, 1);
        // When the argument contains this sphere, the result takes the argument's center and
        // radius.
        inner.combine(new SphereBounds(0, 0, 0, 5));
        assertVec(0, 0, 0, inner.center);
        assertEquals(5, inner.radius, EPS);
    }

    @Test
    public void collisionIsStrictAndProjectionSeparates() {
        SphereBounds a = new SphereBounds(0, 0, 0, 1);
        // The centers are 3 apart and the radii sum to 3. Touching counts as not colliding.
        assertFalse(a.isColliding(new SphereBounds(3, 0, 0, 2)));
        SphereBounds b = new SphereBounds(2, 0, 0, 2);
        Vector3f proj = new Vector3f();
        // The centers are 2 apart against a radius sum of 3, an overlap of 1. Moving `b` by `proj`
        // leaves the spheres exactly touching, which the strict test reports as apart.
        assertTrue(a.isColliding(b, proj));
        assertVec(1, 0, 0, proj);
        b.center.add(proj);
        assertFalse(a.isColliding(b));
        // The centers are about 1.41 apart, below the radius sum 2, so the result is positive.
        assertTrue(a.aabbThenDistanceSquaredTest(new SphereBounds(1, 1, 0, 1)) > 0);
        // The boxes still overlap here, but the centers are about 2.12 apart, above 2, so the
        // result is -1.
        assertEquals(-1, a.aabbThenDistanceSquaredTest(new SphereBounds(1.5f, 1.5f, 0, 1)), EPS);
    }

    @Test
    public void segmentTestGivesClosestPoint() {
        SphereBounds s = new SphereBounds(0, 1, 0, 1.5f);
        Vector3f closest = new Vector3f();
        // The segment passes 1 below the center, within the radius 1.5, and the nearest point
        // lands straight under the center.
        assertTrue(s.isCollidingWithLineSegmentCollision(new Vector3f(-5, 0, 0), new Vector3f(5, 0, 0), closest));
        assertVec(0, 0, 0, closest);
        // beyond the end the nearest point is the end itself
        assertFalse(s.isCollidingWithLineSegmentCollision(new Vector3f(2, 0, 0), new Vector3f(5, 0, 0), closest));
        assertVec(2, 0, 0, closest);
    }

    @Test
    public void setFromBoxAndTransform() {
        SphereBounds s = new SphereBounds();
        // The half extents are (1,2,2), so the sphere reaching the corners has radius sqrt(1+4+4)
        // = 3.
        s.set(new BoxBounds(new Vector3f(-1, -2, -2), new Vector3f(1, 2, 2)));
        assertVec(0, 0, 0, s.center);
        assertEquals(3, s.radius, EPS);
        // Equality compares center and radius by value.
        assertEquals(new SphereBounds(0, 0, 0, 3), s);
        Matrix m = new Matrix(new Vector3f(1, 0, 0));
        m.setScale(1, 2, 1);
        // The center moves by the translation. The radius is multiplied by the largest scale
        // factor, 3 * 2 = 6.
        s.transform(m);
        assertVec(1, 0, 0, s.center);
        assertEquals(6, s.radius, EPS);
    }

    @Test
    public void boxRayAndPointTests() {
        BoxBounds box = new BoxBounds();
        // `set` takes the minimum corner and then the maximum corner.
        box.set(0, 0, 0, 2, 2, 2);
        Vector3f hit = new Vector3f();
        // A ray from x = -5 along +x enters the box at the face x = 0.
        assertTrue(box.intersect(new Vector3f(-5, 1, 1), new Vector3f(1, 0, 0), hit));
        assertVec(0, 1, 1, hit);
        // A null hit vector is accepted when the point is not wanted.
        assertFalse(box.intersect(new Vector3f(-5, 1, 1), new Vector3f(-1, 0, 0), null));
        assertFalse(box.intersect(new Vector3f(-5, 3, 1), new Vector3f(1, 0, 0), null));
        // A ray that starts inside the box counts as a hit.
        assertTrue(box.intersect(new Vector3f(1, 1, 1), new Vector3f(0, 1, 0), null));
        // A point on the face x = 2 counts as inside, while x = 2.1 does not.
        assertTrue(box.intersect(new Vector3f(2, 0, 1)));
        assertFalse(box.intersect(new Vector3f(2.1f, 0, 1)));
        // the sphere tests of Bounds see the box through its enclosing sphere
        assertTrue(new SphereBounds(-1, 1, 1, 1).isSphereColliding(box));
        assertFalse(new SphereBounds(-5, 1, 1, 1).isSphereColliding(box));
    }
}
