package com.fentaria.scene;

import com.fentaria.jist3d.render.RenderSet;
import com.fentaria.jist3d.render.Shape;
import com.fentaria.scene.geometry.ShapeNode;
import com.fentaria.utils.Plane;

import java.util.ArrayList;
import java.util.List;

/**
 * Culls the scene graph with the view frustum and collects the shapes of the visible nodes for rendering.
 */
public final class SceneGraphViewFrustumCuller {
    public static enum FrustumIntersect {
        Outside, // Nothing to render of this object   
        Inside, // This object is safe to render without checking the subnodes
        Intersects, // We have one or more nodes to go into and render if passing tests
    }
    // Collection of shapes to render
    private final List<Shape> shapeCollection = new ArrayList<>();

    public void clear() {
        this.shapeCollection.clear();
    }

    public void addShapes(List<Shape> shapes) {
        // Appends rather than replaces. clear() must run between passes or shapes accumulate.
        shapes.addAll(this.shapeCollection);
    }

    /**
     * Culls the node against the frustum and collects the shapes of it and its children
     *
     * @param current
     * @param renderSet
     */
    public void processNode(Node current, RenderSet renderSet) {
        if (current.isRenderStop()) {
            return;
        }

        // A node without bounds counts as inside.
        FrustumIntersect collide = frustumTest(current.getBounds(), renderSet);

        // Inside indicates that all subnodes are inside and need no further checks
        if (current.isCullOverride() || collide == FrustumIntersect.Inside) {
            addSpatial(current, renderSet);

            // Process children nodes but without any frustum checks, since we have to render them anyway
            if (!(current instanceof SceneGraphTechniqueOverride)) {
                // Technique override nodes collect their own content through
                // cullAndCollectSpatials, so their children array is not walked.
                int size = current.childrenArray.length;
                for (int i = 0; i < size; i++) {
                    processNodeWithoutFrustumChecks(current.childrenArray[i], renderSet);
                }
            }

        } else if (collide == FrustumIntersect.Intersects) {
            addSpatial(current, renderSet);
            // Children are checked against the frustum individually
            if (!(current instanceof SceneGraphTechniqueOverride)) {
                int size = current.childrenArray.length;
                for (int i = 0; i < size; i++) {
                    processNode(current.childrenArray[i], renderSet);
                }
            }
        }
        // Outside: nothing to render
    }
    /**
     * Collect the shape into the list
     *
     * @param current
     * @param renderSet
     */
    private void addSpatial(Node current, RenderSet renderSet) {
        if (current instanceof ShapeNode) {
            ShapeNode shapeNode = (ShapeNode) current;
            Shape shape = shapeNode.shape;
            if (shape == null) {
                throw new RuntimeException("ShapeNode mesh is null at: " + current.getName() + ", parent name: " + current.getParent().getName());
            }
            // copy the world matrix into the shape
            shapeNode.transform.getWorldMatrix().getFloatArrayJist(shape.matrix);
            if (shapeNode.preDrawDelegate != null) {
                shapeNode.preDrawDelegate.preDraw(renderSet);
            }
            // Add current shape
            this.shapeCollection.add(shape);
        } else if (current instanceof SceneGraphTechniqueOverride) {
            ((SceneGraphTechniqueOverride) current).cullAndCollectSpatials(this.shapeCollection, renderSet);
        }
    }
    /**
     * Collects the node and its children without view frustum checks, skipping render stopped nodes.
     *
     * @param current
     * @param renderSet
     */
    private void processNodeWithoutFrustumChecks(Node current, RenderSet renderSet) {
        if (current == null || current.renderStop) {
            return;
        }
        addSpatial(current, renderSet);
        // Process children nodes
        if (!(current instanceof SceneGraphTechniqueOverride)) {
            int size = current.childrenArray.length;
            for (int i = 0; i < size; i++) {
                processNodeWithoutFrustumChecks(current.childrenArray[i], renderSet);
            }
        }
    }

    private FrustumIntersect frustumTest(SphereBounds sphere, RenderSet renderSet) {
        // No frustum planes are set, so every node counts as inside
        Plane[] planes = null;
        if (sphere == null || planes == null) {
            return FrustumIntersect.Inside;
        }
        FrustumIntersect result = FrustumIntersect.Inside;
        
        // Calculate our distance from each of the six frustum planes
        for (int i = 0; i < 6; i++) {
            // Dot of the center position and plane normal
            float dot = (sphere.center.dot(planes[i].getNormal())) - planes[i].getConstant();
            if (dot < -sphere.radius) {
                return FrustumIntersect.Outside;
            } else if (dot < sphere.radius) {
                result = FrustumIntersect.Intersects;
            }
        }
        return result;
    }
}
