package com.fentaria.cosmic;

import com.fentaria.collision.CollisionTriangleResult;
import com.fentaria.collision.PickResult;
import com.fentaria.scene.Matrix;
import com.fentaria.scene.SphereBounds;
import com.fentaria.utils.CosmicDebug;
import com.fentaria.vecmath.Vector3f;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Base class to represent collision with other game elements.
 */
public abstract class CollisionComponent extends EntityComponent {
    
    private static final long serialVersionUID = 1L;

    /**
     * Every callback is a no-op, so listeners override only the ones they need.
     */
    public static class CollisionListenerAdapter implements CollisionListener {
        public void colliding(CollisionComponent other) {}
        public void picked(Class source, Object messageData, Vector3f origin, Vector3f direction, PickResult.PickResultCollection results) {}
        public void translationUpdate(Vector3f translation) {}
        public void transformUpdate(Matrix transform) {}
    }
    
    /**
     * Extends Serializable so the listener list can be serialized along with the component.
     */
    public interface CollisionListener extends Serializable {
        public void colliding(CollisionComponent other);
        public void picked(Class source, Object messageData, Vector3f origin, Vector3f direction, PickResult.PickResultCollection results);
        public void translationUpdate(Vector3f translation);
        public void transformUpdate(Matrix transform);
    }
    
    // Flag to indicate whether or not to handle this component
    private boolean pickable = true;
    public boolean collidable = true;
    /**
     * When true, activated() skips registration with CollisionComponentManager. deactivated()
     * still calls removeComponent either way.
     */
    public boolean collisionManagerException = false;
    private boolean debugVisualizationBV = false;
    /**
     * addCollisionListener keeps this list free of duplicates by equals.
     */
    protected List<CollisionListener> listeners = new ArrayList<CollisionListener>();


    /**
     * activated
     * @see com.fentaria.cosmic.EntityComponent#activated()
     */
    @Override
    protected void activated() {
        if (!collisionManagerException) {
            CollisionComponentManager.inst.addComponent(this);
        }
    }

    /**
     * @see com.fentaria.cosmic.EntityComponent#deactivated(com.fentaria.cosmic.Entity)
     */
    @Override
    protected void deactivated(Entity ent) {
        CollisionComponentManager.inst.removeComponent(this, ent);
        setDebugVisualizationBV(false); // If we're debug visualized, turn that off as well.
    }

    
    /**
     * getBoundingSphere
     * @return SphereBounds
     */
    public SphereBounds getBoundingSphere() {
        // The base class has no bounds and returns null. Callers that read the sphere need a
        // subclass that overrides this.
        return null;
    }
    
    
    /**
     * check - check if this was collided with.
     * @param checkComp
     * @param handler
     * @return boolean
     */
    public boolean check(CollisionComponent checkComp, CollisionTriangleResult handler){
        // The default reports no collision and notifies no listener.
        return false;
    }
 
    
    /**
     * check for pick
     * @param origin
     * @param direction
     * @param results
     * @return boolean
     */
    public boolean check(Vector3f origin, Vector3f direction, PickResult.PickResultCollection results){
        // Subclasses need to appropriately pick and add pick points to the results list.
        return false;
    }

    
    /**
     * setPosition 
     * @param position
     * @return void
     */
    public abstract void setPosition(Vector3f position);
    
    /**
     * setTransform
     * @param transform
     * @return void
     */
    public abstract void setTransform(Matrix transform);
    
 
    /**
     * @param transform SCRATCH! If keeping a reference pass this a different matrix.
     * @return void
     */
    public abstract void getTransform(Matrix transform);
    
    
    /**
     * getPosition
     * @param position
     * @return void
     */
    public abstract void getPosition(Vector3f position);

    
    /**
     * addCollisionListener
     * @param cl
     * @return void
     */
    public void addCollisionListener(CollisionListener cl) {
        // Adding a listener that is already present does nothing. One remove call is therefore
        // enough to detach it.
        if (!listeners.contains(cl)) {
            listeners.add(cl);
        }
    }


    /**
     * removeCollisionListener 
     * @param cl
     * @return void
     */
    public void removeCollisionListener(CollisionListener cl) {
        listeners.remove(cl);
    }
    
    
    /**
     * removeAllListeners
     * @return void
     */
    public void removeAllListeners() {
        listeners.clear();
    }
    
    
    /**
     * getListenerCount
     * @return int
     */
    public int getListenerCount() {
        return listeners.size();
    }


    /**
     * notifyTranslationUpdate
     * @param translation
     * @return void
     */
    public void notifyTranslationUpdate(Vector3f translation) {
        // size is read once before the loop. Listeners added during a callback are not called in
        // this pass. A listener removed during a callback would leave the loop indexing past the
        // end.
        for (int i = 0, size = listeners.size(); i < size; i++) {
            listeners.get(i).translationUpdate(translation);
        }
    }


    /**
     * notifyTransformUpdate
     * @param transform
     * @return void
     */
    public void notifyTransformUpdate(Matrix transform) {
        for (int i = 0, size = listeners.size(); i < size; i++) {
            listeners.get(i).transformUpdate(transform);
        }
    }
    
    
    /**
     * colliding
     * @param other
     * @return void
     */
    protected void colliding(CollisionComponent other) {
        for (int i = 0, size = listeners.size(); i < size; i++) {
            listeners.get(i).colliding(other);
        }
    } 

    
    /**
     * picked 
     * @param source The pick requester
     * @param messageData  Implementation/source specific message data
     * @param origin The pick ray origin
     * @param direction The pick ray direction
     * @param results The pick results
     * @return void
     */
    protected void picked(Class source, Object messageData, Vector3f origin, Vector3f direction, PickResult.PickResultCollection results) {
        for (int i = 0, size = listeners.size(); i < size; i++) {
            listeners.get(i).picked(source, messageData, origin, direction, results);
        }
    }  
    
    
    /**
     * setPickable
     * @param pickable
     * @return void
     */
    public void setPickable(boolean pickable) {
        this.pickable = pickable;
    }
    
    /**
     * isPickable
     * @return boolean
     */
    public boolean isPickable(){
        return pickable;
    }
    
    
    /**
     * setCollidable
     * @param collidable
     * @return void
     */
    public void setCollidable(boolean collidable){
        this.collidable = collidable;
    }
    
    
    /**
     * isCollidable
     * @return boolean
     */
    public boolean isCollidable(){
        return collidable;
    }

    
    /**
     * @return the collisionManagerException
     */
    public boolean isCollisionManagerException() {
        return collisionManagerException;
    }

    
    /**
     * @param collisionManagerException the collisionManagerException to set
     */
    public void setCollisionManagerException(boolean collisionManagerException) {
        this.collisionManagerException = collisionManagerException;
    }


    
    /**
     * setDebugVisualizationBV
     * @param enable
     * @return void
     */
    public void setDebugVisualizationBV(boolean enable) {
        // Only an actual change reaches CosmicDebug, so repeating the same value does nothing.
        if (debugVisualizationBV != enable) {
            debugVisualizationBV = enable;
            CosmicDebug.visualizeCollisionComponentBV(this, enable); 
        }
    }


    /**
     * isDebugVisualizationBV
     * @return boolean
     */
    public boolean isDebugVisualizationBV() {
        return debugVisualizationBV;
    }


    /**
     * prepareToSave
     * @see com.fentaria.cosmic.EntityComponent#prepareToSave()
     */
    @Override
    public void prepareToSave() {
        // Disable the debug sphere visualization if it's enabled, it'll persist across save/restore otherwise.
        boolean temp = debugVisualizationBV;
        // The flag is restored after visualization is turned off, so the saved state still records
        // that it was on.
        setDebugVisualizationBV(false);
        debugVisualizationBV = temp;
    }


    /**
     * postLoad
     * @see com.fentaria.cosmic.EntityComponent#postLoad()
     */
    @Override
    public void postLoad() {
        // If we should be debug visualizing, kick it back off
        boolean temp = debugVisualizationBV;
        // Forcing false first makes the next call a real change. The restored flag already equals
        // temp, so without this the call would be skipped.
        setDebugVisualizationBV(false);
        setDebugVisualizationBV(temp);
    }
    
}
