/*
 * Axis-aligned box stored as six min/max floats, plus a type tag and a parent link that
 * CollisionGroup.addChild sets. setExtents builds a cube around a point, setBounds copies another
 * box and combineBounds widens to the union.
 */
package com.fentaria.collision;

import com.fentaria.vecmath.Vector3f;

public class CollisionNode {

    public CollisionGroup parent = null;
    public int type = 0;
    public float minX, minY, minZ;
    public float maxX, maxY, maxZ;

    /**
     * Example: pos (1,2,3) with radius 0.5 gives min (0.5,1.5,2.5) and max (1.5,2.5,3.5).
     */
    public void setExtents(Vector3f pos, float radius) {
        minX = pos.x - radius;
        minY = pos.y - radius;
        minZ = pos.z - radius;
        maxX = pos.x + radius;
        maxY = pos.y + radius;
        maxZ = pos.z + radius;
    }

    public void setBounds(CollisionNode cn) {
        minX = cn.minX;
        minY = cn.minY;
        minZ = cn.minZ;

        maxX = cn.maxX;
        maxY = cn.maxY;
        maxZ = cn.maxZ;
    }

    /**
     * Only ever grows the box: an x range of [0,2] combined with [1,5] becomes [0,5].
     */
    public void combineBounds(CollisionNode cn) {
        if (cn.minX < minX) {
            minX = cn.minX;
        }
        if (cn.minY < minY) {
            minY = cn.minY;
        }
        if (cn.minZ < minZ) {
            minZ = cn.minZ;
        }

        if (cn.maxX > maxX) {
            maxX = cn.maxX;
        }
        if (cn.maxY > maxY) {
            maxY = cn.maxY;
        }
        if (cn.maxZ > maxZ) {
            maxZ = cn.maxZ;
        }
    }
}
