package com.fentaria.scene.traverser;

import com.fentaria.scene.Node;

/**
 * Called by TreeTraverser for each node visited.
 */
public interface NodeProcessor {
    /**
     * @return true to go on into the children of the node, false to skip them
     */
    public boolean processNode(Node node);
}
