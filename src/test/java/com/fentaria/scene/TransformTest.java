/*
 * These tests cover the scene graph. SceneGraphUpdater combines local matrices into world matrices
 * down the tree, clears dirty flags and grows parent bounding spheres around their children. Its
 * `processNode` reports whether anything changed, so a parent is told only when a child's bounds
 * really differ. `calculateWorldBounds` brings world matrices up to date through all levels.
 * `TreeTraverser.breadthFirst` visits the tree level by level and does not descend below a node
 * whose processor returns false.
 */
package com.fentaria.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fentaria.scene.traverser.NodeProcessor;
import com.fentaria.scene.traverser.TreeTraverser;
import com.fentaria.vecmath.Vector3f;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class TransformTest {
    private static final float EPS = 1e-5f;

    private static void assertVec(float x, float y, float z, Vector3f v) {
        assertEquals(x, v.x, EPS);
        assertEquals(y, v.y, EPS);
        assertEquals(z, v.z, EPS);
    }

    /**
     * The root turns a quarter about Y and sits at (5,0,0). The child's offset (1,1,0) is
     * expressed in the root's frame.
     */
    private static Node tree() {
        Node root = new Node("root");
        Node child = new Node("child");
        root.addChild(child);
        root.transform.getLocalMatrix().buildRotationY((float) Math.toRadians(90));
        root.transform.getLocalMatrix().setTranslation(5, 0, 0);
        child.transform.getLocalMatrix().setTranslation(1, 1, 0);
        return root;
    }

    @Test
    public void updaterBuildsWorldMatricesAndCarriesDirtyDown() {
        Node root = tree();
        Node child = root.getChild(0);
        SceneGraphUpdater updater = new SceneGraphUpdater();
        // On the first pass every node is new, so the updater reports a change. A fresh Transform
        // stands for an identity parent.
        assertTrue(updater.processNode(root, false, new Transform()));
        // the parent's rotation turns the child's X offset to -Z
        assertVec(5, 1, -1, child.transform.getWorldMatrix().getTranslation(new Vector3f()));
        assertFalse(child.transform.dirty);
        // the root sphere holds its own origin and the child's
        assertTrue(root.bounds.radius >= root.bounds.center.distance(new Vector3f(5, 1, -1)) - EPS);
        assertTrue(root.bounds.radius >= root.bounds.center.distance(new Vector3f(5, 0, 0)) - EPS);

        // nothing dirty: nothing changes
        assertFalse(updater.processNode(root, false, new Transform()));
        // dirty but not moved: the bounds compare equal, so the parent is not told
        child.setTransformDirty();
        assertFalse(updater.processNode(root, false, new Transform()));

        // moving only the parent rebuilds the clean child too
        root.transform.getLocalMatrix().setTranslation(0, 0, 0);
        root.setTransformDirty();
        // Only the root is marked dirty, yet the child's world matrix is rebuilt from the new
        // parent: (0,1,-1) plus (0,0,0).
        assertTrue(updater.processNode(root, false, new Transform()));
        assertVec(0, 1, -1, child.transform.getWorldMatrix().getTranslation(new Vector3f()));
    }

    @Test
    public void calculateWorldBoundsFlattensTheHierarchy() {
        Node root = tree();
        Node grandChild = new Node("grandChild");
        root.getChild(0).addChild(grandChild);
        grandChild.transform.getLocalMatrix().setTranslation(0, 0, 2);
        // This single call also updates the world matrices of every descendant, which is why the
        // grandchild's translation can be read on the next line.
        Bounds bounds = root.calculateWorldBounds();
        // grandChild: root rotation turns (1,1,2) into (2,1,-1), plus (5,0,0)
        assertVec(7, 1, -1, grandChild.transform.getWorldMatrix().getTranslation(new Vector3f()));
        assertTrue(bounds.radius >= bounds.center.distance(new Vector3f(7, 1, -1)) - EPS);
    }

    @Test
    public void breadthFirstVisitsLevelByLevelAndStopsBelowFalse() {
        Node root = tree();
        Node second = new Node("second");
        root.addChild(second);
        second.addChild(new Node("secondKid"));
        root.getChild(0).addChild(new Node("childKid"));
        final List<String> visited = new ArrayList<String>();
        // The processor records each name. It returns false only for "second", so "secondKid" is
        // never reached, while "childKid" on the same level is.
        TreeTraverser.breadthFirst(root, new NodeProcessor() {
            @Override
            public boolean processNode(Node node) {
                visited.add(node.getName());
                return !node.getName().equals("second");
            }
        });
        assertEquals("[root, child, second, childKid]", visited.toString());
    }
}
