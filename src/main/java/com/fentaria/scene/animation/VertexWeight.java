/*
 * Every vertex carries exactly two joint influences.
 */
package com.fentaria.scene.animation;

/**
 * The joints that move one skin vertex. SkinnedShape sums each joint's transform of the vertex
 * times its weight, so the weights should add up to 1.
 */
public final class VertexWeight {
	public final JointWeight[] jointWeight;

	public VertexWeight(short joint0, float weight0, short joint1, float weight1) {
		// The short joint indices widen to int; the weights are stored as given, without
		// normalizing.
		jointWeight = new JointWeight[] { new JointWeight(joint0, weight0), new JointWeight(joint1, weight1) };
	}
}
