package com.fentaria.collision;

import com.fentaria.Cosmic;
import com.fentaria.jist3d.render.Shape;
import com.fentaria.scene.BoxBounds;
import com.fentaria.scene.Matrix;
import com.fentaria.scene.geometry.ShapeNode;
import com.fentaria.utils.Ray;
import com.fentaria.vecmath.Vector2f;
import com.fentaria.vecmath.Vector3f;

import java.util.List;

/**
 * Common collision utilities.
 * 
 * Utility functions should have as few side effects as possible.  
 * Any invalid parameter checking is not done since it would severely 
 * affect the performance of the collision methods.  
 * Null input parameters will cause a NullPointerException to be thrown.
 * However, other invalid input parameters will likely not be accounted 
 * for and the outcome is not predictable.
 * It is left up to the programmer to make sure the inputs are sane.
 */
public final class CollisionUtil {
    // local stat accumulators
	private static int deepestLevelStat = 0;
    private static int nodeCountStat = 0;
    private static int isInTriCountCallCount = 0;
    private static int getProjectedIntersectCallCount = 0;
    
    /**
     * These scratch vectors are shared by every call and have no locking. The methods using them
     * must not run on several threads at once, and no result may keep a reference to them.
     */
    private static final Vector3f edge1 = new Vector3f();
    private static final Vector3f toVec1 = new Vector3f();
    private static final Vector3f projPt = new Vector3f();
    private static final Vector3f dir = new Vector3f();
    private static final Vector3f u = new Vector3f();
    private static final Vector3f v = new Vector3f();
    private static final Vector3f w = new Vector3f();
    private static final Vector3f tmpVertTri0 = new Vector3f();
    private static final Vector3f tmpVertTri1 = new Vector3f();
    private static final Vector3f tmpVertTri2 = new Vector3f();
    private static final BoxBounds box = new BoxBounds();
    /**
     * This flag is fixed when the class loads. While it is false, the counters stay at zero and
     * dumpStats prints zeros.
     */
    private static final boolean stats = Cosmic.masterDebug;
    
    // STATS
    public static void resetStats() {
            isInTriCountCallCount = 0;
            getProjectedIntersectCallCount = 0;
            nodeCountStat = 0;
            deepestLevelStat = 0;
    }

    // STATS
    public static void dumpStats() {
        System.out.println("CollisionUtil: STATS: nodeCountStat " + nodeCountStat);
        System.out.println("CollisionUtil: STATS: deepestLevelStat " + deepestLevelStat);
        System.out.println("CollisionUtil: STATS: getProjectedIntersectCallCount " + getProjectedIntersectCallCount);
        System.out.println("CollisionUtil: STATS: isInTriCountCallCount " + isInTriCountCallCount);
    }
    
    // =================================================================================================================
    // 
    /**
     * Collect the collision group leaf nodes of type Triangle whose groups the input ray collides with.
     * 
     * @param ray
     * @param cg
     * @param collectedTris The List that is filled in with CollisionTriangle objects 
     */
    public static void collectPickingOcttreeLeafs(Ray ray, CollisionGroup cg, List collectedTris) {
            // The recursion starts at depth 0. The level only feeds the deepest-level statistic.
            collectPickingOcttreeLeafs(0, ray, cg, collectedTris);
    }

    /**
     * 
     * @param level
     * @param ray
     * @param cg
     * @param collectedTris
     */
    private static void collectPickingOcttreeLeafs(int level, Ray ray, CollisionGroup cg, List collectedTris) {
            if (stats) {
                    if (level > deepestLevelStat) deepestLevelStat = level;
                    nodeCountStat++;
            }
            // A group whose bounds the ray misses is skipped together with its whole subtree.
            // Child types other than 0 and 1 are ignored.
            if (isCollide(ray, cg)) {
                    int size = cg.childrenArray.length;
                    for (int i = 0; i < size; i++) {
                            CollisionNode node = cg.childrenArray[i];
                            if (node.type == 0) { // group
                                    collectPickingOcttreeLeafs(level+1, ray, (CollisionGroup)node , collectedTris);
                            } else if (node.type == 1) { // triangle
                            	if (stats) nodeCountStat++;
                                if (isCollide(ray, cg))
                                    collectedTris.add(node);
                            }
                    }
            }
    }

    // =================================================================================================================
    /**
     * Collect the collision group leaf nodes of type Triangle whose bounds the bounds of cNode collide with.
     * 
     * @param cNode
     * @param og
     * @param ll
     */
    public static void collectOctreeLeafs(CollisionNode cNode, CollisionGroup og, List<CollisionTriangle> ll) {
            // The traversal is depth-first in childrenArray order, so ll receives triangles in
            // that order. ll is appended to and never cleared.
            collectOcttreeLeafs(0, cNode, og, ll);
    }

    @SuppressWarnings("unused")
	private static void collectOcttreeLeafsOld(int level, CollisionNode cNode, CollisionGroup og, List<CollisionTriangle> ll) {
            // performance checking stats
            if (stats) {
                    if (level > deepestLevelStat)
                        deepestLevelStat = level;
                    nodeCountStat++;
            }
            
            if (cNode.minX <= og.maxX && cNode.minY <= og.maxY && cNode.minZ <= og.maxZ &&
                cNode.maxX >= og.minX && cNode.maxY >= og.minY && cNode.maxZ >= og.minZ) {
                    int size = og.childrenArray.length;
                    for (int i = 0; i < size; i++) {
                    CollisionNode node = og.childrenArray[i];
                            if (node.type == 0) { // group
                                    collectOcttreeLeafs(level+1, cNode, (CollisionGroup)node , ll);
                            } else if (node.type == 1) { // triangle
                                // performance checking stats
                                if (stats) nodeCountStat++;
                            
                                if (cNode.minX <= og.maxX && cNode.minY <= og.maxY && cNode.minZ <= og.maxZ &&
                                        cNode.maxX >= og.minX && cNode.maxY >= og.minY && cNode.maxZ >= og.minZ) {
                                    ll.add((CollisionTriangle)node);
                                }
                            }
                    }
            }
    }

    /**
     * Recursively collects every triangle whose bounds overlap the bounds of cNode.
     * 
     * @param level
     * @param cNode
     * @param og
     * @param ll
     */
    private static void collectOcttreeLeafs(int level, CollisionNode cNode, CollisionNode og, List<CollisionTriangle> ll) {
            // performance checking stats
            if (stats) {
                    if (level > deepestLevelStat) deepestLevelStat = level;
                    nodeCountStat++;
            }
            
            // Every node, a triangle included, must overlap cNode before it is used. The test is
            // inclusive, so touching boxes count.
            if (cNode.minX <= og.maxX && cNode.minY <= og.maxY && cNode.minZ <= og.maxZ &&
                cNode.maxX >= og.minX && cNode.maxY >= og.minY && cNode.maxZ >= og.minZ) {
                    if (og.type == 0) { // group
                    	CollisionGroup group = (CollisionGroup)og;
                            int size = group.childrenArray.length;
                            for (int i = 0; i < size; i++) {
                                    collectOcttreeLeafs(level+1, cNode, group.childrenArray[i] , ll);
                            }
                    } else if (og.type == 1) { // triangle
                        // performance checking stats
                        if (stats) nodeCountStat++;
                                                                ll.add((CollisionTriangle)og);
                    }
            }
    }
    
    // =================================================================================================================
            /**
             * Collides Sphere defined by sphereCenter and radius with CollisionTriangle ct.
             * Tests the triangle face, then its edges, then its vertices,
             * and computes how to nudge the sphere so that it does not go into the triangle.
             * 
             * @param coordFloatArray the vertex coordinates the triangle offsets refer to
             * @param ct
             * @param sphereCenter The Vector3f position of the sphere's center.
             * @param radius sphere radius
             * @param correction if the sphere collided with the triangle, the amount 
             * 			for the sphere to be moved so that it is not in the triangle
             * @param texCoord optionally, if the contact point is inside the triangle, its barycentric (s,t) coordinates
             * @param forceNegativeCollision if true, spheres far behind the triangle plane are still tested
             * @return 1 if a collision happened or 0 otherwise
             */
            public static int collideSphereToTriangleAndCorrection(float[] coordFloatArray, CollisionTriangle ct, 
                            Vector3f sphereCenter, float radius, Vector3f correction, 
                            Vector2f texCoord, boolean forceNegativeCollision) {
            	if (stats) getProjectedIntersectCallCount++;    // STATS
                    float distanceFromPoint = 0;
                    
                    // normal is taken as unit length. Otherwise both the plane distance and the
                    // projection below are scaled by its length.
                    Vector3f normal = ct.normal; 

                    int ctvertexArrayOffset0 = ct.vertexArrayOffset0;
                    int ctvertexArrayOffset1 = ct.vertexArrayOffset1;
                    int ctvertexArrayOffset2 = ct.vertexArrayOffset2;
                    // Vertex 0 is read first because the plane test is anchored at it. The other
                    // two vertices are read only after the plane rejection passes. Each offset
                    // indexes x, with y and z in the next two floats.
                    tmpVertTri0.x = coordFloatArray[ctvertexArrayOffset0];
                    tmpVertTri0.y = coordFloatArray[ctvertexArrayOffset0+1]; 
                    tmpVertTri0.z = coordFloatArray[ctvertexArrayOffset0+2];
                    
                    // get distance of sphere center to the triangle plane
                    if (coordFloatArray != null)
                            distanceFromPoint = (normal.x*sphereCenter.x + normal.y*sphereCenter.y + normal.z*sphereCenter.z) -
                                                                            (normal.x*tmpVertTri0.x +normal.y*tmpVertTri0.y + normal.z*tmpVertTri0.z);
                    
                    // if the center lies more than the radius behind the plane, then no collision unless forced
                    if (!forceNegativeCollision && radius > 0 && distanceFromPoint < -radius)
                            return 0;
                    
                    // if distanceFromPoint is greater than radius, then can't be any collision
                    if (distanceFromPoint > radius) {
                            // The comparison is strict, so a sphere exactly touching the plane
                            // from the front still reaches the triangle tests.
                            return 0;
                    } else {
                            // project the sphere center onto the triangle plane
                            dir.x = (normal.x*distanceFromPoint);
                            dir.y = (normal.y*distanceFromPoint);
                            dir.z = (normal.z*distanceFromPoint);
                            
                            // Center minus distance times normal lands on the plane. Example:
                            // center (0,0,2.5), normal (0,0,1) and distance 0.5 give (0,0,2).
                            correction.x = sphereCenter.x - dir.x;
                            correction.y = sphereCenter.y - dir.y;
                            correction.z = sphereCenter.z - dir.z;

                            // get triangle's verts from geometry
                            tmpVertTri1.x = coordFloatArray[ctvertexArrayOffset1];
                            tmpVertTri1.y = coordFloatArray[ctvertexArrayOffset1+1];
                            tmpVertTri1.z = coordFloatArray[ctvertexArrayOffset1+2];
                            tmpVertTri2.x = coordFloatArray[ctvertexArrayOffset2]; 
                            tmpVertTri2.y = coordFloatArray[ctvertexArrayOffset2+1];
                            tmpVertTri2.z = coordFloatArray[ctvertexArrayOffset2+2];

                            // if the projected point is inside the triangle, then move sphere out along the normal
                            int type = isInTri(tmpVertTri0, tmpVertTri1, tmpVertTri2, correction, texCoord);
                            if (type == 1) { // intersected
                                    // This pushes the sphere along the normal until it just
                                    // touches the plane on the normal side. Example: radius 1 and
                                    // distanceFromPoint 0.4 give fixMag 0.6. A center 0.5 behind
                                    // the plane (distance -0.5) gives 1.5.
                                    float fixMag = radius - distanceFromPoint;
                                    correction.x = normal.x * fixMag;
                                    correction.y = normal.y * fixMag;
                                    correction.z = normal.z * fixMag;
                                    return 1;
                            } else {
                                    // if not inside triangle, check the edges first
                                    for (int i = 0; i < 3; i++) {
                                            // Edges are tried in the order 0-1, 1-2, 2-0, and the
                                            // first one within the radius returns. The edge test
                                            // measures from the sphere center itself, not from the
                                            // projected point.
                                            Vector3f localVert1 = null, localVert2 = null; 
                                            if (i==0) {
                                                    localVert1 = tmpVertTri0;
                                                    localVert2 = tmpVertTri1;
                                            } else if (i==1) {
                                                    localVert1 = tmpVertTri1;
                                                    localVert2 = tmpVertTri2;
                                            } else if (i==2) {
                                                    localVert1 = tmpVertTri2;
                                                    localVert2 = tmpVertTri0;
                                            }
                                            edge1.x = localVert2.x - localVert1.x;     // v1
                                            edge1.y = localVert2.y - localVert1.y;
                                            edge1.z = localVert2.z - localVert1.z;
                                            
                                            float edgeMag = (edge1.x * edge1.x + edge1.y * edge1.y + edge1.z * edge1.z);
                                            // v2
                                            toVec1.x = sphereCenter.x - localVert1.x;
                                            toVec1.y = sphereCenter.y - localVert1.y;
                                            toVec1.z = sphereCenter.z - localVert1.z;
                                            
                                            // p = v1 * dot(v1, v2) / mag2(v1)
                                            float thisDotEdge1 = edge1.x * toVec1.x + edge1.y * toVec1.y + edge1.z * toVec1.z;
                                            float dotDivEdgeMag = (thisDotEdge1) / edgeMag;
                                            // The range is strictly inside (0,1), so the nearest
                                            // point lies between the endpoints; at or past an
                                            // endpoint, the vertex tests below decide. Example:
                                            // edge (0,0,0)-(2,0,0) and center (0.5,1,0) give 1/4 =
                                            // 0.25.
                                            if (dotDivEdgeMag > 0 && dotDivEdgeMag < 1) {
                                                    edge1.x *= dotDivEdgeMag;
                                                    edge1.y *= dotDivEdgeMag;
                                                    edge1.z *= dotDivEdgeMag;
                                                    
                                                    // p+ v1    is now a vec to the nearest point
                                                    projPt.x = localVert1.x + edge1.x;
                                                    projPt.y = localVert1.y + edge1.y;
                                                    projPt.z = localVert1.z + edge1.z;
                                                    
                                                    // dist from sphere center 
                                                    // if (d > r) no collision
                                                    toVec1.x = sphereCenter.x - projPt.x;
                                                    toVec1.y = sphereCenter.y - projPt.y;
                                                    toVec1.z = sphereCenter.z - projPt.z;
                                                    
                                                    float magSquared = toVec1.x * toVec1.x + toVec1.y  * toVec1.y + toVec1.z * toVec1.z;
                                                    if (magSquared <= radius * radius) {
                                                            // The correction points from the nearest edge point
                                                            // toward the center, with length radius - distance.
                                                            // Example: radius 1 and distance 0.25 push the
                                                            // sphere 0.75 away from the edge.
                                                            float mag = (float)Math.sqrt(magSquared);
                                                            toVec1.scale(1f/mag);
                                                            toVec1.scale(radius-mag);
                                                            correction.x = toVec1.x;
                                                            correction.y = toVec1.y;
                                                            correction.z = toVec1.z;
                                                            return 1;
                                                    }   
                                            }
                                    }
                                    // none of the edge cases are true, so must be vertex case
                                    // not in triangle, but still maybe have collision at a vertex
                                    toVec1.x = sphereCenter.x - tmpVertTri0.x;
                                    toVec1.y = sphereCenter.y - tmpVertTri0.y;
                                    toVec1.z = sphereCenter.z - tmpVertTri0.z;
                                    float magSquared = (toVec1.x * toVec1.x + toVec1.y * toVec1.y + toVec1.z * toVec1.z);
                                    if (magSquared <= radius * radius) {
                                    	float mag = (float)Math.sqrt(magSquared);
                                        toVec1.scale(1f/mag);
                                        toVec1.scale(radius-mag);
                                        correction.set(toVec1);
                                            return 1;
                                    }   

                                    // second triangle vertex
                                    toVec1.x = sphereCenter.x - tmpVertTri1.x;
                                    toVec1.y = sphereCenter.y - tmpVertTri1.y;
                                    toVec1.z = sphereCenter.z - tmpVertTri1.z;
                                    float magSquared1 = (toVec1.x * toVec1.x + toVec1.y * toVec1.y + toVec1.z * toVec1.z);
                                    if (magSquared1 <= radius * radius) {
                                    	float mag = (float)Math.sqrt(magSquared1);
                                        toVec1.scale(1f/mag);
                                        toVec1.scale(radius-mag);
                                        correction.set(toVec1);
                                            return 1;
                                    }   

                                    // third triangle vertex
                                    toVec1.x = sphereCenter.x - tmpVertTri2.x;
                                    toVec1.y = sphereCenter.y - tmpVertTri2.y;
                                    toVec1.z = sphereCenter.z - tmpVertTri2.z;
                                    float magSquared2 = (toVec1.x * toVec1.x + toVec1.y * toVec1.y + toVec1.z * toVec1.z);
                                    if (magSquared2 <= radius * radius) {
                                    	float mag = (float)Math.sqrt(magSquared2);
                                        toVec1.scale(1f/mag);
                                        toVec1.scale(radius-mag);
                                        correction.set(toVec1);
                                            return 1;
                                    } 
                            }
                            // else no collision
                            return 0; 
                    }
            }

            /**
             * Checks if the point, assumed to lie in the triangle's plane, is inside the triangle
             * using barycentric coordinates.
             * Includes option for a texture coordinate calculation if desired result.
             * 
             * @param vert0
             * @param vert1
             * @param vert2
             * @param point
             * @param texCoord The barycentric (s,t) coordinates of the point if not null and the point is inside
             * @return 1 if the point is inside the triangle or 0 if not.
             */
    public static int isInTri(Vector3f vert0, Vector3f vert1, Vector3f vert2, Vector3f point, Vector2f texCoord) {
            if (stats) isInTriCountCallCount++;    // STATS
            // This writes the shared static u, v and w, so no caller may hold values in them
            // across this call.
            u.x = vert1.x - vert0.x;        // u = triangle edge
            u.y = vert1.y - vert0.y;
            u.z = vert1.z - vert0.z;
            v.x = vert2.x - vert0.x;        // v = triangle edge
            v.y = vert2.y - vert0.y;
            v.z = vert2.z - vert0.z;
            float uu = u.x*u.x + u.y*u.y + u.z*u.z;
            float uv = u.x*v.x + u.y*v.y + u.z*v.z;
            float vv = v.x*v.x + v.y*v.y + v.z*v.z;
            
            // Only dot products with u and v are used. A point off the plane is therefore judged
            // by its perpendicular projection onto the plane.
            w.x = point.x - vert0.x;
            w.y = point.y - vert0.y;
            w.z = point.z - vert0.z;
            float wu = w.x*u.x + w.y*u.y + w.z*u.z;
            float wv = w.x*v.x + w.y*v.y + w.z*v.z;
            
            // In exact arithmetic D = uv² - uu·vv is never positive (Cauchy-Schwarz). It is
            // negative for any triangle whose edges u and v are not parallel.
            float D = uv * uv - uu * vv;
            
            // get and test parametric coords (1/D is computed here so the division only has to be done once)
            // includes texture coordinate calc if desired
            float inverseD = 1.0f / D;
            // s weights vert1 and t weights vert2, so point = vert0 + s·u + t·v. Example: vert0
            // (0,0,0), vert1 (1,0,0), vert2 (0,1,0) and point (0.25,0.5,0) give uu = vv = 1, uv =
            // 0, wu = 0.25, wv = 0.5 and D = -1. That yields s = 0.25 and t = 0.5, with s + t =
            // 0.75, so the point is inside.
            float s = (uv * wv - vv * wu) * inverseD;
            // The bounds are inclusive, so a point on an edge or a vertex counts as inside.
            if (s < 0.0f || s > 1.0f)        // s is out of bounds
                    return 0;
            float t = (uv * wu - uu * wv) * inverseD;
            if (t < 0.0f || (s + t) > 1.0f)  // t is out of bounds
                    return 0;
            
            // set the texture coordinate if desired
            if (texCoord != null) {
                    texCoord.x = s;
                    texCoord.y = t;
            }
            
            return 1;
    }

    private static Vector2f u2d = new Vector2f();
    private static Vector2f v2d = new Vector2f();
    private static Vector2f w2d = new Vector2f();

    /**
     * Same test as isInTri() but for 2D points.
     * 
     * @param vert0
     * @param vert1
     * @param vert2
     * @param point
     * @param texCoord
     * @return 1 if the point is inside the triangle or 0 if not
     */
    public static int getBarycentricCoords(Vector2f vert0, Vector2f vert1, Vector2f vert2, Vector2f point, Vector2f texCoord) {
            // This uses the static u2d, v2d and w2d, which it shares with
            // getBarycentricCoordsFromEdges. It follows the same inclusive bounds and texCoord
            // rule as isInTri.
            u2d.set(vert1); u2d.sub(vert0); // u = triangle edge
            v2d.set(vert2); v2d.sub(vert0); // v = triangle edge
            
            float uu = u2d.dot(u2d);
            float uv = u2d.dot(v2d);
            float vv = v2d.dot(v2d);
            
            w2d.set(point); w2d.sub(vert0); // w = point to triangle edge
            float wu = w2d.dot(u2d);
            float wv = w2d.dot(v2d);
            float D = (uv * uv - uu * vv);
            
            // get and test parametric coords (1/D is computed here so the division only has to be done once)
            // includes texture coordinate calc if desired
            float inverseD = 1.0f / D;
            float s = (uv * wv - vv * wu) * inverseD;
            if (s < 0.0 || s > 1.0)        // s is out of bounds
                    return 0;
            float t = (uv * wu - uu * wv) * inverseD;
            if (t < 0.0 || (s + t) > 1.0)  // t is out of bounds
                    return 0;
            
            // set the texture coordinate if desired
            if (texCoord != null) {
                    texCoord.x = s;
                    texCoord.y = t;
            }
            
            return 1;
    }
    
    /**
     * this version takes the triangle edges passed in rather than the verts, so it doesn't have to compute the differences
     * 
     * @param vert0
     * @param u2d first triangle edge, from vert0 to vert1
     * @param v2d second triangle edge, from vert0 to vert2
     * @param point
     * @param texCoord
     * @return 1 if the point is inside the triangle or 0 if not
     */
    public static int getBarycentricCoordsFromEdges(Vector2f vert0, Vector2f u2d, Vector2f v2d, Vector2f point, Vector2f texCoord) {
    	// The parameters u2d and v2d hide the static fields of the same name, so only the static
    	// w2d is written. Callers pass u = vert1 - vert0 and v = vert2 - vert0, which saves the
    	// subtractions when one triangle is tested against many points.
    	final float u2dx = u2d.x;
    	final float u2dy = u2d.y;
    	final float v2dx = v2d.x;
    	final float v2dy = v2d.y;
            
            // calc dot() directly without vec call overhead
            float uu = u2dx * u2dx + u2dy * u2dy;
            float uv = u2dx * v2dx + u2dy * v2dy;
            float vv = v2dx * v2dx + v2dy * v2dy;
            
            w2d.x = point.x - vert0.x; 
            w2d.y = point.y - vert0.y;
            float wu = w2d.x * u2dx + w2d.y * u2dy;
            float wv = w2d.x * v2dx + w2d.y * v2dy;
            float D = (uv * uv - uu * vv);
            
            // get and test parametric coords (1/D is computed here so the division only has to be done once)
            // includes texture coordinate calc if desired
            float inverseD = 1.0f / D;
            float s = (uv * wv - vv * wu) * inverseD;
            if (s < 0.0 || s > 1.0)        // s is out of bounds
                    return 0;
            float t = (uv * wu - uu * wv) * inverseD;
            if (t < 0.0 || (s + t) > 1.0)  // t is out of bounds
                    return 0;
            
            // set the texture coordinate if desired
            if (texCoord != null) {
                    texCoord.x = s;
                    texCoord.y = t;
            }
            
            return 1;
    }
    
    // =================================================================================================================
    // Convert Shape to CollisionTriangle
    
    /**
     * Get the collision cache for the meshNode and add it to the List of CollisionTriangleCache objects ctList.
     * 
     * @param meshNode
     * @param ctList
     */
    public static void getCollisionCache(ShapeNode meshNode, List<CollisionTriangleCache> ctList) {
    	// get obj from node
        CollisionTriangleCache triCache = (CollisionTriangleCache)meshNode.getCollisionCache();
        // The cache is built once per node and stored on it. Later calls reuse it and only refresh
        // the transforms below.
        if (triCache == null) {
        	// convert the shape to a triCache obj - but no transform
            Shape triMesh = meshNode.getShape();  // get the triMesh from the node
            triCache = new CollisionTriangleCache(triMesh);
            meshNode.setCollisionCache(triCache); // store cache on the node
        }
        // get transform for the node
        Matrix transform = meshNode.getTransform().getWorldMatrix();
        triCache.transform.set(transform);
        triCache.transformInverse.set(transform);
        triCache.transformInverse.invert();
        
        ctList.add(triCache);
    }

    
    // =================================================================================================================
    /**
     * Is the first axis aligned box touching or inside the second.
     * 
     * @param min1
     * @param max1
     * @param min2
     * @param max2
     * @return true if the boxes overlap
     */
    public static boolean isCollide(Vector3f min1, Vector3f max1, Vector3f min2, Vector3f max2) {
            // The comparisons are inclusive, so boxes sharing only a face, an edge or a corner
            // collide. Example: [0,1] and [1,2] on every axis collide.
            return (min1.x <= max2.x && min1.y <= max2.y && min1.z <= max2.z &&
                                    max1.x >= min2.x && max1.y >= min2.y && max1.z >= min2.z);
    }
    
    /**
     * Are the 2 passed-in boxes touching or interpenetrating 
     * 
     * @param min1x
     * @param min1y
     * @param min1z
     * @param max1x
     * @param max1y
     * @param max1z
     * @param min2x
     * @param min2y
     * @param min2z
     * @param max2x
     * @param max2y
     * @param max2z
     * @return true if the boxes overlap
     */
    public static boolean isCollide(float min1x, float min1y, float min1z, float max1x, float max1y, float max1z,
                                                            float min2x, float min2y, float min2z, float max2x, float max2y, float max2z) {
            return (min1x <= max2x && min1y <= max2y && min1z <= max2z &&
                                    max1x >= min2x && max1y >= min2y && max1z >= min2z);
    }
    
    /**
     * Is the bounding box of the first node touching or inside the second.
     * 
     * @param cn1
     * @param cn2
     * @return true if the bounds overlap
     */
    public static boolean isCollide(CollisionNode cn1, CollisionNode cn2) {
            return (cn1.minX <= cn2.maxX && cn1.minY <= cn2.maxY && cn1.minZ <= cn2.maxZ &&
                                    cn1.maxX >= cn2.minX && cn1.maxY >= cn2.minY && cn1.maxZ >= cn2.minZ);
    }
    
    /**
     * 
     * @param x
     * @param y
     * @param z
     * @param radius1
     * @param xx
     * @param yy
     * @param zz
     * @param radius2
     * @return -1 if no collision or the squared distance between the centers if should do precise hit test 
     */
    public static float aabbThenDistanceSquaredTest(float x, float y, float z, float radius1,
                                                	float xx, float yy, float zz, float radius2) {
        // The comparisons are strict, unlike isCollide, so boxes that only touch are rejected.
        // Each sphere is boxed as its center ± radius.
        if (x - radius1 < xx + radius2 && z - radius1 < zz + radius2 &&
            x + radius1 > xx - radius2 && z + radius1 > zz - radius2 &&
	        y + radius1 > yy - radius2 && y - radius1 < yy + radius2) {
    		// The squared distance avoids a square root, and -1 can mean "no hit" because a
    		// squared distance is never negative. Example: centers (0,0,0) and (1,1,0) with radii
    		// 1 and 1 give 2 < 4, so 2 is returned. At (1.5,1.5,0) the squared distance is 4.5 >=
    		// 4, so -1 is returned.
    		final float r = radius1 + radius2;
            x -= xx;
            y -= yy;
            z -= zz;
            float distance = x * x + y * y + z * z;
            if (distance < r * r)
            	return distance;
            else
            	return -1;
        }
    
        return -1;
    }

    /**
     * Does the ray intersect the bounding box of the collision group.
     * 
     * @param ray
     * @param cg
     * @return true if the ray hits the group's bounds
     */
    public static boolean isCollide(Ray ray, CollisionGroup cg) {
    	// This reuses the single static box, so concurrent ray tests would overwrite each other's
    	// bounds.
    	box.set(cg.minX, cg.minY, cg.minZ, cg.maxX, cg.maxY, cg.maxZ);
    	return box.intersect(ray.getOrigin(), ray.getDirection(), null);
    }
}
