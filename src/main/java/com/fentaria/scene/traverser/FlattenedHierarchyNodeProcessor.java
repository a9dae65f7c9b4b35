/*
 * Used as the processor of TreeTraverser.breadthFirst. Each call builds one node's world matrix
 * from its parent's, and the return value limits how deep the walk goes below the first node seen.
 * That node is remembered in start for the life of the instance, so one instance serves a single
 * walk.
 */
package com.fentaria.scene.traverser;

import com.fentaria.scene.Node;

/**
 * Builds world matrices (world = parent world * local) when run breadth first, which visits every
 * parent before its children. The first node visited uses its parent's current world matrix, or
 * its local matrix when it has no parent.
 */
public final class FlattenedHierarchyNodeProcessor implements NodeProcessor {
    private final int maxDepth;
    private final boolean skipRenderStop;
    private Node start = null;

    /**
     * @param maxDepth levels below the first node to build, 0 for all
     * @param skipRenderStop when true render stopped nodes and their children are left as they are
     */
    public FlattenedHierarchyNodeProcessor(int maxDepth, boolean skipRenderStop) {
        this.maxDepth = maxDepth;
        this.skipRenderStop = skipRenderStop;
    }

    @Override
    public boolean processNode(Node node) {
        if (start == null) {
            start = node;
        }
        // Returning before the build leaves the node's matrix as it was, and false also keeps its
        // children from being visited.
        if (skipRenderStop && node.renderStop) {
            return false;
        }
        Node parent = node.getParent();
        if (parent != null && parent.transform != null) {
            node.transform.buildWorldMatrix(parent.transform.getWorldMatrix());
        } else {
            node.transform.getWorldMatrix().set(node.transform.getLocalMatrix());
        }
        int depth = 0;
        // Counts the parent steps from the node up to start. With maxDepth 2, start (0) and a
        // child (1) return true, and a grandchild (2) is built but returns false, so its children
        // are not visited.
        for (Node n = node; n != start; n = n.getParent()) {
            depth++;
        }
        return maxDepth == 0 || depth < maxDepth;
    }
}
