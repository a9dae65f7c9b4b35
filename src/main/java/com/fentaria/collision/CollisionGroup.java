package com.fentaria.collision;

import java.util.ArrayList;
import java.util.List;

/**
 *
 *
 * A Scene hierarchy node. Can contain zero or more scene nodes. Provides the
 * mechanism for the scene tree.
 *
 *
 */
public class CollisionGroup extends CollisionNode {

    /**
     * Stays null until bake(). After bake() the children list is null instead.
     */
    public CollisionNode[] childrenArray = null;
    private List<CollisionNode> children = new ArrayList<>(0);
    private boolean baked = false;

    public CollisionGroup() {
        type = 0;
    }

    /**
     * Setting parent lets recomputeBoundsToRoot walk upward. Only usable before bake(), because
     * bake() nulls the list.
     */
    public void addChild(CollisionNode cn) {
        children.add(cn);
        cn.parent = this;
    }

    /**
     * @return the number of children in the group.
     */
    public int getChildrenListSize() {
        return children.size();
    }

    /**
     * @return the number of children in the group.
     */
    public int getChildrenArrayLength() {
        // Only valid after bake(), since the array is null before it.
        return childrenArray.length;
    }

    public CollisionNode getChild(int index) {
        return children.get(index);
    }

    public CollisionNode getArrayChild(int index) {
        return childrenArray[index];
    }

    public void clearChildren() {
        this.children.clear();
    }

    /**
     * recomputeBounds Recompute the bounds of this node from the child graphs
     */
    public void recomputeBounds() {

        // A baked group gets its bounds from the array. The list check below then returns early
        // because children is null.
        if (baked) {
            this.recomputeBakedBounds();
        }

        if ((children == null) || children.isEmpty()) {
            return;
        }

        CollisionNode node = null;

        // Iterative
        int childrenSize = children.size();

        // combineBounds only widens, so the box starts from the first child rather than from the
        // group's old extents.
        this.setBounds(this.getChild(0));
        for (int i = 0; i < childrenSize; i++) {
            node = this.getChild(i);
            this.combineBounds(node);
        }
    }

    /**
     * recomputeBakedBounds Recompute the bounds of this node from the child graphs
     */
    public void recomputeBakedBounds() {

        // Each method hands off at most once, because the other one finds baked in the matching
        // state and does not call back.
        if (!baked) {
            this.recomputeBounds();
        }

        if ((childrenArray == null) || (childrenArray.length == 0)) {
            return;
        }

        CollisionNode node = null;

        // Iterative
        int childrenSize = childrenArray.length;

        this.setBounds(this.getArrayChild(0));
        for (int i = 0; i < childrenSize; i++) {
            node = this.getArrayChild(i);
            this.combineBounds(node);
        }
    }

    /**
     * recomputeBoundsToRoot Recompute the bounds of this node from the child graphs and pass recursively it's
     * call to the parents.
     */
    public void recomputeBoundsToRoot() {
        this.recomputeBounds();

        // Follows the parent links set by addChild. The root has a null parent.
        if (parent != null) {
            parent.recomputeBoundsToRoot();
        }
    }

    /**
     * Bake the collision tree, the tree will still completly work afterward.
     * the major feature is the tree will now use a more cache friendly method of checking for
     * collisions.
     */
    public void bake()
    {
        // going to convert the list to an array to speed things along a bit.
        Object[] objects = children.toArray();
        childrenArray = new CollisionNode[objects.length];

        for ( int i=0; i<objects.length; i++ )
        {
            childrenArray[i] = (CollisionNode) objects[i];
        }

        // clear the children so it doesnt take up extra memory.
        children = null;
        // From here on, addChild, getChild, getChildrenListSize and clearChildren must not be
        // used.
        baked = true;
    }
}
