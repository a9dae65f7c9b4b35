/*
 * A Bounds subclass in which every override (the combine overloads for bounds, bounds arrays,
 * points and point arrays, plus transform and set) throws UnsupportedOperationException. Any call
 * through these methods fails at once, and no state is kept beyond what Bounds itself holds.
 */
package com.fentaria.scene;

import com.fentaria.vecmath.Vector3f;

/**
 * Polytope bounds; none of the operations are implemented yet.
 */
public final class PolytopeBounds extends Bounds {
    private static final long serialVersionUID = 1L;

    @Override
    public void combine(Bounds boundsObject) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void combine(Bounds[] boundsObjects) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void combine(Vector3f point) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void combine(Vector3f[] points) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void transform(Matrix trans) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void set(Bounds boundsObject) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
