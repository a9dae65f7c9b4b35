/*
 * Advances every registered animation component by the frame's delta time, in list order, only
 * while the manager is enabled; the method holds the manager's lock for the whole pass.
 */
package com.fentaria.cosmic.animation;

import com.fentaria.cosmic.ComponentManager;

public final class AnimationComponentManager extends ComponentManager{

    public AnimationComponentManager(String _name){
        super(_name);
    }

    @Override
    public synchronized void update(float deltaTime){

        if(!enabled){
            return;
        }

        for(int i = 0; i < components.size(); i++){

            // Every registered component must be an AnimationComponent, or this cast throws.
            AnimationComponent comp = (AnimationComponent)components.get(i);
            comp.update(deltaTime);
        }
    }
}
