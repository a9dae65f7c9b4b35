package com.fentaria.scene;

import com.fentaria.scene.geometry.ShapeNode;
import com.fentaria.scene.traverser.FlattenedHierarchyNodeProcessor;
import com.fentaria.scene.traverser.TreeTraverser;
import com.fentaria.vecmath.Vector3f;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Hierarchical Scene Graph Node with a transform, bounds and child nodes.
 */
public class Node implements Serializable {
    private static final long serialVersionUID = 1L;
    protected static final Logger logger = Logger.getLogger(Node.class.getName());
    /**
     * Node name
     */
    private String name = "UnnamedNode!";
    /**
     * Pointer to parent node
     */
    private Node parent = null;
    /**
     * List of child node pointers
     */
    public List<Node> children = new ArrayList<Node>();
    /**
     * Snapshot of children rebuilt by compile(); the updater and culler walk only this array, so
     * every change to children must be followed by compile(). Being transient, it is null after
     * deserialization until compile() runs.
     */
    public transient Node[] childrenArray = new Node[0];

    /**
     * The local and world transform of this node
     */
    public Transform transform = null;
    public boolean renderStop = false;
    public boolean collisionStop = false;
    public boolean cullOverride = false;
    /**
     * The world bounds of the node including its children
     */
    public SphereBounds bounds = null;

    /**
     * Default constructor for root level node.
     */
    public Node() {
        System.out.println("CREATED A NODE WITHOUT GIVING IT A NAME... I don't think I like that...");
        initTransform();
   }

    /**
     * Copies name, flags, bounds and transform only: the copy has no parent and no children, and
     * its transform stays null when the source has none.
     */
    public Node(Node other) {
        this.name = other.name;
        this.renderStop = other.renderStop;
        this.collisionStop = other.collisionStop;
        this.cullOverride = other.cullOverride;
        this.bounds = new SphereBounds(other.bounds);
        if (other.transform != null) {
            this.transform = new Transform(other.transform);
        }
    }

    public Node(String name) {
        setName(name);
        initTransform();
    }

    /**
     * The transform is stored as given and may be null. processNode and calculateBounds read it
     * without a null check, so such a node needs a transform before either runs.
     */
    public Node(Transform _transform) {
        transform = _transform;
    }

    public Node(String name, Transform _transform) {
        setName(name);
        transform = _transform;
    }

    public Node(String name, Transform _transform, SphereBounds _bounds) {
        setName(name);
        transform = _transform;
        bounds = _bounds;
    }

    /**
     * Initialize the transform instance for the transform matrix storage.
     *
     */
    private void initTransform() {
        transform = new Transform();
    }
    /**
     * Returns the bounding volume of the node in world coordinates.
     *
     * @return the bounds, may be null
     */
    public SphereBounds getBounds() {
        return bounds;
    }
    /**
     * Set the bounding volume of the node.
     *
     */
    public void setBounds(SphereBounds _bounds) {
        bounds = _bounds;
    }
    /**
     * Set the node name, null names are ignored
     *
     * @param name
     */
    public final void setName(String name) {
        // A null name leaves the current name in place, which is "UnnamedNode!" for a node never
        // named.
        if (name != null) {
            this.name = name;
        }
    }
    /**
     * Returns the name of the node.
     *
     * @return the name
     */
    public String getName() {
        return name;
    }
    /**
     * Set the parent of this node
     *
     * @param parent
     */
    public void setParent(Node parent) {
        this.parent = parent;
    }
    /**
     * Get the parent of this node
     *
     * @return the parent of this node
     */
    public Node getParent() {
        return this.parent;
    }
    /**
     * Removes the node from its parent.
     *
     * @return true if the node had a parent, false otherwise.
     */
    public boolean removeFromParent() {
        if (parent != null) {
            // The parent's removeChild clears this node's parent reference and recompiles the
            // parent.
            parent.removeChild(this);
            return true;
        }
        return false;
    }

    /**
     * Copies the given transform into this node and marks it dirty; null clears the transform.
     *
     * @param _transform
     */
    public void setTransformMatrix(Transform _transform) {
        // An existing Transform instance is reused rather than replaced, and marked dirty so the
        // next update rebuilds its world matrix.
        if (_transform != null) {
            if (this.transform != null) {
                transform.set(_transform);
            } else {
                transform = new Transform(_transform);
            }
            transform.dirty = true;
        } else {
            // After this the node cannot be passed through the updater until a transform is set
            // again.
            this.transform = null;
        }
    }
    /**
     * Returns the transform of this node.
     *
     * @return the transform
     */
    public Transform getTransform() {
        return this.transform;
    }

    public void setTransformDirty() {
        if (this.transform != null) {
            this.transform.dirty = true;
        }
    }
    /**
     * Adds the specified node as a child of this node and returns the index.
     *
     * @param child
     * @return the index.
     */
    public int addChild(Node child) {
        // The return value is children.size() - 1 in every case. It is the child's index only when
        // the child was appended, and -1 for a null child on an empty list.
        if (child != null) {
            Node childsParent = child.getParent();
            // Raise no errors if we are adding the node to the same parent node
            if (childsParent != this) {
                if (childsParent != null) {
                    // Detaching from the old parent first keeps a node from being listed under two
                    // parents.
                    childsParent.removeChild(child);
                }
                child.setParent(this);      // Set the parent on the incoming node
                children.add(child);        // Add to children list
                compile();
            }
        }
        return children.size() - 1;
    }
    /**
     * Adds the specified node as a child of this node at a specific index.
     *
     * @param index
     * @param child
     */
    public void addChildAt(int index, Node child) {
        if (child != null) {
            Node childsParent = child.getParent();
            // Raise no errors if we are adding the node to the same parent node
            if (childsParent != this) {
                if (childsParent != null) {
                    childsParent.removeChild(child);
                }
                child.setParent(this);          // Set the parent on the incoming node
                // index must lie in 0..children.size(), otherwise ArrayList throws.
                children.add(index, child);     // Add to children list at index
                compile();
                logger.log(Level.INFO, "Child: {0} added to node: {1} at index: {2}", new Object[]{child.getName(), this.getName(), String.valueOf(index)});
            }
        }
    }
    /**
     * Sets the children.
     *
     * @param _children the new value for the children
     */
    public void setChildren(List<Node> _children) {
        // The given list is copied, not kept. The parent references of the old and new children
        // are not changed here.
        if (_children != null) {
            // make a copy so that the internal list and provided list are not aliased to avoid bugs
            children.clear();
            children.addAll(_children);
            compile();
        }
    }
    /**
     * Returns the child node at the specified index of this node's children.
     *
     * @param index
     * @return Node
     */
    public Node getChild(int index) {
        // Throws IndexOutOfBoundsException for an index outside the list.
        return children.get(index);
    }
    /**
     * Returns the child using the specified node name, if no such child exists
     * null is returned.
     *
     * @param name
     * @return the child Node
     */
    public Node getChild(String name) {
        assert name != null : "Null name provided!";
        for (int i = 0; i < children.size(); i++) {
            Node kid = children.get(i);
            // Names need not be unique; only the first match in list order is returned.
            if (kid.getName().equals(name)) {
                return kid;
            }
        }
        return null;
    }
    /**
     * This does a non case sensitive search of child names and returns the first matching child.  Hierarchy not searched.
     *
     * @param name Child node name to find in the children list
     * @return Node if found first match in children list
     */
    public Node getChildIgnoreCase(String name) {
        assert name != null : "Null name provided!";
        for (int i = 0; i < children.size(); i++) {
            Node kid = children.get(i);
            if (kid.getName().equalsIgnoreCase(name)) {
                return kid;
            }
        }
        return null;
    }
    /**
     * Finds this node or a descendant with the specified node name, if no such node exists
     * null is returned.
     *
     * @param name
     * @return the found Node
     */
    public Node findChild(String name) {
        assert name != null : "Null name provided!";

        Node result = null;
        // Depth first, checking this node before its children, and returning the first match in
        // child order.
        if (this.getName().equals(name)) {
            return this;
        }
        for (int i = 0; i < children.size(); i++) {
            Node kid = children.get(i);
            result = kid.findChild(name);
            if (result != null) {
                break;
            }
        }
        return result;
    }

    /**
     * Collects this node and every descendant with the name, in pre-order; a null name gives an
     * empty list.
     */
    public List<Node> findChildren(String name) {
        List<Node> resultCollection = new ArrayList();
        if (name == null) {
            return resultCollection;
        }

        if (name.equals(this.getName())) {
            resultCollection.add(this);
        }

        for (int i = 0; i < children.size(); i++) {
            Node kid = children.get(i);
            resultCollection.addAll(kid.findChildren(name));
        }
        return resultCollection;
    }

    /**
     * Removes the child at the specified index of this node's children and sets
     * that node's parent reference to null.
     *
     * @param index the index of the child to be removed.
     * @return the node that was removed.
     */
    public Node removeChild(int index) {
        Node child = children.remove(index);
        compile();
        if (child != null) {
            child.setParent(null);
        }
        return child;
    }
    /**
     * Removes the child with the given name from this node's children.
     *
     * @param name the name of the child to be removed.
     * @return the node that was removed, null if none was removed.
     */
    public Node removeChild(String name) {
        if(name == null) {
            return null;
        }
        
        for (int i = 0; i < children.size(); i++) {
            Node kid = children.get(i);
            if (name.equals(kid.getName())) {
                // Only the first child with the name is removed.
                return removeChild(kid);
            }
        }
        return null;
    }
    /**
     * Removes the specified node from this node's children.
     *
     * @param child the child node to be removed.
     * @return the node that was removed.
     */
    public Node removeChild(Node child) {
        assert child != null : "Null child provided.";
        Node result = null;
        // Both the parent link and list membership must agree. A node whose parent is another node
        // is left alone and null is returned.
        if (child.getParent() == this) {
            int index = children.indexOf(child);
            if (index != -1) {
                result = removeChild(index);
            }
        } else {
            // The doubled quote is MessageFormat's escape for an apostrophe; a single one would
            // start a quoted section.
            logger.log(Level.WARNING, "Asked to remove {0}, but it''s not my child!", child);
        }
        return result;
    }
    /**
     * Removes all child nodes from this node.
     */
    public void removeAllChildren() {
        // Parent links are cleared before the list, since the nodes can no longer be reached
        // afterwards.
        for (int i = 0; i < children.size(); i++) {
            Node kid = children.get(i);
            kid.setParent(null);
        }
        children.clear();
        compile();
    }
    /**
     * Returns the child index for the given child name.
     *
     * @param name
     * @return the child index, -1 if none found.
     */
    public int getIndexOf(String name) {
        // getChild gives null when no child has the name, and indexOf(null) is then -1.
        return children.indexOf(getChild(name));
    }
    /**
     * Returns the child index for the given child.
     *
     * @param child the node to find.
     * @return the child index, -1 if none found.
     */
    public int getIndexOf(Node child) {
        return children.indexOf(child);
    }
    /**
     * Attempts to find child in this children's array and replaces it with
     * newChild.
     *
     * @param oldChild
     * @param newChild
     * @param bKeepOldGrandkids If true, adds oldChild's kids to newChild
     */
    public synchronized boolean replaceChild(Node oldChild, Node newChild, boolean bKeepOldGrandkids) {
        assert oldChild != null && newChild != null : "Null parameter provided.";
        boolean result = false;

        // get old children
        List<Node> oldChildren = oldChild.children;
        int oldChildIndex = children.indexOf(oldChild);
        if (oldChildIndex != -1) {
            //replace child
            result = true;
            // The new child takes the old child's index, so sibling order is kept.
            if (newChild.getParent() != null && newChild.getParent() != this) {
                newChild.getParent().removeChild(newChild);
            }
            children.set(oldChildIndex, newChild);
            oldChild.setParent(null);
            newChild.setParent(this);
            // connect old children to newChild
            if (bKeepOldGrandkids) {
                for (Node kid : new ArrayList<Node>(oldChildren)) {
                    newChild.addChild(kid);
                }
            }
            compile();
        }
        return result;
    }
    /**
     * Swaps the location of two children of this node.
     *
     * @param index1 the index of one node to swap.
     * @param index2 the index of the other node to swap.
     */
    public void swapChildren(int index1, int index2) {
        // The list keeps its length at each step, so both indices stay valid. Example: [A,B,C]
        // with (0,2): [B,C], [C,B,C], [C,B], [C,B,A].
        Node kid2 = children.get(index2);
        Node kid1 = children.remove(index1);
        children.add(index1, kid2);
        children.remove(index2);
        children.add(index2, kid1);
        compile();
    }
    /**
     * Returns whether this node and its children are skipped when rendering and updating.
     *
     * @return the renderstop
     */
    public boolean isRenderStop() {

        return renderStop;
    }
    /**
     * Sets the node's renderstop status. On true, the node and its children
     * are skipped when rendering and updating.
     *
     * @param on the renderstop value
     */
    public void setRenderStop(boolean on) {
        this.renderStop = on;
    }

    /**
     * Returns the node's collision stop.
     *
     * @return the collision stop value
     */
    public boolean isCollisionStop() {
        return this.collisionStop;
    }

    /**
     * Sets the node's exclude from collison status
     *
     * @param _collisionStop the exclude status value to set
     */
    public void setCollisionStop(boolean _collisionStop) {
        this.collisionStop = _collisionStop;
    }
    /**
     * Returns the node's frustum cull override flag.
     *
     * @return true if the node and its children are never frustum culled.
     */
    public boolean isCullOverride() {
        return this.cullOverride;
    }
    /**
     * Sets the node's frustum cull override flag. On true, the node and its children
     * are collected without frustum checks.
     *
     * @param _cullOverride the cull override value
     */
    public void setCullOverride(boolean _cullOverride) {
        this.cullOverride = _cullOverride;
    }
    /**
     * This function builds the node's world bounds, enclosing all children.
     *
     * @return the node's world bounds
     */
    public Bounds calculateWorldBounds() {
        // World matrices are built first because calculateBounds reads them.
        flattenHierarchy();
        Bounds result = this.calculateBounds();
        return result;
    }
    /**
     * Scratch vector reused by calculateBounds on this node to avoid allocating.
     */
    Vector3f tmpVec = new Vector3f();
    private Bounds calculateBounds() {
        if (this instanceof ShapeNode) {
            if (this instanceof ShapeNode) {
                // Only the world translation is added to the shape bounds center; the radius is
                // copied as is.
                this.bounds = new SphereBounds(((ShapeNode) this).getShapeBounds());
                this.bounds.center.add(this.transform.getWorldMatrix().getTranslation(tmpVec));
                this.bounds.updateMinAndMax();
            }
        } else {
            // A node without geometry starts as a zero radius sphere at its world position.
            this.bounds = new SphereBounds(this.transform.getWorldMatrix().getTranslation(tmpVec), 0f);
        }

        if (!this.children.isEmpty()) {
            int childrenSize = this.children.size();
            Bounds[] childrenBounds = new Bounds[childrenSize];
            for (int i = 0; i < childrenSize; i++) {
                childrenBounds[i] = this.children.get(i).calculateBounds();
            }
            // Grows this node's sphere to enclose all children, whose bounds were just recomputed.
            this.bounds.combine(childrenBounds);
        }

        return bounds;
    }
    /**
     * Builds the world transforms of this node and its descendants with a breadth first traversal.
     */
    public void flattenHierarchy() {
        FlattenedHierarchyNodeProcessor processor = new FlattenedHierarchyNodeProcessor(0, false);
        TreeTraverser.breadthFirst(this, processor);
    }

    public void compileGraph() {
        // This node is compiled before the loop so the recursion follows its current children.
        this.compile();
        for (int i = 0; i < childrenArray.length; i++) {
            childrenArray[i].compileGraph();
        }
    }
    /**
     * Copies the children list into childrenArray for fast iteration
     */
    public void compile() {
        // An array sized exactly to children.size() is filled in place by toArray, with no
        // trailing null slot. It is reused when the size already matches.
        if (childrenArray == null || childrenArray.length != children.size()) {
            childrenArray = new Node[children.size()];
        }
        children.toArray(childrenArray);
    }
    /**
     * Static, so it affects the serialization of every node.
     */
    public static boolean serializeChildren = false;
    
    /**
     * Children are left out of the stream unless serializeChildren is set
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        if (!serializeChildren) {
            List<Node> kids = this.children;
            // Children are hidden from defaultWriteObject and then restored, so the live node
            // keeps its list.
            children = null;
            out.defaultWriteObject();
            children = kids;
        } else {
            out.defaultWriteObject();
        }
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Gives the node an empty children list when the stream carried none. childrenArray is
        // still null here.
        if (children == null) { // Children were not serialized
            children = new ArrayList();
        }
    }
    public String printGraph() {
        List<String> parentList = new ArrayList();
        Node root = this;
        // The chain is collected upward and printed in reverse, so the root comes first.
        while (root.getParent() != null) {
            root = root.getParent();
            parentList.add(root.toString());
        }
        
        StringBuilder sb = new StringBuilder("\nPrint node graph (starting with the root):\n");
        for (int i = parentList.size() - 1; i >=0; i--) {
            sb.append(parentList.get(i));
            sb.append("\n");
        }
        sb.append("Current:\n");
        sb.append(this.toString());
        sb.append("\nKids:\n");
        for (int i = 0; i < children.size(); i++) {
            sb.append(children.get(i).toString());
            sb.append("\n");
        }
        return sb.toString();
    }
    @Override
    public String toString() {
        return super.toString() + "{" + "name=" + name + '}';
    }
}
