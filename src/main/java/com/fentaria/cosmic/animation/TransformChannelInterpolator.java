/*
 * Plays one animation of an animation set: it evaluates each transform channel at a given time and
 * writes the result into a pose with one slot per channel name. Each channel has its own cursor,
 * and the cursors are reset whenever the animation changes, so segment searches start again from
 * the first key.
 */
package com.fentaria.cosmic.animation;

public class TransformChannelInterpolator extends Interpolator {
    public TransformPose currentTransformPose;

    TransformChannel[] channels;
    TransformChannel.Cursor[] cursors;

    public TransformChannelInterpolator(AnimationSet _animSet) {
        currentTransformPose = new TransformPose(_animSet.channelNames.length);
        // currentPose and currentTransformPose are the same object, so the base class sees the
        // values that interpolate writes.
        currentPose = currentTransformPose;

        cursors = new TransformChannel.Cursor[_animSet.channelNames.length];
        for (int i = 0; i < _animSet.channelNames.length; i++) {
            cursors[i] = new TransformChannel.Cursor();
        }

        setAnimation(_animSet.defaultAnimation);

    }

    public void setAnimation(Animation _animation) {
        super.setAnimation(_animation);

        channels = (TransformChannel[]) animation.channels;

        // The start time is the first translation key of channel 0.
        starTime = channels[0].translation[0][0];
        if (cursors != null) {
            for (int i = 0; i < channels.length; i++) {
                // Resets cursors only when they exist.
                cursors[i].reset();
            }
        }
    }

    public void setAnimation(Animation _animation, float speed) {
        setAnimation(_animation);
        // Sets the speed after setAnimation(Animation) has run.
        speedMult = speed;
    }

    @Override
    public void interpolate(float time) {
        for (int i = 0; i < animation.channels.length; i++) {
            channels[i].getInterpolatedTransform(cursors[i], time, currentTransformPose.translation[i],
                    currentTransformPose.rotationScale[i]);
        }
    }

}
