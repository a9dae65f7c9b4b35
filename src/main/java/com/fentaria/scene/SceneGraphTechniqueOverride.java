package com.fentaria.scene;

import com.fentaria.jist3d.render.RenderSet;
import com.fentaria.jist3d.render.Shape;

import java.util.List;

/**
 * Implemented by nodes that take over the normal processing of themselves and their children
 * during the update and cull phases.
 */
public interface SceneGraphTechniqueOverride {
    /**
     * This method is called by the update method when encountered in the node path
     *
     * @param node
     * @param parentTransform
     */
    public void flattenTransforms(Node node, Transform parentTransform);

    /**
     * Called by the culler to add this node's shapes to the collection.
     */
    public void cullAndCollectSpatials(List<Shape> visibleShapes, RenderSet renderSet);
}
