package com.fentaria.cosmic;

import com.fentaria.jist3d.render.RenderSet;
import com.fentaria.jist3d.render.Shape;
import com.fentaria.scene.Matrix;
import com.fentaria.scene.Node;
import com.fentaria.scene.SceneGraphUpdater;
import com.fentaria.scene.SceneGraphViewFrustumCuller;
import com.fentaria.scene.SceneInstance;
import com.fentaria.scene.Transform;
import com.fentaria.vecmath.Vector3f;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

/**
 * Render information based on the scene graph.
 *
 * @see SceneGraphUpdater
 * @see SceneGraphViewFrustumCuller
 */
public final class RenderComponentSceneGraph extends RenderComponent implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The root node of the scene
     * <p>
     * Private for clean maintenance of dirty state
     */
    private transient Node root;

    /**
     * Used to efficiently update the scene which is efficient for rigid
     * hierarchical structures.
     */
    private transient SceneGraphUpdater graphUpdater = new SceneGraphUpdater();

    /**
     * Used to efficiently cull the graph for the view frustum which
     * is efficient for rigid hierarchical structures.
     */
    private transient SceneGraphViewFrustumCuller graphCuller = new SceneGraphViewFrustumCuller();

    /**
     * An identity transform used in updates of the top node
     */
    private static final Transform identityTransform = new Transform();

    /**
     * Constructor for RenderComponentSceneGraph
     *
     * @param root the root node of the scene
     */
    public RenderComponentSceneGraph(Node root) {
        this.root = root;

        if (root instanceof SceneInstance) {
            // sceneInst is only set when the root is a SceneInstance; serialization depends on it,
            // and readObject rejects a null sceneInst.
            setSceneInst((SceneInstance) root);
        }
    }

    @Override
    public void startFrame() {
        // The graph is compiled lazily on the first frame, when the root has no children array
        // yet; later frames reuse the compiled arrays.
        if (root.childrenArray == null) {
            root.compileGraph();
        }
        // The identity transform is static and shared by every instance, so nothing here may
        // modify it.
        graphUpdater.processNode(root, false, identityTransform);
    }

    @Override
    public void addShapes(List<Shape> shapes, RenderSet renderSet) {
        // Clearing first keeps shapes culled in the previous frame from being added again.
        graphCuller.clear();
        graphCuller.processNode(root, renderSet);
        graphCuller.addShapes(shapes);
    }

    // TODO this should probably be protected or even removed
    public Node getRoot() {
        return root;
    }

    @Override
    public void getPosition(Vector3f pos) {
        // The getters read the root's local matrix, not a world matrix.
        root.getTransform().getLocalMatrix().getTranslation(pos);
    }

    @Override
    public void getForwardVector(Vector3f fwd) {
        root.getTransform().getLocalMatrix().getLocalZ(fwd);
    }

    @Override
    public void getRightVector(Vector3f right) {
        root.getTransform().getLocalMatrix().getLocalX(right);
    }

    @Override
    public void getUpVector(Vector3f up) {
        root.getTransform().getLocalMatrix().getLocalY(up);
    }

    @Override
    public void getTransform(Matrix mat) {
        mat.set(root.getTransform().getLocalMatrix());
    }

    @Override
    public void setPosition(Vector3f pos) {
        // Setters edit the local matrix in place and set dirty so the next startFrame picks the
        // change up.
        root.transform.getLocalMatrix().setTranslation(pos);
        root.transform.dirty = true;
    }

    @Override
    public void setPosition(float x, float y, float z) {
        root.transform.getLocalMatrix().setTranslation(x, y, z);
        root.transform.dirty = true;
    }

    @Override
    public void setScale(float scale) {
        root.transform.getLocalMatrix().setScale(scale);
        root.transform.dirty = true;
    }

    @Override
    public void setScale(Vector3f scale) {
        root.transform.getLocalMatrix().setScale(scale);
        root.transform.dirty = true;
    }

    @Override
    public void setTransform(Matrix mat) {
        root.transform.getLocalMatrix().set(mat);
        root.transform.dirty = true;
    }

    @Override
    public boolean isVisible() {
        // With no root, the component reports itself as invisible.
        if (root != null) {
            return !root.isRenderStop();
        }

        return false;
    }

    @Override
    public void setVisible(boolean visible) {
        if (root != null) {
            root.setRenderStop(!visible);
        }
        else {
            System.out.println("ERROR can't set visible on null root (RenderComponentSceneGraph) " + entity);
        }
        // TODO add a dirty flag?
    }

    //////////////////////////////////////////////////////////////////////////////////////
    //////////// Handle java serialization - rebuild *all* RenderSet resources ///////////
    //////////////////////////////////////////////////////////////////////////////////////

    private void writeObject(java.io.ObjectOutputStream out) throws IOException {
        // root, graphUpdater and graphCuller are transient, so only the inherited state, including
        // sceneInst, is written. The object is still written when sceneInst is null.
        out.defaultWriteObject();
        if (sceneInst == null) {
            System.out.println("ERROR! DIDN'T SAVE! null sceneInst: " + getEntity().getName());
        }

    }

    private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();

        if (sceneInst != null) {
            sceneInst.assemble();
        }
        else {
            throw new RuntimeException("Loaded a render component with a null sceneInst");
        }

        // After loading, the root is always the scene instance, even if the constructor was given
        // a different node.
        root = sceneInst;
        root.transform.dirty = true; // force an update as the node inside the sceneInst won't get visited otherwise
        // Field initializers do not run for transient fields on deserialization, so both helpers
        // would otherwise be null.
        graphUpdater = new SceneGraphUpdater();
        graphCuller = new SceneGraphViewFrustumCuller();
    }

}
