/*
 * Sorting a list of these puts the smallest distance first; Float.compare orders NaN after every
 * number and -0.0 before 0.0.
 */
package com.fentaria.cosmic.terrain;

import com.fentaria.vecmath.Vector2i;

/**
 * A grid point and its distance to something; the natural order is nearest first.
 */
public class DistancePoint implements Comparable<DistancePoint> {

    public Vector2i point = new Vector2i();
    public float distance;

    @Override
    public int compareTo(DistancePoint other) {
        return Float.compare(distance, other.distance);
    }
}
