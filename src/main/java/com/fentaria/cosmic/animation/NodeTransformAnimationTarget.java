/*
 * Copies each channel of a TransformPose into the local matrix of the matching node and marks that
 * transform dirty. nodes holds one slot per pose translation entry, and every slot must be filled,
 * index for index, before update is called.
 */
package com.fentaria.cosmic.animation;

import com.fentaria.scene.Node;
import com.fentaria.scene.Transform;
import com.fentaria.vecmath.Matrix4f;

public class NodeTransformAnimationTarget extends AnimationTarget{

    public Node[] nodes;

    public TransformPose pose;

    Matrix4f tmpMat = new Matrix4f();
    
    public NodeTransformAnimationTarget(TransformPose _pose){

        pose = _pose;
        nodes = new Node[pose.translation.length];
    }

    @Override
    public void update() {

        final int length = nodes.length;

        final float[][] translation = pose.translation;
        final float[][] rotationScale = pose.rotationScale;

        for(int i = 0; i < length; i++){

            final Transform xForm = nodes[i].transform;

            xForm.getLocalMatrix().setAndTransposeFAST(translation[i], rotationScale[i]);
            xForm.dirty = true;
        }
    }
}
