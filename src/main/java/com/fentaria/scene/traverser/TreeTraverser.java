/*
 * breadthFirst uses a FIFO queue, so every node of one level is processed before any node of the
 * next. FlattenedHierarchyNodeProcessor relies on this order so that each parent's matrix is built
 * before its children's.
 */
package com.fentaria.scene.traverser;

import com.fentaria.scene.Node;

import java.util.ArrayDeque;

/**
 * Walks a node tree and hands each node to a NodeProcessor.
 */
public final class TreeTraverser {
    private TreeTraverser() {
    }

    /**
     * Visits the root, then its children, then their children, level by level, in child order.
     * The children of a node for which the processor returns false are not visited.
     */
    public static void breadthFirst(Node root, NodeProcessor processor) {
        ArrayDeque<Node> queue = new ArrayDeque<Node>();
        queue.add(root);
        while (!queue.isEmpty()) {
            Node node = queue.poll();
            if (processor.processNode(node)) {
                // Children are queued only after the processor has handled their parent and
                // returned true.
                queue.addAll(node.children);
            }
        }
    }
}
