/*
 * Holds a collision leaf triangle by offsets into a shared float array instead of copies of its
 * corners, together with its face normal and an optional payload.
 */
package com.fentaria.collision;

import com.fentaria.vecmath.Vector3f;

/**
 * A triangle leaf (node type 1) of a collision octree. Its vertices are the three floats at each
 * vertex array offset in the coordFloatArray of the CollisionTriangleCache that holds it.
 */
public class CollisionTriangle extends CollisionNode {

    public int vertexArrayOffset0, vertexArrayOffset1, vertexArrayOffset2;
    /** Unit face normal, set by CollisionTriangleCache.makeNormal. */
    public Vector3f normal = new Vector3f();
    /** Data attached to the triangle, e.g. the TerrainPatch whose material a hit uses. */
    public Object userData = null;

    public CollisionTriangle() {
        type = 1;
    }
}
