/*
 * Holds a 3D float vector in public fields. Every mutator goes through set(x, y, z), whose
 * arguments are computed from the old values before writing, so an argument may be this.
 * fromString reads back what toString writes.
 */
package com.fentaria.vecmath;

import java.io.Serializable;

/**
 * A 3 component float vector. Operations change this vector and return it, so calls can be chained.
 */
public class Vector3f implements Serializable {
	private static final long serialVersionUID = 1L;

	/** Largest per component difference isEquivalent still counts as equal. */
	private static final float EPSILON = 1e-6f;

	public float x, y, z;

	public Vector3f() {
	}

	public Vector3f(float x, float y, float z) {
		set(x, y, z);
	}

	public Vector3f(Vector3f v) {
		set(v);
	}

	public Vector3f set(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
		return this;
	}

	public Vector3f set(Vector3f v) {
		return set(v.x, v.y, v.z);
	}

	public Vector3f zero() {
		return set(0, 0, 0);
	}

	public Vector3f add(Vector3f v) {
		return set(x + v.x, y + v.y, z + v.z);
	}

	public Vector3f add(float dx, float dy, float dz) {
		return set(x + dx, y + dy, z + dz);
	}

	public Vector3f sub(Vector3f v) {
		return set(x - v.x, y - v.y, z - v.z);
	}

	/** Sets this to a - b. */
	public Vector3f sub(Vector3f a, Vector3f b) {
		return set(a.x - b.x, a.y - b.y, a.z - b.z);
	}

	public Vector3f scale(float s) {
		return set(x * s, y * s, z * s);
	}

	public Vector3f negate() {
		return set(-x, -y, -z);
	}

	/** Divides by the length; a zero vector becomes NaN, which callers test for degenerate normals. */
	public Vector3f normalize() {
		return scale(1f / length());
	}

	/** Normalizes this and returns its new length: about 1, or NaN for a zero vector. */
	public float normalizeMag() {
		// The value returned is the new length, not the old one: (3, 4, 0) becomes (0.6, 0.8, 0)
		// and about 1 is returned.
		return normalize().length();
	}

	/** Sets this to a x b; this may be a or b. */
	public Vector3f cross(Vector3f a, Vector3f b) {
		// Example: (1,0,0) x (0,1,0) = (0,0,1).
		return set(a.y * b.z - a.z * b.y, a.z * b.x - a.x * b.z, a.x * b.y - a.y * b.x);
	}

	public float dot(Vector3f v) {
		return x * v.x + y * v.y + z * v.z;
	}

	public float lengthSquared() {
		return dot(this);
	}

	public float length() {
		return (float) Math.sqrt(lengthSquared());
	}

	public float distanceSquared(Vector3f v) {
		float dx = x - v.x, dy = y - v.y, dz = z - v.z;
		// Skips the square root, so it can compare distances cheaply.
		return dx * dx + dy * dy + dz * dz;
	}

	public float distance(Vector3f v) {
		return (float) Math.sqrt(distanceSquared(v));
	}

	/** Largest absolute component. */
	public float getMaxAbs() {
		// Example: (-3, 2, 1) gives 3.
		return Math.max(Math.abs(x), Math.max(Math.abs(y), Math.abs(z)));
	}

	/** True when every component is within EPSILON of v's. */
	public boolean isEquivalent(Vector3f v) {
		// Example: (0,0,0) is equivalent to (1e-7, 0, 0) but not to (0, 0, 2e-6). A NaN component
		// is never equivalent, because comparisons with NaN are false.
		return Math.abs(x - v.x) <= EPSILON && Math.abs(y - v.y) <= EPSILON && Math.abs(z - v.z) <= EPSILON;
	}

	/** Reads the form written by toString, "(x, y, z)". */
	public Vector3f fromString(String s) {
		// Parentheses are dropped and the rest is split at commas. Fewer than three parts throw
		// ArrayIndexOutOfBoundsException, and text that is not a number throws
		// NumberFormatException. Example: "(1.0, 2.5, -3.0)" sets (1, 2.5, -3).
		String[] parts = s.replace("(", "").replace(")", "").split(",");
		return set(Float.parseFloat(parts[0].trim()), Float.parseFloat(parts[1].trim()), Float.parseFloat(parts[2].trim()));
	}

	@Override
	public String toString() {
		// Float's string form reads back exactly through Float.parseFloat.
		return "(" + x + ", " + y + ", " + z + ")";
	}
}
