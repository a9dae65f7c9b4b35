/*
 * Declares a per-joint animation track, which poses a JointNode from an AnimationState, blends a
 * transition by a percentage and reports its timing and target joint name.
 */
package com.fentaria.scene.animation.channel;

import com.fentaria.scene.animation.JointNode;
import com.fentaria.scene.animation.AnimationState;

public interface JointChannel {


   void calculateFrame(JointNode joint, AnimationState serviceState);
   float calculateDuration();
   float calculateAverageStepTime();
   float getAverageStepTime();
   String getTargetJointName();
   float getEndTime();
   void applyTransitionPose(JointNode joint, AnimationState animationState, float transitionPercentage);
   void setTargetGeometry(Object geometry);
}
