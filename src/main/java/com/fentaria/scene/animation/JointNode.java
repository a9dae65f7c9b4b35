package com.fentaria.scene.animation;

import com.fentaria.scene.Node;

/**
 * set return like this:
 *   node1 -> node1.anim -> child1 -> child2
 * note the child same as seen in the scene graph
 */
public class JointNode extends Node {

	/** node to control by animation. */
	public Node animationNode = null;
	
	/**
	 * Each joint owns a child animation node named after it, for example "hip" gives "hip.ANIM".
	 */
	public JointNode(String name) {
		super(name);
		// inti animation node.
		animationNode = new Node(name + ".ANIM");
		addChild(animationNode);
	}
	
	/**
	 * The copy builds its own animation node from the source's one and adds it as a child.
	 */
	public JointNode(JointNode node) {
		super(node);
		// copy transform node
		animationNode = new Node(node.animationNode);
		addChild(animationNode);
	}
}
