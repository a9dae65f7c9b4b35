/*
 * Cross-fades between two animation players when the animation changes. mainInterp plays the
 * current animation and interpB plays the requested one. While blending, both players advance and
 * their poses are mixed by a weight that rises with blendingCount; at the end of the fade the two
 * players swap roles. When not blending, the main player's pose is copied into this blender's own
 * pose.
 */
package com.fentaria.cosmic.animation;

import com.fentaria.vecmath.Vector3f;

public class TransformPoseBlender extends Blender {
    public Interpolator mainInterp;
    public Interpolator interpB;
    int blendingCount = 0;
    /**
     * How many interpolateDelta calls a cross-fade lasts; it is counted in calls, not in time.
     */
    public int BLEND_DURATION = 10;
    public TransformPose currentTransformPose;
    public AnimationSet animSet;

    public TransformPoseBlender(AnimationSet _animSet) {
        currentTransformPose = new TransformPose(_animSet.channelNames.length);
        currentPose = currentTransformPose;

        mainInterp = new TransformChannelInterpolator(_animSet);
        interpB = new TransformChannelInterpolator(_animSet);
        animSet = _animSet;
        setAnimation(_animSet.defaultAnimation, 1);
    }

    public void setAnimation(int index, float speed) {
        setAnimation(animSet.animationList[index], speed);
    }

    /**
     * Does nothing if the requested animation is already current. If the main player already plays
     * it, blending stops. Otherwise interpB switches to it and the fade restarts at 0, unless
     * interpB was already on that animation, in which case the running fade continues.
     */
    public void setAnimation(Animation _animation, float speed) {

        if (animation != _animation) {
            animation = _animation;
            if (interpB != null) {
                if (mainInterp.animation != _animation) {
                    blending = true;
                    if (interpB.animation != animation) {
                        blendingCount = 0;
                    }
                    interpB.setAnimation(_animation, speed);
                } else {
                    blending = false;
                    blendingCount = 0;
                }
            }
        }
    }

    @Override
    public float getDuration() {
        return mainInterp.getDuration();
    }

    @Override
    public boolean interpolateDelta(float deltaTime) {
        boolean done = false;
        if (blending == false) {
            done = mainInterp.interpolateDelta(deltaTime);
            // Copies 3 translation values and 9 rotation/scale values per channel, matching the
            // widths of the tables.
            for (int i = 0; i < currentTransformPose.translation.length; i++) {
                System.arraycopy(((TransformPose) mainInterp.currentPose).translation[i], 0,
                        currentTransformPose.translation[i], 0, 3);
                System.arraycopy(((TransformPose) mainInterp.currentPose).rotationScale[i], 0,
                        currentTransformPose.rotationScale[i], 0, 9);
            }
            return done;
        }
        blendingCount++;
        if (blendingCount > BLEND_DURATION) {
            blending = false;
            blendingCount = 0;

            Interpolator tmpTerp = mainInterp;
            mainInterp = interpB;
            interpB = tmpTerp;

            done = mainInterp.interpolateDelta(deltaTime);
            return done;
        }

        mainInterp.interpolateDelta(deltaTime);
        interpB.interpolateDelta(deltaTime);

        blendPoses((float) blendingCount / BLEND_DURATION);

        return done;
    }

    /**
     * alpha 0 gives the main player's pose and alpha 1 gives the incoming pose; rotation/scale
     * values are mixed entry by entry.
     */
    public void blendPoses(float alpha) {
        float[] rotationScaleA;

        for (int i = 0; i < currentTransformPose.translation.length; i++) {

            rotationScaleA = ((TransformPose) mainInterp.currentPose).rotationScale[i];

            interpolate(alpha, ((TransformPose) mainInterp.currentPose).translation[i],
                    ((TransformPose) interpB.currentPose).translation[i], currentTransformPose.translation[i]);

            interpolate(alpha, rotationScaleA, ((TransformPose) interpB.currentPose).rotationScale[i],
                    currentTransformPose.rotationScale[i]);

        }
    }

    /**
     * Scratch vectors shared by orthonormalizeAndCopyScale and copyScale, so calls to them must
     * not overlap.
     */
    Vector3f tmpXAxis = new Vector3f();
    Vector3f tmpYAxis = new Vector3f();
    Vector3f tmpZAxis = new Vector3f();

    /**
     * Keeps the directions of mat's first two triples and gives them the lengths of matRef's
     * matching triples. It then rebuilds the third triple as their normalized cross product,
     * scaled to the length of matRef's third triple.
     */
    public void orthonormalizeAndCopyScale(float[] mat, float[] matRef) {
        copyScale(tmpXAxis, 0, mat, matRef);
        copyScale(tmpYAxis, 3, mat, matRef);
        float scaleZ = (float) Math
                .sqrt(matRef[6] * matRef[6] + matRef[7] * matRef[7] + matRef[8] * matRef[8]);

        tmpZAxis.cross(tmpXAxis, tmpYAxis);
        tmpZAxis.normalize();
        tmpZAxis.scale(scaleZ);

        mat[0] = tmpXAxis.x;
        mat[1] = tmpXAxis.y;
        mat[2] = tmpXAxis.z;
        mat[3] = tmpYAxis.x;
        mat[4] = tmpYAxis.y;
        mat[5] = tmpYAxis.z;
        mat[6] = tmpZAxis.x;
        mat[7] = tmpZAxis.y;
        mat[8] = tmpZAxis.z;
    }

    /**
     * Example: the matRef triple (0, 3, 4) has length 5, so the mat triple (2, 0, 0) becomes (5,
     * 0, 0).
     */
    public void copyScale(Vector3f axis, int offset, float[] mat, float[] matRef) {
        int x = offset, y = offset + 1, z = offset + 2;
        float scaleX = (float) Math
                .sqrt(matRef[x] * matRef[x] + matRef[y] * matRef[y] + matRef[z] * matRef[z]);
        axis.x = mat[x];
        axis.y = mat[y];
        axis.z = mat[z];
        axis.normalize();
        axis.scale(scaleX);
    }

}
