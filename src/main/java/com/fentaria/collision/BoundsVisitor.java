/*
 * Walks a scene graph testing a source sphere against each node's bounds and collecting collision
 * triangle caches from the collidable meshes it touches. Callers set the source with
 * setBoundsSource before traversal, since every visit tests against it, and call reset between
 * queries because hitList, collided and the node count accumulate across visits. visitEnter
 * decides whether to descend into a group, visit handles leaf meshes, and results are read back
 * through isCollided and getHitList.
 */
package com.fentaria.collision;

import com.fentaria.scene.Node;
import com.fentaria.scene.SphereBounds;
import com.fentaria.scene.geometry.ShapeNode;
import com.fentaria.vecmath.Vector3f;

import java.util.ArrayList;
import java.util.List;

/**
 * Bounds-Bounds visitor. Traverses the scenegraph looking at sphere bounds
 * between an input sphere and each visited node's sphere bounds.
 */
public class BoundsVisitor implements NodeVisitor {

    private Node currentNode = null;
    private Node parentGroup = null;
    private boolean collided = false;
    private int totalNodesVisited = 0;
    /**
     * getHitList returns this same list, so reset also empties any list a caller still holds.
     */
    private List<CollisionTriangleCache> hitList = new ArrayList<CollisionTriangleCache>();
    private SphereBounds checkBounds = null;
    private Vector3f currentBoundsCenter = new Vector3f();
    private float currentBoundsRadius = 0.0f;
    private float radiusScalar = 1.0f;

    @Override
    public boolean visitEnter(Node node) {
        this.totalNodesVisited++;
        this.currentNode = node;
        if (null == this.currentNode.bounds) {
            System.out.println("Node with null bounds: " + this.currentNode.getName());
        }
        this.currentBoundsCenter.set(this.currentNode.bounds.center);
        this.currentBoundsRadius = this.currentNode.bounds.radius * this.radiusScalar;
        // A positive result from the test counts as overlap; the node is then remembered as
        // parentGroup and returning true lets the traversal descend into its children.
        float dc = this.checkBounds.aabbThenDistanceSquaredTest(this.currentNode.bounds);
        if ((dc)> 0.0f) {
            this.parentGroup = node;
            return true;
        }

        return false;
    }

    @Override
    public boolean visitLeave(Node node) {
        return true;
    }

    @Override
    public boolean visit(ShapeNode mesh) {
        // Non-collidable meshes are skipped without being counted.
        if (mesh.isCollidable()) {
            this.currentNode = mesh;
            this.totalNodesVisited++;
            this.currentBoundsCenter.set(mesh.bounds.center);
            this.currentBoundsRadius = mesh.bounds.radius * this.radiusScalar;
            float dc = this.checkBounds.aabbThenDistanceSquaredTest(mesh.bounds);
            if (dc> 0.0f){
                // The mesh and hitList go to CollisionUtil.getCollisionCache, so a query touching
                // several meshes gathers results from each into the one list.
                CollisionUtil.getCollisionCache(mesh, this.hitList);
                this.collided = true;
                return true;
            }
        }
        return false;
    }

    /**
     * Reset function
     */
    public void reset() {
        this.collided = false;
        this.totalNodesVisited = 0;
        this.hitList.clear();
    }

    /**
     * @param _checkBounds
     *            The bounds of the object to check.
     */
    public void setBoundsSource(SphereBounds _checkBounds) {
        this.checkBounds = _checkBounds;
    }

    public void setLookAheadRadiusMult(float radiusScalar) {
        this.radiusScalar = radiusScalar;
    }

    /**
     * @return Nodes Visited
     */
    public int getTotalNodesVisited() {
        return this.totalNodesVisited;
    }

    /**
     * @return Collided
     */
    public boolean isCollided() {
        return this.collided;
    }

    public List<CollisionTriangleCache> getHitList() {
        return this.hitList;
    }
}
