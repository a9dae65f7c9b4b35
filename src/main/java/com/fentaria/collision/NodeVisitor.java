package com.fentaria.collision;

import com.fentaria.scene.Node;
import com.fentaria.scene.geometry.ShapeNode;

/**
 * Interface for a Node visitor which traverses a scenegraph and performs 
 * actions on or for each Node in the scenegraph.
 */
public interface NodeVisitor {
	boolean visitEnter(Node entryNodeDown);
	boolean visitLeave(Node entryNodeDown);
	/**
	 * Shape nodes get their own callback typed as ShapeNode, so a visitor needs no cast.
	 */
	boolean visit(ShapeNode shapeNode);
}
