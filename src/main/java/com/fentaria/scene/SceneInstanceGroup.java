/*
 * Assembles a list of scene instances under one new root Node, whose local matrix takes the stored
 * rotation, position and scale. The root is then added as a child of this group. Members are
 * filled in through getGroup before assemble, and each member is assembled before it is attached,
 * so its own children exist by then. A second assemble only prints a message, so members added
 * later are never attached.
 */
package com.fentaria.scene;

import com.fentaria.vecmath.Vector3f;

import java.util.ArrayList;
import java.util.List;

/**
 * Scene Group - a group of scene instances assembled under one transformed root node
 *
 */
public final class SceneInstanceGroup extends SceneInstance {
    private static final long serialVersionUID = 1L;

    /**
     * The grouped scene instances
     */
    List<SceneInstance> group = new ArrayList<SceneInstance>();
    
    Vector3f position = new Vector3f();
    Vector3f rotation = new Vector3f();
    Vector3f scale = new Vector3f(1, 1, 1);
    transient Node root = null;
    
    public SceneInstanceGroup(String name) {
        super(name);
    }

    @Override
    public void assemble() {
        if (root == null) {
            /**
             * Initialize and assemble our scene instance here
             */
            this.root = new Node(this.getName(), new Transform());
            root.getTransform().getLocalMatrix().setRotation(rotation);
            root.getTransform().getLocalMatrix().setTranslation(position);
            root.getTransform().getLocalMatrix().setScale(scale);
            // Each member assembles before attachment; addChild also detaches a member from any
            // earlier parent, so one instance can sit under only one root.
            for (SceneInstance scene : group) {
                scene.assemble();
                root.addChild(scene);
            }
            this.addChild(root);
        } else {
            System.out.println("Skipping scene group assemble(), root node already assembled before: " + root.getName());
        }
    }



    /**
     * @return the group
     */
    public List<SceneInstance> getGroup() {
        // Returns the live list, so adding to it only matters before assemble.
        return group;
    }

    /**
     * @return the root node
     */
    public Node getRoot() {
        return root;
    }

    public Vector3f getPosition() {
        return position;
    }

    public Vector3f getScale() {
        return scale;
    }
    /**
     * Copies the components into the existing scale vector, which the root's local matrix reads
     * during assemble.
     */
    public void setScale(Vector3f scale) {
        this.scale.set(scale);
    }
    public void setScale(float scale) {
        this.scale.set(scale, scale, scale);
    }
    public void setScale(float x, float y, float z) {
        this.scale.set(x, y, z);
    }

    public Vector3f getRotation() {
        return rotation;
    }

   

}
