/*
 * Holds a 2D float vector in public fields. Every mutator goes through set(x, y), whose arguments
 * are computed from the old values before any field changes.
 */
package com.fentaria.vecmath;

import java.io.Serializable;

/**
 * A 2 component float vector. Operations change this vector and return it, so calls can be chained.
 */
public class Vector2f implements Serializable {
	private static final long serialVersionUID = 1L;

	public float x, y;

	public Vector2f() {
	}

	public Vector2f(float x, float y) {
		set(x, y);
	}

	public Vector2f(Vector2f v) {
		set(v);
	}

	public Vector2f set(float x, float y) {
		this.x = x;
		this.y = y;
		return this;
	}

	public Vector2f set(Vector2f v) {
		return set(v.x, v.y);
	}

	public Vector2f add(Vector2f v) {
		return set(x + v.x, y + v.y);
	}

	public Vector2f sub(Vector2f v) {
		return set(x - v.x, y - v.y);
	}

	/** Sets this to a - b. */
	public Vector2f sub(Vector2f a, Vector2f b) {
		return set(a.x - b.x, a.y - b.y);
	}

	public Vector2f scale(float s) {
		return set(x * s, y * s);
	}

	public Vector2f negate() {
		return set(-x, -y);
	}

	public Vector2f normalize() {
		// A zero vector gives 1 / 0, which is infinity, and 0 * infinity makes both components
		// NaN.
		return scale(1f / length());
	}

	/** Sets this to a + t * (b - a): a at t = 0, b at t = 1. */
	public Vector2f interpolate(Vector2f a, Vector2f b, float t) {
		// The arguments are evaluated before set writes, so this may be a or b.
		return set(a.x + t * (b.x - a.x), a.y + t * (b.y - a.y));
	}

	public float dot(Vector2f v) {
		return x * v.x + y * v.y;
	}

	public float lengthSquared() {
		return dot(this);
	}

	public float length() {
		return (float) Math.sqrt(lengthSquared());
	}

	public float distance(Vector2f v) {
		float dx = x - v.x, dy = y - v.y;
		// Computed directly from the components, with no temporary vector.
		return (float) Math.sqrt(dx * dx + dy * dy);
	}
}
