/*
 * Checks Ray's two hit tests. intersectWhere runs against a triangle lying in the plane y = 0 and
 * must report where the hit is, from either face. intersects runs against a sphere given by its
 * centre and radius.
 */
package com.fentaria.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fentaria.vecmath.Vector3f;

import org.junit.Test;

public class RayTest {
	@Test
	public void triangleHitFromEitherSideOnlyAhead() {
		Vector3f v0 = new Vector3f(-1, 0, -1), v1 = new Vector3f(1, 0, -1), v2 = new Vector3f(0, 0, 1), loc = new Vector3f();
		// The direction (0,-2,0) is not unit length, yet the hit must still come out on the plane
		// at (0.2, 0, 0), straight below the origin.
		Ray down = new Ray(new Vector3f(0.2f, 5, 0), new Vector3f(0, -2, 0));
		assertTrue(down.intersectWhere(v0, v1, v2, loc));
		assertEquals(0.2f, loc.x, 1e-5f);
		assertEquals(0f, loc.y, 1e-5f);
		// A ray from below pointing up hits the same triangle, so its back face is not culled.
		assertTrue(new Ray(new Vector3f(0, -5, 0), new Vector3f(0, 1, 0)).intersectWhere(v0, v1, v2, loc));
		// A ray pointing away from the plane misses, because only hits ahead of the origin count.
		assertFalse(new Ray(new Vector3f(0, 5, 0), new Vector3f(0, 1, 0)).intersectWhere(v0, v1, v2, loc));
		// x = 3 lies outside the triangle, whose x spans -1 to 1.
		assertFalse(new Ray(new Vector3f(3, 5, 0), new Vector3f(0, -1, 0)).intersectWhere(v0, v1, v2, loc));
	}

	@Test
	public void sphereHitAheadOrAroundTheOrigin() {
		Vector3f c = new Vector3f(10, 0, 0);
		// The tilted ray reaches y = 0.5 at x = 10, which is about 0.5 from the centre (10,0,0)
		// and inside the radius of 1.
		assertTrue(new Ray(new Vector3f(), new Vector3f(1, 0.05f, 0)).intersects(c, 1));
		// A sphere lying wholly behind the origin is a miss.
		assertFalse(new Ray(new Vector3f(), new Vector3f(-1, 0, 0)).intersects(c, 1));
		assertFalse(new Ray(new Vector3f(), new Vector3f(0, 1, 0)).intersects(c, 1));
		// An origin inside the sphere counts as a hit whatever the direction.
		assertTrue(new Ray(new Vector3f(10.5f, 0, 0), new Vector3f(0, 1, 0)).intersects(c, 1));
	}
}
