package com.fentaria.cosmic;

import com.fentaria.collision.CollisionTriangleResult;
import com.fentaria.collision.PickCollectionImpl;
import com.fentaria.collision.PickResult;
import com.fentaria.scene.SphereBounds;
import com.fentaria.utils.DeltaUpdatable;
import com.fentaria.vecmath.Vector3f;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Singleton that owns every registered collision component. Each enabled update tests every
 * unordered pair of collidable components once.
 */
public final class CollisionComponentManager implements DeltaUpdatable
{

    private List<CollisionComponent> bumpies = new ArrayList<CollisionComponent>();
    /**
     * Snapshot of bumpies, rebuilt in update only when dirty. If the list shrank, toArray reuses
     * this larger array and writes a null just after the last element. That null is why the update
     * loops stop at the first null.
     */
    private CollisionComponent[] bumpiesArray = new CollisionComponent[0];
    private int bumpiesArrayCount = 0;
    private boolean dirty = false;
    private Entity updateEntity = null;
    private ProcessorComponentUpdate updateProc = null;
    private boolean enabled = true;
    /**
     * static instance of the CollisionComponentManager
     */
    public final static CollisionComponentManager inst    = new CollisionComponentManager();
    /**
     * Counts enabled updates only. It is static, so it is shared by every caller.
     */
    public	static int frameCount = 0; 
    
    private CollisionComponentManager()
    {

    }

    /**
     * initialize the CollisionComponentManager
     */
    public void initialize()
    {
        EntityManager.inst.addUserData(getClass(), this);
        // Guarded so a repeated initialize creates no second update entity. addUserData above
        // still runs on every call.
        if (updateEntity == null)
        {
            updateEntity = new Entity("CollisionComponentManager");
            updateProc = new ProcessorComponentUpdate(this);
            updateProc.setRunInRenderThread(true);
            updateEntity.addComponent(ProcessorComponent.class, updateProc);
            EntityManager.inst.addEntity(updateEntity);
        }
    }

    /**
     * Check all the collision components
     */
    @Override
    public synchronized void update(float deltaTime)
    {
        if (!enabled)
            return;

        if (dirty)
        {
            bumpiesArray = bumpies.toArray(bumpiesArray);
            bumpiesArrayCount = bumpies.size();
            dirty = false;
        }
             
        frameCount++;
        // check all the bumpies
        CollisionComponent obj, bump;
        // The inner loop starts at i + 1, so no component is checked against itself and each pair
        // is checked once. For example, 4 components give 6 checks. Only obj.check(bump) is
        // called, so check must handle both sides of a pair.
        for (int i = 0, size = bumpiesArray.length; i < size; i++)
        {
            if ((obj = bumpiesArray[i]) == null) 
            	break;
            
            if (obj.collidable && !obj.collisionManagerException)
            {
                for (int j = i + 1; j < size; j++)
                {
                    if ((bump = bumpiesArray[j]) == null) 
                    	break;
                    
                    if (bump.collidable && !bump.collisionManagerException)
                        obj.check(bump, null);
                }
            }
        }
    }

    /**
     * One probe sphere shared by every checkBounds call. Its bounds are overwritten on each call.
     */
    private CollisionComponentSphere checkSphere = new CollisionComponentSphere(new SphereBounds(), null);
    /**
     * Shared result of the two-argument checkBounds. Its contents are replaced on every such call,
     * so copy it to keep it.
     */
    public static final List<CollisionComponent> result = new ArrayList<CollisionComponent>();

    /**
     * Sees what collision components are in the sphere
     * @param sphereBounds
     * @param handler optional.
     * @return the shared static result list
     */
    public List<CollisionComponent> checkBounds(SphereBounds sphereBounds, CollisionTriangleResult handler)
    {
        checkBounds(sphereBounds, result, handler);
        return result; 
    }

    /**
     * Sees what collision components are in the sphere and places them into the result list.
     * @param sphereBounds
     * @param result should be cleared and owned by the caller - not shared
     * @param handler optional
     */
    public synchronized void checkBounds(SphereBounds sphereBounds, List<CollisionComponent> result, CollisionTriangleResult handler)
    {
        // The list is cleared first, so anything the caller put in it is lost.
        result.clear();
        checkSphere.getBoundingSphere().set(sphereBounds);
        
        // Walks the live list rather than the snapshot, so components added since the last update
        // are included.
        for (int i = 0; i < bumpies.size(); i++)
        {
            CollisionComponent obj = bumpies.get(i);
            
            if (obj.isCollidable() && !obj.isCollisionManagerException())
                if (obj.check(checkSphere, handler))
                    result.add(obj);
        }
    }
    
    /**
     * Check along a ray
     * @param orig ray origin
     * @param dir ray direction
     * @return list of results
     */
    public PickResult.PickResultCollection pick(Vector3f orig, Vector3f dir)
    {
        PickResult.PickResultCollection results = new PickCollectionImpl();
        pick(null, null, orig, dir, results, false);
        return results;
    }
    
   
    /**
     * the actual call to the picking algorithm
     * @param orig ray origin
     * @param dir ray direction
     * @param results list of pick results
     * @param deliverMessageToClosest should the message be sent to the closest object picked
     */
    public synchronized void pick(Class source, Object messageData, Vector3f orig, Vector3f dir, PickResult.PickResultCollection results, boolean deliverMessageToClosest)
    {
        if (!isEnabled())
            return;
        
        // Filters on isPickable only; collidable and exception flags play no part in picking.
        for (int i = 0; i < bumpies.size(); i++)
        {
            CollisionComponent obj = bumpies.get(i);

            if (obj.isPickable())
                obj.check(orig, dir, results);
        }
        
        // Considers every entry in results, including any that were there before this call.
        PickResult closest = getClosestPick(results);
        if (deliverMessageToClosest && closest != null && closest.getCollisionComponent() instanceof CollisionComponent)
            (closest.getCollisionComponent()).picked(source, messageData, orig, dir, results);
    }
    
    /**
     * Retrieve the closest pick from a list of picks
     * @param pickInfo
     * @return the closest pick, or null if there are none
     */
    public static PickResult getClosestPick(PickResult.PickResultCollection pickInfo)
    {
		// An empty collection gives null.
		int size = pickInfo.size();
		if (size == 0)
			return null;
		
		PickResult closestPick = pickInfo.get(0);
		
		float closestrange = closestPick.getDistance();
		for (int i = 1; i < size; i++)
        {
			PickResult pd = pickInfo.get(i);
            float pickRange = pd.getDistance();
            // Strict less-than, so on equal distances the earliest result stays closest.
            if (pickRange < closestrange)
            {
            	closestrange = pickRange;
            	// We got a new closest
            	closestPick = pd;
            }
        }
		
		return closestPick;
	}
    
    /**
	 * @return boolean the enabled state
	 */
	public boolean isEnabled()
	{
		return enabled;
	}

	/**
	 * @param enabled boolean the enabled state
	 */
	public void setEnable(boolean enabled)
	{
		this.enabled = enabled;
	}

    /**
     * Add a collision component
     * @param comp
     */
    public synchronized void addComponent(CollisionComponent comp)
    {
        // Listeners are called inside the lock, after the add. The snapshot used by update changes
        // only at the next update.
        bumpies.add(comp);
        
        for (int i = 0; i < listeners.size(); i++)
            listeners.get(i).collisionComponentAdded(comp);
        
        dirty = true;
    }

    /**
     * Remove a collision component
     * @param comp
     * @param previousOwner  to aid in quick decision making, the entity that previously owned the bumpie component
     */
    public synchronized void removeComponent(CollisionComponent comp, Entity previousOwner)
    {
        // Listeners are notified even if comp was not registered.
        bumpies.remove(comp);
        
        for (int i = 0; i < listeners.size(); i++)
            listeners.get(i).collisionComponentRemoved(comp, previousOwner);
        
        dirty = true;
    }
    
    public synchronized  void getAll(Collection<Entity> all)
    {
    	// Adds one entity per component, so an entity with several components appears several
    	// times.
    	for (CollisionComponent bum : bumpies)
			all.add(bum.getEntity());
    }

    private List<CollisionComponentManagerListener> listeners = new ArrayList<CollisionComponentManagerListener>();
    
    public void addListener(CollisionComponentManagerListener lis)
    {
        listeners.add(lis);
    }
    
    public void removeListener(CollisionComponentManagerListener lis)
    {
        listeners.remove(lis);
    }

    public void removeAllListeners()
    {
        listeners.clear();
    }
    
    public interface CollisionComponentManagerListener
    {
        public void collisionComponentAdded(CollisionComponent comp);
        
        public void collisionComponentRemoved(CollisionComponent comp, Entity previousOwnner);
    }
}
