package com.fentaria.scene;

import com.fentaria.vecmath.Vector3f;

import java.io.Serializable;

/**
 * Base class for representing an object's bounds through a spatial
 * transformation.
 *
 */
public abstract class Bounds implements Serializable {

    /**
     * Changing this breaks reading previously serialized instances.
     */
    private static final long serialVersionUID = 1L;
    
    /**
     * Infinite flag.
     */
    protected boolean infiniteBounds = false;
    /**
     * Min coords of bounds.
     */
    protected final Vector3f min = new Vector3f();
    /**
     * Max coords of bounds.
     */
    protected final Vector3f max = new Vector3f();
    /**
     * Center of bounds.
     */
    public final Vector3f center = new Vector3f();
    /**
     * Radius of bounds.
     */
    public float radius=0.0f;

    /**
     * Returns true if bounds are considered intentionally infinite.
     *
     * @return true if bounds are considered infinite
     */
    public boolean isInfiniteBounds() {
        return infiniteBounds;
    }

    /**
     * Set infinite bounds flag.
     *
     * @param infiniteBounds if true bounds are considered infinite, if false
     * bounds are not considered infinite
     */
    public void setInfiniteBounds(boolean infiniteBounds) {
        this.infiniteBounds = infiniteBounds;
    }

    /**
     * Get center of bounds.
     *
     * @return vector representing bounds center
     */
    public Vector3f getCenter() {
        // This returns the live vector, so changes to it move the bounds.
        return center;
    }

    /**
     * Get center of bounds.
     *
     * @param _center vector to copy bounds center into
     * @return vector representing bounds center
     */
    public Vector3f getCenter(Vector3f _center) {
        _center.set(center);
        return _center;
    }

    /**
     * Get minimum (extrema) vector of bounds.
     *
     * @return vector representing minimum (extrema) vector of bounds
     */
    public Vector3f getMin() {
        // This is the live vector, not a copy.
        return min;
    }

    /**
     * Get minimum (extrema) vector of bounds.
     *
     * @param _min vector to copy minimum (extrema) vector of bounds into
     */
    public void getMin(Vector3f _min) {
        _min.set(min);
    }

    /**
     * Get maximum (extrema) vector of bounds.
     *
     * @return vector representing maximum (extrema) vector of bounds
     */
    public Vector3f getMax() {
        // This is the live vector, not a copy.
        return max;
    }

    /**
     * Get maximum (extrema) vector of bounds.
     *
     * @param maxOut vector to copy maximum (extrema) vector of bounds into
     */
    public void getMax(Vector3f maxOut) {
        maxOut.x = max.x;
        maxOut.y = max.y;
        maxOut.z = max.z;
    }

    //-------------------------------------------------------------------------
    //  Abstract Methods
    //-------------------------------------------------------------------------
    /**
     * Combine the bounds attributes with another bounds, forming a larger
     * bounds which includes both extremas of the smaller bounds. How this works
     * is specific to each Bounds subclass.
     *
     * @param _bounds
     */
    public abstract void combine(Bounds _bounds);

    /**
     * Combine internal bounds attributes with other bounds data.
     *
     * @param _bounds
     */
    public abstract void combine(Bounds[] _bounds);

    /**
     * Combine internal bounds attributes with other bounds data (as if given
     * point is another bounds).
     *
     * @param _point
     */
    public abstract void combine(Vector3f _point);

    /**
     * Combine internal bounds attributes with other bounds data (as if given
     * points are an extremas of another bounds).
     *
     * @param _extremas
     */
    public abstract void combine(Vector3f[] _extremas);

    /**
     * Transform the bounds by the given matrix.
     *
     * @param _matrix
     */
    public abstract void transform(Matrix _matrix);

    /**
     * Set the attributes of this Bounds equal to another Bounds.
     *
     * @param _bounds
     */
    public abstract void set(Bounds _bounds);

    //-------------------------------------------------------------------------
    //  Collision
    //-------------------------------------------------------------------------
    /**
     * Check sphere collision to another sphere bound.
     *
     * @param check
     * @return true if the spheres overlap or either bounds is infinite
     */
    public boolean isSphereColliding(Bounds check) {
        // Infinite bounds collide with everything; center and radius are ignored.
        if (isInfiniteBounds() || check.isInfiniteBounds()) {
            return true;
        }
        
        // Squared values avoid a square root. The strict comparison means touching spheres do not
        // count. Example: centers 3 apart with radii 1 and 2 give 9 < 9, which is false.
        float distanceSqr = center.distanceSquared(check.center);
        float sumRadi = radius + check.radius;
        if(distanceSqr < (sumRadi*sumRadi)) {
            return true;
        }
        
        return false;
    }
}
