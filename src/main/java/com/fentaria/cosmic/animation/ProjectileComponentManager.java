/*
 * Component manager for ProjectileComponents. initialize gives its update entity a scene-graph
 * render component rooted at a new scene, and update, when enabled, steps every registered
 * component in list order.
 */
package com.fentaria.cosmic.animation;

import com.fentaria.cosmic.ComponentManager;
import com.fentaria.cosmic.RenderComponent;
import com.fentaria.cosmic.RenderComponentSceneGraph;
import com.fentaria.scene.SceneInstance;

public final class ProjectileComponentManager extends ComponentManager{

    public ProjectileComponentManager(String _name){
        super(_name);
    }

    @Override
    public void initialize(){
        super.initialize();

        //create renderComponent
        RenderComponent rc = new RenderComponentSceneGraph(new SceneInstance("ProjectileRoot"));
        updateEntity.addComponent(RenderComponent.class, rc);
    }

    @Override
    public synchronized void update(float deltaTime){

        if(!enabled){
            return;
        }

        for(int i = 0; i < components.size(); i++){

            // Assumes only ProjectileComponents are registered; any other type throws
            // ClassCastException.
            ProjectileComponent comp = (ProjectileComponent)components.get(i);
            comp.update(deltaTime);
        }
    }
}
