package com.fentaria.cosmic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class EntityManager {

    /**
     * The single shared manager; the constructor is private.
     */
    public final static EntityManager inst = new EntityManager();
    private final List<Entity> entities = new ArrayList<Entity>();
    private final Map userData = new HashMap();

    private EntityManager() {
    }

    /**
     * adds an entity to the manager, making it live. its components are
     * activated and its sub entities are added as well.
     *
     * @param entity entity that can be inserting as a live entity.
     */
    public void addEntity(Entity entity) {
        this.addEntity(entity,-1);
    }
    /**
     * add entity into the manger at the desiered index. if index==-1 then the entity
     * is just added as the last object.
     * @param entity
     * @param index 
     */
    public void addEntity(Entity entity, int index) {
        if (entity.isLive()) {
            // Prints the caller's stack trace to stderr before failing.
            Thread.dumpStack();
            throw new RuntimeException("attempt to add a live entity to the entity manager: " + entity);
        }
        synchronized (entity) {
            EntityComponent comp = null;
            for (Iterator comps = entity.getComponents().iterator(); comps.hasNext();) {
                comp = (EntityComponent) comps.next();
                // Components are activated before the entity enters the list and before its
                // manager is set.
                comp.activate();
            }
            // -1 appends; any other index must lie within 0 to entityCount(), or add throws
            // IndexOutOfBoundsException.
            if(index==-1) entities.add(entity);
            else entities.add(index, entity);

            // Each sub entity becomes its own list entry, appended at the end, so entityCount
            // includes the subtree. Sub entities are not yet live here, so the live check passes.
            for (int j = 0; j < entity.subEntityCount(); j++) {
                addEntity(entity.getEntity(j));
            }
            entity.setEntityManager(this);
        }
        // Listeners run after the lock is released, and because of the recursion sub entities are
        // reported before their parent.
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).entityAdded(entity);
        }
    }

    /**
     * removes the entity from the entity list. its components are deactivated
     * and its sub entities are removed as well, so they will no longer be live.
     *
     * @param entity
     */
    public void removeEntity(Entity entity) {
        EntityComponent comp = null;
        synchronized (entity) {
            for (Iterator comps = entity.getComponents().iterator(); comps.hasNext();) {
                comp = (EntityComponent) comps.next();
                // Deactivates every component without checking whether it is live.
                comp.deactivate(entity);
            }
            for (int j = 0; j < entity.subEntityCount(); j++) {
                removeEntity(entity.getEntity(j));
            }
            // Removal uses equals; an entity missing from the list is left out, but its components
            // are still deactivated.
            entities.remove(entity);
            entity.setEntityManager(null);
        }
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).entityRemoved(entity);
        }
    }

    /**
     * get the number of entities in the manager, including sub entities.
     *
     * @return number of live entities contained by this manager.
     */
    public int entityCount() {
        return entities.size();
    }

    /**
     * return the entity at the desiered index. does no range testing.
     *
     * @param index
     * @return entity at desiered index of managed entities.
     */
    public Entity getEntity(int index) {
        return entities.get(index);
    }

    /**
     * get an entity by name.
     *
     * @param name name to look up ENTITIES (not components) for
     * @return entity matching name
     */
    public Entity getEntity(String name) {
        for (int i = 0; i < entities.size(); i++) {
            // An entity with a null name throws NullPointerException here.
            if (entities.get(i).getName().equals(name)) {
                return entities.get(i);
            }
        }
        return null;
    }

    public void addUserData(Class key, Object data) {
        userData.put(key, data);
    }

    public void removeUserData(Class key) {
        userData.remove(key);
    }

    public <T> T getUserData(Class<T> key) {
        // The cast is unchecked; a value of another type fails with ClassCastException where the
        // caller uses it.
        return (T) userData.get(key);
    }
    private List<EntityManagerListener> listeners = new ArrayList<EntityManagerListener>();

    public void addListener(EntityManagerListener lis) {
        listeners.add(lis);
    }

    public void removeListener(EntityManagerListener lis) {
        listeners.remove(lis);
    }

    public void removeAllListeners() {
        listeners.clear();
    }

    public interface EntityManagerListener {

        void entityAdded(Entity entity);

        void entityRemoved(Entity entity);
    }
}
