/*
 * Simulates one debris piece. explodeReset places it at its source node's world transform, aims
 * its velocity away from a root point at a random speed, and picks a small random per-frame spin.
 * Each update applies gravity, spin and velocity to the local matrix and lowers one colour
 * component. After lifetime frames it also fades alpha, and once alpha drops below zero it sets
 * renderStop and disables itself until the next explodeReset.
 */
package com.fentaria.cosmic.animation;

import com.fentaria.scene.Matrix;
import com.fentaria.scene.Node;
import com.fentaria.scene.geometry.ShapeNode;
import com.fentaria.utils.JMEMathUtils;
import com.fentaria.utils.MathUtils;
import com.fentaria.vecmath.Matrix3f;
import com.fentaria.vecmath.Matrix4f;
import com.fentaria.vecmath.Quat4f;
import com.fentaria.vecmath.Vector3f;

public class Projectile {

    public static final float gravity = -0.02f;

    public Node node;

    public Node nodeSource;

    public Vector3f velocity = new Vector3f();

    public Matrix4f velocityMat = new Matrix4f();

    public int lifetimeBase = 20;

    public int lifetime = 10;

    public int frameCount = 0;

    private Matrix tmpMat = new Matrix();

    boolean enableState = true;

    public void explodeReset(Vector3f rootPos){

        // Lifetime is lifetimeBase plus 0 to 19 frames, for example 20 + 7 = 27 frames before
        // fading begins.
        lifetime = lifetimeBase + (int)(Math.random()*20.0);
        node.renderStop = false;
        enableState = true;
        
        frameCount = 0;

        nodeSource.getTransform().getWorldMatrix().normalize();

        node.getTransform().getLocalMatrix().set(nodeSource.getTransform().getWorldMatrix());
        node.getTransform().getWorldMatrix().set(nodeSource.getTransform().getWorldMatrix());

        //getCenter and subtract it
        nodeSource.getTransform().getWorldMatrix().getTranslation(velocity);
        // Direction from rootPos to the source's position, scaled to a speed between 0.2 and 0.4
        // per update.
        velocity.sub(rootPos);
        velocity.normalize();
        velocity.scale(0.2f + (float)Math.random() * 0.2f);

        Matrix3f rotMat = new Matrix3f();
        Quat4f quat = new Quat4f();
        // A rotation of up to 0.3 about a random axis, applied once per update as the spin.
        JMEMathUtils.fromAngleNormalAxis(quat, (float)Math.random() * 0.3f, MathUtils.generateRandomNormalizedVector());
        rotMat.set(quat);

        Matrix matt = new Matrix();
        matt.set(rotMat);
        matt.normalizeCP();

        matt.getRotation(rotMat);
        velocityMat.set(rotMat);
    }

    public void update(){

        if(!enableState){
            return;
        }
        
        frameCount++;

        // Gravity lowers the y velocity by 0.02 each update, so after 10 updates it has dropped by
        // 0.2.
        velocity.y += gravity;

        tmpMat.set(velocityMat);
        // The spin is applied first, then the velocity is added to the translation.
        node.getTransform().getLocalMatrix().mul(tmpMat);

        node.getTransform().getLocalMatrix().addTranslation(velocity);

        // Marked dirty because the local matrix was edited directly.
        node.getTransform().dirty = true;

        // node must be a ShapeNode; the colour array is edited in place, and component 2 drops by
        // 0.05 every update.
        float[] color = ((ShapeNode)node).shape.appearance.color;
        color[2] -= 0.05;

        //activates alpha on the first frame when alpha starts to change
        if(frameCount == lifetime){
            ((ShapeNode)node).shape.appearance.hasAlpha = true;
            ((ShapeNode)node).shape.appearance.ignoreVertexColors = true;
        }

        // Past lifetime, alpha and component 2 fall a further 0.05 per update; starting from 1.0,
        // alpha goes below zero after about 21 such updates.
        if(frameCount > lifetime){

            ((ShapeNode)node).shape.appearance.color[3] -= 0.05;
            ((ShapeNode)node).shape.appearance.color[2] -= 0.05;

            if(((ShapeNode)node).shape.appearance.color[3] < 0.0f){

                //reset
                ((ShapeNode)node).shape.appearance.color[3] = 1.0f;
                ((ShapeNode)node).shape.appearance.color[2] = 1.0f;
                // Both colour values are restored to 1.0 for the next explodeReset, and
                // enableState false makes later updates return at once.
                frameCount = 0;
                node.renderStop = true;
                enableState = false;
            }
        }
    }
}
