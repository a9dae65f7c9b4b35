package com.fentaria.scene.animation;

import com.fentaria.cosmic.animation.AnimationComponent;

/**
 * Instances implementing this an animation component and a set of animation
 * states which can be used to animated the node graph below the animated node.
 */
public interface Animated {
	/** get the animation component which manages this node. */
	public AnimationComponent getAnimationComponent();
	/** get the default animation group. */
	public AnimationGroup getAnimationGroup(int args);
	/** get the default animation state. */
	public AnimationState getAnimationState();
	/** get one of several animation state which can controll the node. */
	public AnimationState getAnimationState(int args);
	
	
	/**
	 * Returns an int rather than the state itself.
	 */
	public int addAnimationState(AnimationState state);
	
	
	/**
	 * Lookup is by name.
	 */
	public JointNode getJoint(String name);
	
	/** inform the AnimationComponent something dirty has happend. */
	public void setDirty();
	
	/**
	 * Typed as Object, so callers must cast the result.
	 */
	public Object getInstrumentationSubsystem();
	
	
	public Object getTargetGeometry();
}
