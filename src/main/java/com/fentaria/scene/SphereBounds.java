/*
 * Keeps a bounding sphere in the center and radius inherited from Bounds, and mirrors it as the
 * axis-aligned box min/max, which every setter and combine refreshes through updateMinAndMax.
 * Combining grows the sphere one input at a time to the smallest sphere enclosing the current
 * sphere and that input, so a whole list is enclosed but not always minimally. transform carries
 * the sphere through a matrix, and the collision helpers compare squared distances.
 */
package com.fentaria.scene;

import com.fentaria.collision.CollisionUtil;
import com.fentaria.vecmath.Vector3f;

import java.util.List;

/**
 * Sphere bounds: center and radius, with min and max kept as the box center +- radius.
 */
public class SphereBounds extends Bounds {
    private static final long serialVersionUID = 1L;

    public SphereBounds() {
    }

    public SphereBounds(Vector3f _center, float _radius) {
        set(_center, _radius);
    }

    /**
     * Writes center directly; setRadius then fills min and max for both values.
     */
    public SphereBounds(float x, float y, float z, float _radius) {
        center.set(x, y, z);
        setRadius(_radius);
    }

    public SphereBounds(SphereBounds other) {
        set(other);
    }

    public void set(Vector3f _center, float _radius) {
        center.set(_center);
        setRadius(_radius);
    }

    /**
     * Sets the sphere enclosing the box from _min to _max.
     */
    public void set(Vector3f _min, Vector3f _max) {
        // Example: min (0,0,0) and max (2,2,2) give center (1,1,1) and radius sqrt(12)/2 ≈ 1.73,
        // the half diagonal, so the box corners lie on the sphere.
        center.set(_min).add(_max).scale(0.5f);
        setRadius(_min.distance(_max) * 0.5f);
    }

    /**
     * Takes the center and radius of the other bounds.
     */
    @Override
    public void set(Bounds _bounds) {
        set(_bounds.center, _bounds.radius);
    }

    public void setCenter(Vector3f _center) {
        center.set(_center);
        updateMinAndMax();
    }

    public void setCenter(float x, float y, float z) {
        center.set(x, y, z);
        updateMinAndMax();
    }

    public void setRadius(float _radius) {
        radius = _radius;
        updateMinAndMax();
    }

    /**
     * Refreshes min and max from center and radius; needed after center or radius are written
     * directly.
     */
    public void updateMinAndMax() {
        min.set(center.x - radius, center.y - radius, center.z - radius);
        max.set(center.x + radius, center.y + radius, center.z + radius);
    }

    /**
     * Grows this sphere to the smallest sphere enclosing it and the sphere of the other bounds.
     */
    @Override
    public void combine(Bounds _bounds) {
        combine(_bounds.center, _bounds.radius);
    }

    @Override
    public void combine(Bounds[] _bounds) {
        for (int i = 0; i < _bounds.length; i++) {
            combine(_bounds[i]);
        }
    }

    /**
     * Children that the updater skips (render stopped) have no bounds yet: null entries are passed over.
     */
    public void combine(List<SphereBounds> _bounds) {
        for (int i = 0; i < _bounds.size(); i++) {
            if (_bounds.get(i) != null) {
                combine(_bounds.get(i));
            }
        }
    }

    @Override
    public void combine(Vector3f _point) {
        // A point is treated as a sphere of radius zero.
        combine(_point, 0f);
    }

    @Override
    public void combine(Vector3f[] _extremas) {
        for (int i = 0; i < _extremas.length; i++) {
            combine(_extremas[i]);
        }
    }

    private void combine(Vector3f otherCenter, float otherRadius) {
        float dist = center.distance(otherCenter);
        // If the other sphere already lies inside this one (dist + otherRadius <= radius), nothing
        // changes; if this sphere lies inside the other, the other is copied; otherwise the result
        // spans both far sides.
        if (dist + otherRadius > radius) {
            if (dist + radius <= otherRadius) {
                // the other sphere holds this one
                center.set(otherCenter);
                radius = otherRadius;
            } else {
                // the new sphere touches both far sides, its center lies on the line of centers
                float newRadius = (dist + radius + otherRadius) * 0.5f;
                // The else branch is reached only with dist > 0, because zero distance always
                // falls into one of the two containment cases. Example: centers 0 and 4 on x, both
                // radii 1, give newRadius (4+1+1)/2 = 3 and t = (3-1)/4 = 0.5, so the new center
                // is 2, covering -1 to 5.
                float t = (newRadius - radius) / dist;
                center.set(center.x + (otherCenter.x - center.x) * t, center.y + (otherCenter.y - center.y) * t,
                        center.z + (otherCenter.z - center.z) * t);
                radius = newRadius;
            }
        }
        // Runs in every case, so min and max match center and radius even when the sphere did not
        // grow.
        updateMinAndMax();
    }

    /**
     * Moves the center by the matrix and scales the radius by its longest axis.
     */
    @Override
    public void transform(Matrix _matrix) {
        // transformPoint writes into center in place. The radius is scaled by the longest local
        // axis, so a nonuniform scale still encloses the result; axis lengths 1, 2 and 0.5 double
        // it. The one axis vector is reused, but each length is read before the next getLocal call
        // overwrites it.
        _matrix.transformPoint(center);
        Vector3f axis = new Vector3f();
        float scale = Math.max(_matrix.getLocalX(axis).length(),
                Math.max(_matrix.getLocalY(axis).length(), _matrix.getLocalZ(axis).length()));
        setRadius(radius * scale);
    }

    /**
     * Strict overlap test: touching spheres do not collide.
     */
    public boolean isColliding(SphereBounds other) {
        // Squared values avoid a square root.
        float r = radius + other.radius;
        return center.distanceSquared(other.center) < r * r;
    }

    /**
     * Overlap test that also fills projection with the vector that moves other out of this
     * sphere: from this center towards other's, as long as the overlap. Coinciding centers give a
     * zero vector.
     */
    public boolean isColliding(SphereBounds other, Vector3f projection) {
        if (!isColliding(other)) {
            return false;
        }
        // Example: radii 2 and 1 with centers 0 and 2 on x give (2,0,0) scaled by (3-2)/2, so
        // projection is (1,0,0).
        projection.sub(other.center, center);
        float dist = projection.length();
        projection.scale(dist > 0f ? (radius + other.radius - dist) / dist : 0f);
        return true;
    }

    /**
     * Tests the segment from p1 to p2 against this sphere; closestPoint gets the point of the
     * segment nearest to the center. Touching does not count.
     */
    public boolean isCollidingWithLineSegmentCollision(Vector3f p1, Vector3f p2, Vector3f closestPoint) {
        float dx = p2.x - p1.x, dy = p2.y - p1.y, dz = p2.z - p1.z;
        float lenSq = dx * dx + dy * dy + dz * dz;
        // t is the center's projection along the segment as a fraction of its length, clamped to
        // 0..1 so the point stays on the segment; a zero-length segment uses p1. Example: p1
        // (0,0,0), p2 (4,0,0) and center (1,3,0) give t = 4/16 = 0.25, closest point (1,0,0) and
        // distance 3.
        float t = lenSq > 0f ? ((center.x - p1.x) * dx + (center.y - p1.y) * dy + (center.z - p1.z) * dz) / lenSq : 0f;
        t = Math.max(0f, Math.min(1f, t));
        closestPoint.set(p1.x + dx * t, p1.y + dy * t, p1.z + dz * t);
        return closestPoint.distanceSquared(center) < radius * radius;
    }

    /**
     * @return the squared center distance when the spheres overlap, else -1
     * @see CollisionUtil#aabbThenDistanceSquaredTest
     */
    public float aabbThenDistanceSquaredTest(SphereBounds other) {
        return CollisionUtil.aabbThenDistanceSquaredTest(center.x, center.y, center.z, radius,
                other.center.x, other.center.y, other.center.z, other.radius);
    }

    /**
     * Same center and radius.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof SphereBounds)) {
            return false;
        }
        SphereBounds other = (SphereBounds) obj;
        // Exact float comparison, so bounds that differ only by rounding are unequal.
        return radius == other.radius && center.x == other.center.x && center.y == other.center.y
                && center.z == other.center.z;
    }

    @Override
    public int hashCode() {
        // Bounds with equal radius and the same sum of center coordinates share a hash.
        return Float.floatToIntBits(radius) * 31 + Float.floatToIntBits(center.x + center.y + center.z);
    }
}
