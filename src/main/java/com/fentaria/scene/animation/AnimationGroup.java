/*
 * Bundles the joint channels of one animation and applies all of them to a skeleton per frame,
 * matching each channel to a joint by its target name.
 */
package com.fentaria.scene.animation;

import com.fentaria.scene.SkeletonNode;
import com.fentaria.scene.animation.channel.JointChannel;

import java.util.ArrayList;
import java.util.List;

/**
 * The joint channels that animate one skeleton together.
 */
public class AnimationGroup {
	public final List<JointChannel> channels = new ArrayList<JointChannel>();

	/**
	 * Poses each channel's joint, found by name in the skeleton, for the skeleton's animation state.
	 */
	public void calculateFrame(SkeletonNode skeleton) {
		for (int i = 0; i < channels.size(); i++) {
			JointChannel channel = channels.get(i);
			// getJoint gives null when the skeleton has no joint of that name, and the channel
			// receives that null.
			channel.calculateFrame(skeleton.getJoint(channel.getTargetJointName()), skeleton.getAnimationState());
		}
	}
}
