package com.fentaria.scene.animation;

import com.fentaria.cosmic.ProcessorComponent;
import com.fentaria.scene.Node;
import com.fentaria.scene.SceneInstance;
import com.fentaria.scene.SkeletonNode;

/**
 * Controls the animation of a scene graph skeleton.
 * 
 */
public final class SkinnedAnimationProcessor extends ProcessorComponent {
    private SkeletonNode animated = null;

    private SceneInstance modelInst = null;

    private double oldTime = 0.0;

    private double deltaTime = 0.0;

    /**
     * Creates an animation processor for a skeleton node.
     * 
     * @param skeleton
     *                The skeleton node to be animated.
     */
    public SkinnedAnimationProcessor(SkeletonNode skeleton) {
        animated = skeleton;
    }

    /**
     * Creates an animation processor for a model instance.
     * 
     * @param modelInst
     *                The instance of the model to be animated.
     */
    public SkinnedAnimationProcessor(SceneInstance modelInst) {
        this.modelInst = modelInst;
    }

    @Override
    public void updateComponent() {
        // Seconds as a double. The delta is taken before any early return, so frames with no
        // skeleton still move oldTime forward.
        double newTime = System.nanoTime() / 1000000000.0;
        deltaTime = oldTime == 0.0 ? 0.0 : newTime - oldTime;
        oldTime = newTime;
        // The skeleton is looked up from the instance's children only until one is found, then
        // kept; if several children are SkeletonNodes, the last one wins.
        if (animated == null && modelInst != null) {
            if (modelInst.children != null) {
                for (int i = 0; i < modelInst.children.size(); i++) {
                    Node kid = modelInst.getChild(i);
                    if (kid instanceof SkeletonNode) {
                        animated = (SkeletonNode) kid;
                    }
                }
            }
            if (animated == null) {
                return;
            }
        } else if (animated == null) {
            return;
        }
        AnimationGroup animationGroup = animated.getAnimationComponent().getGroup();
        AnimationState animationState = animated.getAnimationState();
        // While paused, the animation time and pose stay as they are, but deltaTime is still used
        // up, so resuming does not jump ahead.
        if (!animationState.isPauseAnimation()) {
            animationState.advanceAnimationTime((float) deltaTime);
            if (animationGroup != null) animationGroup.calculateFrame(animated);
            // Marks the transform dirty so the new pose is picked up.
            animated.transform.dirty = true;
        }
    }
}
