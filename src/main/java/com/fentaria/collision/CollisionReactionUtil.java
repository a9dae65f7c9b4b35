package com.fentaria.collision;

import com.fentaria.utils.Ray;

import java.util.List;

/**
 * A collection of common utilities used for collision reactions. Helps ensure
 * that a collision is a collision... not always easy. Put all the dark magic
 * here so the collision handlers can be simple.
 *
 *
 */
public final class CollisionReactionUtil {

    /**
     * Single ray to triangle collision check.
     * @param hitlist
     * @param ray
     * @param pth
     */
    public static boolean rayToTriangles(List hitlist, Ray ray, PickingTriangleHandler pth) {

        boolean collided = false;
        // Reset here so that an empty hit list reports no collision.
        pth.setCollided(false);
        int listSize = hitlist.size();
        int listCount = 0;
        CollisionGroup cg = null;
        CollisionTriangleCache ctc = null;

        for (listCount = 0; listCount < listSize; listCount++) {
            ctc = (CollisionTriangleCache) hitlist.get(listCount);
            cg = ctc.collisionGroup;

            // Moves the ray into each cache's local space using its inverse transform before the
            // octree walk.
            pth.setRay(ray, ctc.transformInverse);

             List<CollisionTriangle> leafs = pth.getOctreeLeafScratch();
             // The scratch list is shared, so it is cleared to drop leaves left from the previous
             // cache.
             leafs.clear();
             CollisionUtil.collectPickingOcttreeLeafs(pth.getRay(), cg, leafs);

              // Overwritten on each pass, so the returned value reflects the last cache processed.
              collided = pth.processTriangle(ctc, leafs);

        }

        return collided;
    }
}
