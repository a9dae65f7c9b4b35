/*
 * Immutable pair of a joint index and its influence on one vertex, held by VertexWeight.
 */
package com.fentaria.scene.animation;

/**
 * How much one joint moves a vertex: the joint's index in the skin's joint array and its weight.
 */
public final class JointWeight {
	public final int index;
	public final float weight;

	public JointWeight(int index, float weight) {
		this.index = index;
		this.weight = weight;
	}
}
