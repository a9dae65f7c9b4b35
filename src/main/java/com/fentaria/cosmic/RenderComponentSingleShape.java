package com.fentaria.cosmic;

import com.fentaria.jist3d.render.RenderSet;
import com.fentaria.jist3d.render.Shape;
import com.fentaria.scene.Matrix;
import com.fentaria.scene.Node;
import com.fentaria.scene.SceneInstanceModel;
import com.fentaria.scene.SceneInstanceSphere;
import com.fentaria.scene.geometry.ShapeNode;
import com.fentaria.scene.traverser.NodeProcessor;
import com.fentaria.scene.traverser.TreeTraverser;
import com.fentaria.vecmath.Util;
import com.fentaria.vecmath.Vector3f;

import java.io.IOException;
import java.util.List;

/**
 * Render information based on a single shape.
 */
public final class RenderComponentSingleShape extends RenderComponent {

    private static final long serialVersionUID = 1L;

    /**
     * Is shape added to the RenderSet when shapes are compiled
     */
    private boolean visible = true;

    /**
     * The single shape rendered by this component
     */
    private transient Shape shape;


    /**
     * shape is transient; after deserialization it is rebuilt from sceneInst in readObject.
     */
    public RenderComponentSingleShape(final Shape mesh) {
        this.shape = mesh;
    }

    /**
     * Transforms are written straight into shape.matrix, so there is no per-frame update.
     */
    @Override
    public void startFrame() {
    }

    @Override
    public void addShapes(List<Shape> shapes, RenderSet renderSet) {
        // Visibility only decides whether the shape is handed to the frame; the shape itself is
        // untouched.
        if (visible) {
            shapes.add(shape);
        }
    }

    // TODO this should probably be protected or even removed
    public Shape getShape() {
        return shape;
    }

    @Override
    public void getPosition(Vector3f pos) {
        Util.getTranslation(shape.matrix, pos);
    }

    @Override
    public void getForwardVector(Vector3f fwd) {
        Util.getLocalZ(shape.matrix, fwd);
    }

    @Override
    public void getRightVector(Vector3f right) {
        Util.getLocalX(shape.matrix, right);
    }

    @Override
    public void getUpVector(Vector3f up) {
        Util.getLocalY(shape.matrix, up);
    }

    @Override
    public void getTransform(Matrix mat) {
        // Only the translation is copied, so the returned matrix has no rotation or scale.
        mat.setIdentity();
        Util.getTranslation(shape.matrix, mat);
    }

    @Override
    public void setPosition(Vector3f pos) {
        // Only the translation part of shape.matrix changes; rotation and scale are kept.
        Util.setTranslationOnly(shape.matrix, pos);
    }

    @Override
    public void setPosition(float x, float y, float z) {
        Util.setTranslationOnly(shape.matrix, x, y, z);
    }

    @Override
    public void setScale(float scale) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setScale(Vector3f scale) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setTransform(Matrix mat) {
        // The whole matrix, rotation and scale included, is copied into shape.matrix.
        mat.getFloatArrayJist(shape.matrix);
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    //////////////////////////////////////////////////////////////////////////////////////
    //////////// Handle java serialization - rebuild *all* RenderSet resources ///////////
    //////////////////////////////////////////////////////////////////////////////////////

    private void writeObject(java.io.ObjectOutputStream out) throws IOException {
        // Only visible and the inherited fields are written; shape is transient.
        out.defaultWriteObject();
    }

    private static class ShapeNodeGrabber implements NodeProcessor {

        private boolean done = false;
        private ShapeNode shapeNode = null;

        @Override
        public boolean processNode(Node currentNode) {
            // Once a shape node is found, every later node returns false, so the traversal
            // descends no further.
            if (done) {
                // quit as soon as possible once found
                return false;
            }
            // With breadth-first traversal, the first match is the shape node closest to the root.
            if (currentNode instanceof ShapeNode) {
                shapeNode = (ShapeNode) currentNode;
                done = true;
                return false;
            }
            else {
                // keep looking
                return true;
            }
        }

        private ShapeNode getShapeNode() {
            return shapeNode;
        }

    }

    private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();

        if (sceneInst != null) {
            // TODO move this to a type of ComponentPostProcessor interface to save code space below

            // This conversion is a bit complicated. Find better solution if worth it.
            if (sceneInst instanceof SceneInstanceSphere) {
                SceneInstanceSphere sphereInst = (SceneInstanceSphere)sceneInst;

                // keep reference to new shape and insert the current transform
                sphereInst.assemble();
                shape = sphereInst.getSphereNode().getShape();
                // The new shape gets the node's world matrix so it renders where the saved scene
                // placed it.
                sphereInst.getSphereNode().getTransform().getWorldMatrix().getFloatArrayJist(shape.matrix);
            }
            else if (sceneInst instanceof SceneInstanceModel) {
                // find the single shape contained in the scene instance

                SceneInstanceModel modelInst = (SceneInstanceModel)sceneInst;

                // keep reference to new shape and insert the current transform
                modelInst.assemble();
                ShapeNodeGrabber grabber = new ShapeNodeGrabber();
                TreeTraverser.breadthFirst(modelInst, grabber);
                // The model must contain a ShapeNode; otherwise this is null.
                ShapeNode shapeNode = grabber.getShapeNode();
                shape = shapeNode.getShape();
                shapeNode.getTransform().getWorldMatrix().getFloatArrayJist(shape.matrix);
            }
            else {
                sceneInst.assemble();
            }
        }
        else {
            // A component without a scene instance cannot rebuild its shape, so loading fails.
            throw new RuntimeException("Loaded a render component with a null sceneInst");
        }
    }

}
