/*
 * Keeps min, max and the derived sphere in step by routing every change through set with six
 * floats, which recomputes center and radius. combine grows the box point by point. transform
 * rebuilds the box from its transformed corners. Both intersect methods test against the box
 * itself, not the sphere.
 */
package com.fentaria.scene;

import com.fentaria.vecmath.Vector3f;

/**
 * Axis aligned box bounds from min to max; center and radius hold the sphere around the box
 * (radius is half the diagonal), so the sphere tests of Bounds work on boxes too.
 */
public class BoxBounds extends Bounds {
    private static final long serialVersionUID = 1L;

    public BoxBounds() {
    }

    public BoxBounds(Vector3f _min, Vector3f _max) {
        set(_min.x, _min.y, _min.z, _max.x, _max.y, _max.z);
    }

    public void set(float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
        min.set(minX, minY, minZ);
        max.set(maxX, maxY, maxZ);
        center.set(min).add(max).scale(0.5f);
        // For min (0,0,0) and max (2,2,1), the center is (1,1,0.5) and the radius is half of 3,
        // which is 1.5.
        radius = min.distance(max) * 0.5f;
    }

    @Override
    public void set(Bounds _bounds) {
        set(_bounds.min.x, _bounds.min.y, _bounds.min.z, _bounds.max.x, _bounds.max.y, _bounds.max.z);
    }

    /**
     * Grows the box to hold the box (min and max) of the other bounds.
     */
    @Override
    public void combine(Bounds _bounds) {
        // Two opposite corners are enough, because the box around them is the whole other box.
        combine(_bounds.min);
        combine(_bounds.max);
    }

    @Override
    public void combine(Bounds[] _bounds) {
        for (int i = 0; i < _bounds.length; i++) {
            combine(_bounds[i]);
        }
    }

    @Override
    public void combine(Vector3f _point) {
        set(Math.min(min.x, _point.x), Math.min(min.y, _point.y), Math.min(min.z, _point.z),
                Math.max(max.x, _point.x), Math.max(max.y, _point.y), Math.max(max.z, _point.z));
    }

    @Override
    public void combine(Vector3f[] _extremas) {
        for (int i = 0; i < _extremas.length; i++) {
            combine(_extremas[i]);
        }
    }

    /**
     * Replaces the box with the axis aligned box around its eight transformed corners.
     */
    @Override
    public void transform(Matrix _matrix) {
        // Copies are taken because set and combine overwrite min and max during the loop.
        Vector3f lo = new Vector3f(min), hi = new Vector3f(max), corner = new Vector3f();
        for (int i = 0; i < 8; i++) {
            // Bits 0, 1 and 2 of i pick low or high x, y and z, covering all eight corners: i = 5
            // gives (hi.x, lo.y, hi.z).
            corner.set((i & 1) == 0 ? lo.x : hi.x, (i & 2) == 0 ? lo.y : hi.y, (i & 4) == 0 ? lo.z : hi.z);
            _matrix.transformPoint(corner);
            // The first corner resets the box, so none of the old extent carries into the new one.
            if (i == 0) {
                set(corner.x, corner.y, corner.z, corner.x, corner.y, corner.z);
            } else {
                combine(corner);
            }
        }
    }

    /**
     * @return true if the point lies inside the box or on its faces
     */
    public boolean intersect(Vector3f point) {
        return point.x >= min.x && point.x <= max.x && point.y >= min.y && point.y <= max.y
                && point.z >= min.z && point.z <= max.z;
    }

    /**
     * Ray test (slab method) for the ray from origin along direction, which need not be unit
     * length; a ray starting inside the box hits.
     *
     * @param hitPoint receives the nearest point of the ray in the box when not null
     * @return true if the ray hits the box
     */
    public boolean intersect(Vector3f origin, Vector3f direction, Vector3f hitPoint) {
        float[] o = {origin.x, origin.y, origin.z}, d = {direction.x, direction.y, direction.z};
        float[] lo = {min.x, min.y, min.z}, hi = {max.x, max.y, max.z};
        float tNear = 0f, tFar = Float.POSITIVE_INFINITY;
        for (int i = 0; i < 3; i++) {
            // A ray parallel to a slab misses unless its origin lies between that slab's planes.
            if (d[i] == 0f) {
                if (o[i] < lo[i] || o[i] > hi[i]) {
                    return false;
                }
            } else {
                float t1 = (lo[i] - o[i]) / d[i], t2 = (hi[i] - o[i]) / d[i];
                // tNear starts at 0, so parts of the ray behind the origin never count; origin x
                // 0, direction x 2 and slab 4..6 give t from 2 to 3.
                tNear = Math.max(tNear, Math.min(t1, t2));
                tFar = Math.min(tFar, Math.max(t1, t2));
                if (tNear > tFar) {
                    return false;
                }
            }
        }
        if (hitPoint != null) {
            // tNear stays 0 for a ray starting inside, so the hit point is then the origin itself.
            hitPoint.set(direction).scale(tNear).add(origin);
        }
        return true;
    }
}
