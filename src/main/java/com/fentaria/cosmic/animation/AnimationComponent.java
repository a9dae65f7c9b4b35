/*
 * Entity component that plays a transform-pose animation on a node hierarchy. The constructor
 * builds a looping TransformPoseBlender over the animation set. It then binds each pose channel to
 * the node found under the given root by that channel's name, using a joint's animationNode in
 * place of the joint itself. Activation registers the component with its manager and deactivation
 * removes it. Each update advances the Player by a fixed step unless paused, and adds the wall
 * time spent to accumTime.
 */
package com.fentaria.cosmic.animation;

import com.fentaria.cosmic.ComponentManager;
import com.fentaria.cosmic.Entity;
import com.fentaria.cosmic.EntityComponent;
import com.fentaria.scene.Node;
import com.fentaria.scene.animation.AnimationGroup;
import com.fentaria.scene.animation.JointNode;
import com.fentaria.utils.DeltaUpdatable;
import com.fentaria.vecmath.Matrix4f;

public class AnimationComponent extends EntityComponent implements DeltaUpdatable{

    ComponentManager manager;

    AnimationSet animSet;

    /**
     * Total nanoseconds spent inside player.play, summed over all unpaused updates.
     */
    long accumTime = 0;

    int count = 0;

    /**
     * False makes update return at once, so the pose stays as it was last played.
     */
    public boolean playState = true;

    /**
     * Scales the fixed per-update time step, not the real frame time.
     */
    public float speedMult = 1.0f;

    public transient Player player;

    public transient TransformPoseBlender blender;

    /**
     * Joint channels that a SkinnedAnimationProcessor plays on the SkeletonNode holding this
     * component; null when there are none.
     */
    public transient AnimationGroup group = null;

    Node node;

    /**
     * 
     * @param _manager
     * @param _animSet
     * @param _node  root node whose children are looked up by the animation channel names
     */
    public AnimationComponent(ComponentManager _manager, AnimationSet _animSet, Node _node){

        manager = _manager;
        animSet = _animSet;

        node = _node;

        blender = new TransformPoseBlender(animSet);
        blender.mainInterp.setLoop(true);
        // The target writes into the blender's current pose and has one node slot per pose
        // translation entry.
        NodeTransformAnimationTarget target = new NodeTransformAnimationTarget((TransformPose)blender.currentPose);

        Matrix4f mat = new Matrix4f();

        float size = (0.5f + (float)(Math.random() * 1.5f));
        
        // Every slot must end up non-null, since NodeTransformAnimationTarget.update reads
        // nodes[i].transform for each index; channelNames needs at least as many entries as there
        // are slots.
        for(int i = 0; i < target.nodes.length; i++){
            
            String name = animSet.channelNames[i];

            Node animNode = node.findChild(name);
            
            // For joints the animation drives the joint's animationNode rather than the joint node
            // itself.
            if(animNode instanceof JointNode){
                target.nodes[i] = ((JointNode)animNode).animationNode;
            }else{
                target.nodes[i] = animNode;
            }
        }
        
        player = new Player(blender, target);
    }

    public AnimationGroup getGroup() {
        return group;
    }

    @Override
    protected void activated() {
        manager.addComponent(this);
    }

    @Override
    protected void deactivated(Entity ent) {
        manager.removeComponent(this, ent);
    }

    @Override
    public void update(float deltaTime) {
        
        //pause ?
        if(!playState){
            return;
        }

        // The step ignores deltaTime: with speedMult 2, each call advances 2/30 ≈ 0.0667
        // regardless of real time.
        long timer = System.nanoTime();

        // fixed step of one 30 fps frame
        player.play(1.0f/30.0f * speedMult);

        //duration...
        long endTime = System.nanoTime();
        long elapsed = endTime - timer;
        accumTime += elapsed;
    }
    
    
}
