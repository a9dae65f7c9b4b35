/*
 * Holds a ray and runs sphere and triangle hit tests on it. Both tests work in the instance's
 * scratch vectors e1, e2, p, t and q instead of allocating. One Ray must not run tests from two
 * threads at once.
 */
package com.fentaria.utils;

import com.fentaria.vecmath.Vector3f;

/**
 * A half line from origin along direction. The setters copy the vectors passed in.
 */
public class Ray {
	private final Vector3f origin = new Vector3f();
	private final Vector3f direction = new Vector3f();
	private final Vector3f e1 = new Vector3f(), e2 = new Vector3f(), p = new Vector3f(), t = new Vector3f(), q = new Vector3f();

	public Ray() {
	}

	public Ray(Vector3f origin, Vector3f direction) {
		setOrigin(origin);
		setDirection(direction);
	}

	public Vector3f getOrigin() {
		return origin;
	}

	public void setOrigin(Vector3f origin) {
		this.origin.set(origin);
	}

	public Vector3f getDirection() {
		return direction;
	}

	public void setDirection(Vector3f direction) {
		this.direction.set(direction);
	}

	/** True if the ray meets the sphere, including when the origin is inside it. */
	public boolean intersects(Vector3f center, float radius) {
		t.sub(origin, center);
		// a, b and c are the terms of |t + s d|^2 = r^2 in s, with b half the linear term, so the
		// discriminant is b*b - a*c. Example: origin (0,0,-5), direction (0,0,1), center 0, radius
		// 1 give a 1, b -5, c 24, and 25 - 24 >= 0 is a hit.
		float a = direction.lengthSquared(), b = t.dot(direction), c = t.lengthSquared() - radius * radius;
		if (c <= 0)
			return true;
		// The origin is outside: the sphere must lie ahead and the closest approach within the radius.
		return b < 0 && b * b - a * c >= 0;
	}

	/**
	 * Tests the ray against triangle v0, v1, v2 from either side (Moller-Trumbore); on a hit the point
	 * is written to loc and true is returned.
	 */
	public boolean intersectWhere(Vector3f v0, Vector3f v1, Vector3f v2, Vector3f loc) {
		e1.sub(v1, v0);
		e2.sub(v2, v0);
		p.cross(direction, e2);
		float det = e1.dot(p);
		// det is 0 when the ray runs parallel to the triangle's plane or the triangle is
		// degenerate. A negative det is not rejected, which is why both faces count.
		if (det == 0)
			return false;
		float inv = 1f / det;
		t.sub(origin, v0);
		// u and v are the barycentric weights of v1 and v2; the hit lies inside when both are at
		// least 0 and their sum is at most 1.
		float u = t.dot(p) * inv;
		if (u < 0 || u > 1)
			return false;
		q.cross(t, e1);
		float v = direction.dot(q) * inv;
		if (v < 0 || u + v > 1)
			return false;
		// dist is the ray parameter. It equals the distance only when direction has unit length.
		float dist = e2.dot(q) * inv;
		if (dist < 0)
			return false;
		// loc = origin + dist * direction.
		loc.set(direction).scale(dist).add(origin);
		return true;
	}
}
