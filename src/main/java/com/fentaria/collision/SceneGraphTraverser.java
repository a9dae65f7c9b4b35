package com.fentaria.collision;

import com.fentaria.scene.Node;
import com.fentaria.scene.geometry.ShapeNode;

/**
 * Static helper for scene graph traversal
 */
public final class SceneGraphTraverser { 
 
	/**
	 * traverse.
	 *
	 * @param node the Node to traverse
	 * @param visitor the visitor
	 */
	public static boolean traverse(Node node, NodeVisitor visitor) {
		return traverseRec(node, visitor); 
	}

	private static boolean traverseRec(Node obj, NodeVisitor visitor) {
		 
		boolean hitOut = false;
		
		// A node with collisionStop is skipped with its whole subtree and reports no hit.
		if(obj.collisionStop) return hitOut;

		// Shape nodes are leaves, visit them directly.
		if (obj instanceof ShapeNode) {
			return visitor.visit((ShapeNode) obj);
		}

		// Needs to traverse the tree.
		else { 
			if (visitor.visitEnter(obj)) {

				Node[] list = obj.childrenArray;

				if (list != null) {
					int size = list.length;
					for (int i = 0; i < size; i++) { 
						if(traverseRec(list[i], visitor))
							hitOut = true;
					}
				}
			}
			
			// visitLeave runs even when visitEnter declined, and a true result from it also counts
			// as a hit.
			if(visitor.visitLeave(obj))
				hitOut = true;
		}
		
		return hitOut;
	}
}
