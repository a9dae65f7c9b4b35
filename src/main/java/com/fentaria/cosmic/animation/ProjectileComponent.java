/*
 * Entity component that turns a node hierarchy into a set of Projectiles and steps them.
 * initializeProxyNodes copies every ShapeNode found under a root into a new node with its own
 * Appearance and world matrix. Each copy is attached to the scene of the manager's update entity,
 * with the original shape kept as its nodeSource. explodeReset launches all projectiles from a
 * root point, and update, unless paused, advances each one a frame, ignoring deltaTime.
 */
package com.fentaria.cosmic.animation;

import com.fentaria.cosmic.ComponentManager;
import com.fentaria.cosmic.Entity;
import com.fentaria.cosmic.EntityComponent;
import com.fentaria.jist3d.render.Appearance;
import com.fentaria.scene.Matrix;
import com.fentaria.scene.Node;
import com.fentaria.scene.geometry.ShapeNode;
import com.fentaria.utils.DeltaUpdatable;
import com.fentaria.vecmath.Vector3f;

import java.util.ArrayList;
import java.util.Iterator;

public class ProjectileComponent extends EntityComponent implements DeltaUpdatable{

    ComponentManager manager;

    public ArrayList<Projectile> projList = new ArrayList<Projectile>();

    public boolean playState = true;

    Matrix tmpMat = new Matrix();

    Node root = null;

    public ProjectileComponent(ComponentManager _manager){

        manager = _manager;
    }

    @Override
    protected void activated() {
        manager.addComponent(this);
    }

    @Override
    protected void deactivated(Entity ent) {
        manager.removeComponent(this, ent);
    }

    public void initializeProxyNodes(Node root){

        ArrayList<ShapeNode> shapeList = new ArrayList<ShapeNode>();

        collectShapes(root, shapeList);
        // Replaces any previous list; this method does not remove copies added to the scene by
        // earlier calls.
        projList = new ArrayList<Projectile>();

        for(int i = 0; i < shapeList.size(); i++){

            Projectile p = new Projectile();

            Node node = shapeList.get(i);
            p.node = node;
            // collectShapes parented each copy to its source, so this parent is the original
            // ShapeNode; the copy is then detached before it joins the projectile scene.
            p.nodeSource = node.getParent();
            node.setParent(null);


            // Requires the manager's update entity to carry a render component, such as the one
            // ProjectileComponentManager.initialize adds.
            manager.getUpdateEntity().renderComponent.getSceneInst().addChild(shapeList.get(i));
            projList.add(p);
        }
    }

    /**
     * Depth-first search that stops at a ShapeNode, so shapes nested below another ShapeNode are
     * not collected; the boolean result is not used by the loop below.
     */
    private boolean collectShapes(Node node, ArrayList<ShapeNode> shapes){

        if(node instanceof ShapeNode){
            ShapeNode sNode = (ShapeNode)node;
            ShapeNode sNodeCopy = new ShapeNode((ShapeNode)node, false);
            sNodeCopy.shape.appearance = new Appearance(((ShapeNode)node).shape.appearance);
            
            //add world pos
            Matrix worldMat = sNode.getTransform().getWorldMatrix();

            sNodeCopy.getTransform().getWorldMatrix().set(worldMat);

            shapes.add(sNodeCopy);
            sNodeCopy.setParent(sNode);
            return true;
        }

        Iterator<Node> iter = node.children.iterator();
        while(iter.hasNext()){
            if(collectShapes(iter.next(), shapes)){

            }
        }

        return false;
    }

    public void explodeReset(Vector3f rootPos){

        for(int i = 0; i < projList.size(); i++){
            projList.get(i).explodeReset(rootPos);
        }
    }

    @Override
    public void update(float deltaTime) {
        
        //pause ?
        if(!playState){
            return;
        }

        for(int i = 0; i < projList.size(); i++){
            // Each projectile steps once per call whatever deltaTime is; disabled ones return
            // immediately.
            projList.get(i).update();
        }
    }
    
    
}
