/*
 * Groups an animated skeleton under one scene node. It holds the animation component and the play
 * state it was given at construction, and it looks up joints among its descendants by name through
 * findChild. AnimationGroup.calculateFrame uses getJoint and getAnimationState to pose each
 * channel's joint.
 */
package com.fentaria.scene;

import com.fentaria.cosmic.animation.AnimationComponent;
import com.fentaria.scene.animation.AnimationState;
import com.fentaria.scene.animation.JointNode;

/**
 * Root node of an animated skeleton: the animation component that poses the joints below it and
 * the animation state (time, pause) it is played with.
 */
public class SkeletonNode extends Node {
    private static final long serialVersionUID = 1L;

    private final AnimationComponent animationComponent;
    private final AnimationState animationState;

    public SkeletonNode(String name, AnimationComponent animationComponent, AnimationState animationState) {
        super(name);
        this.animationComponent = animationComponent;
        this.animationState = animationState;
    }

    public AnimationComponent getAnimationComponent() {
        return animationComponent;
    }

    public AnimationState getAnimationState() {
        return animationState;
    }

    /**
     * @return the joint of that name at or below this node (the first found depth first), or null
     */
    public JointNode getJoint(String name) {
        // If the first node found by that name is not a JointNode, the cast throws
        // ClassCastException; a null result passes through the cast as null.
        return (JointNode) findChild(name);
    }
}
