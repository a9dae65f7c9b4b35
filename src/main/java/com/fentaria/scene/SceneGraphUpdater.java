package com.fentaria.scene;

import com.fentaria.scene.geometry.ShapeNode;
import com.fentaria.vecmath.Vector3f;

import java.util.ArrayList;
import java.util.List;

/**
 * The Scene Graph update phase builds the world transforms of the nodes and calculates bounds while traversing the
 * scene graph.
 * <p/>
 * The dirty status of a node is carried down to its children.
 */
public final class SceneGraphUpdater {
    /**
     * This scratch state makes an updater usable by one thread at a time. Sharing it across the
     * recursion works because each piece is filled and used only after the child calls return.
     */
    private final SphereBounds checkBound = new SphereBounds();
    private final Vector3f scratch1 = new Vector3f();
    private final List<SphereBounds> scratchBoundsList = new ArrayList();
    private final Vector3f tmpVec = new Vector3f();

    /**
     * Recursively updates the world transforms and world bounds of the node and its children.
     *
     * @param current
     * @param dirtyIn
     * @param parentTransform
     * @return true if the node's bounds changed during this update
     */
    public boolean processNode(Node current, boolean dirtyIn, Transform parentTransform) {
        // The world transform is the parent transform combined with the local transform:
        //
        //          Cr = Cp Cl

        if (current == null || current.renderStop) {
            // A render stopped subtree is not updated and returns false, so the parent's bounds do
            // not change because of it.
            return false;
        }

        // Compute world transforms from local given parent transform
        Transform currentTransform = current.transform;

        // Internal dirty logic
        boolean dirty = dirtyIn || currentTransform.dirty;
        // To transformChildren or not to transformChildren, that is the question...
        boolean sceneGraphTechniqueOverride = current instanceof SceneGraphTechniqueOverride;

        // Transform only in dirty cases
        if (dirty) {
            if (sceneGraphTechniqueOverride) {
                // Give control to the node with a technique
                ((SceneGraphTechniqueOverride) current).flattenTransforms(current, parentTransform);
            } else {
                // Build the world matrix
                currentTransform.buildWorldMatrix(parentTransform.getWorldMatrix());
            }
        }

        // *** Hierarchy ***
        if (current.childrenArray.length > 0 && !sceneGraphTechniqueOverride) {
            boolean kidsDirty = false;
            int size = current.childrenArray.length;
            for (int i = 0; i < size; i++) {
                // Children inherit the parent's dirty state, so a moved parent rebuilds every
                // descendant's world matrix.
                if (processNode(current.childrenArray[i], dirty, currentTransform)) {
                    kidsDirty = true;
                }
            }
            // If any were dirty or I was when I came in or im dirty now
            dirty = dirty || kidsDirty;
        }

        if (dirty) {
            // Bounds are created on first use.
            if (current.bounds == null) {
                current.bounds = new SphereBounds();
            }
            SphereBounds nodeBounds = current.bounds;
            // Use checkBound to see if the bounds have changed
            checkBound.set(nodeBounds.center, nodeBounds.radius);
            Matrix currentTransformGetWorldMatrix = currentTransform.getWorldMatrix();
            if (current instanceof ShapeNode) {
                // Transform the shape bounds center and max corner into world space
                SphereBounds geometryBounds = ((ShapeNode) current).shapeBounds;
                nodeBounds.center.set(geometryBounds.center);
                Vector3f sphereCorner = scratch1;
                geometryBounds.getMax(sphereCorner);
                currentTransformGetWorldMatrix.transformPoint(nodeBounds.center);
                currentTransformGetWorldMatrix.transformPoint(sphereCorner);
                sphereCorner.sub(nodeBounds.center);
                // Example: an offset of (1, -3, 2) gives a radius of 3.
                nodeBounds.radius = sphereCorner.getMaxAbs(); // Largest component of the center to corner offset
            } else {
                nodeBounds.set(currentTransformGetWorldMatrix.getTranslation(tmpVec), 0f);
            }

            // Enclose the children bounds
            if (current.childrenArray.length > 0) {
                scratchBoundsList.clear();
                int size = current.childrenArray.length;
                Node[] currentChildren = current.childrenArray;
                for (int i = 0; i < size; i++) {
                    if (currentChildren[i] == null) {
                        System.out.println("oh oh! NPE bug! " + current.printGraph());
                    }
                    scratchBoundsList.add(currentChildren[i].bounds);
                }
                current.bounds.combine(scratchBoundsList);
            }

            currentTransform.dirty = false;
            nodeBounds.updateMinAndMax();
            // Unchanged bounds return false, so the parent can skip its bounds work unless it is
            // dirty for another reason.
            if (current.bounds.equals(checkBound)) {
                // Bounds unchanged, the parent does not need updating
                dirty = false;
            }
        }

        // Return status
        return dirty;
    }
}
