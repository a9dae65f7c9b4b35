/*
 * Allocates every per-channel array once in the constructor; the final fields fix the channel
 * count, while the values inside stay writable for whatever fills the pose.
 */
package com.fentaria.cosmic.animation;

/**
 * One transform per channel: translation[i] holds x, y, z and rotationScale[i] the 3x3
 * rotation/scale, both in the layout TransformChannel interpolates. Every channel starts at the
 * identity.
 */
public class TransformPose extends Pose {

    public final float[][] translation;

    public final float[][] rotationScale;

    public TransformPose(int channelCount) {
        // New float arrays are already zero, so the translation needs no setup.
        translation = new float[channelCount][3];
        rotationScale = new float[channelCount][];
        for (int i = 0; i < channelCount; i++) {
            rotationScale[i] = new float[] { 1, 0, 0, 0, 1, 0, 0, 0, 1 };
        }
    }
}
