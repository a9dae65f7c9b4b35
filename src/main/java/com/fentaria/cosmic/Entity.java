package com.fentaria.cosmic;

import com.fentaria.tools.CosmicResource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * An Entity stores and manages all of its components. Entities may be added and
 * removed from an entity manager and sub Entities may be added to an entity. The
 * type of component and its lifetime is defined by the component class itself.
 * Composition allows rapid use, reignment, and reuse of various types of entity
 * without effecting the performance of existing similar entities. <br/><br/>
 *
 * IE, A memory entity doesn't need a collision component and could be defined
 * differently from a geometry entity that does need a collision object. A
 * special GLevelSky component could be created specifically for a sky entity,
 * while a GLevelWater component could be created for a lake entity.<br/><br/>
 *
 * Entities may be destroyed or changed by removing components, adding new
 * components or reassigning components.<br/><br/>
 *
 * Entities can be cached through serialization which is done through this class
 * as well. System specific entity code should be created and maintained in
 * system specific optimized components and entities.<br/><br/>
 *
 * Entities can contain sub entities that auto-synchronize with the managing
 * Entity manager. An entity contained within an Entity manager must not itself
 * be contained within another Entity mangager or attempted exception will be
 * thrown.
 */
public final class Entity implements Serializable {

    /**
     * Saved entity files are read back with Java serialization, so changing this value makes
     * previously saved files fail to load.
     */
    private static final long serialVersionUID = 1L;
    /**
     * the name of the entity may be used by game logic to lookup entities or
     * search through a collection of entities.
     */
    private String name = "MysteryEntity";
    /**
     * the map of all components.
     */
    private final Map<Class,EntityComponent> componentMap = new HashMap<Class,EntityComponent>();
    /**
     * component fields.
     * setting a component sets its corrisponding field in addition to adding it
     * to the componentmap. these fields allow for optimized access of these
     * common and important components.
     * accessing the component directly is cheaper than using getComponent(Class key).
     */
    public RenderComponent renderComponent = null;
    /**
     * These fields mirror componentMap, and only addComponent and removeComponent keep the two in
     * step; assigning a field directly leaves the map unchanged.
     */
    public CollisionComponent collisionComponent = null;
    public PhysicsComponent physicsComponent = null;
    public GameComponent gameComponent = null;
    public ProcessorComponent procComponent = null;
    public ParticleGroupComponent particleComponent = null;
    /**
     * list of sub entities of the current entity.
     */
    private final List<Entity> subEntities = new ArrayList<Entity>();
    /**
     * parent entity
     */
    private Entity parent = null;
    /**
     * the entity mangager that this entity is contained by, and the entitymanager
     * that controls if this entity is live.
     */
    private transient EntityManager entityManager = null;

    /**
     * default constructor creates entity with the default name.
     */
    public Entity() {
    }

    /**
     * creates an entity with a name. The name of an entity should not be used
     * by any of the entities components or any other entity in the entity
     * manager.
     *
     * @param name the name of the Entity.
     */
    public Entity(String name) {
        this.name = name;
    }

    /**
     * associate a component with this entity. This component also becomes live
     * and will peform appropriatly depending on the type of component.
     * setting or assigning a component to an entity that is live, will add the
     * component the appropriate system. ie, if the entitiy is live in the
     * entity manager that can support physics components, then the physics
     * component will be added to the physics component managers tracking,
     * and may be processed as such.
     *
     * @param key the class to be used for retreval.
     * @param component the component to add.
     */
    public void addComponent(Class key, EntityComponent component) {
        synchronized (componentMap) {
            // A component already under this key is detached first; if it was live,
            // setEntity(null) deactivates it with this entity as its former owner.
            if (componentMap.containsKey(key)) {
                componentMap.get(key).setEntity(null);
            }
            componentMap.put(key, component);
            component.setEntity(this);
            // The direct field is chosen by the component's type, not by the key, so any class may
            // serve as the key.
            setComponentDirect(component);
            // Components added to an entity that is not live stay inactive;
            // EntityManager.addEntity activates them when the entity goes live.
            if (entityManager != null) {
                component.activate();
            }
        }
    }

    /**
     * convenience method to add a componet to an entity using its getClass() value
     * as its Class key.
     *
     * @param component component to add to this entity.
     */
    public void addComponent(EntityComponent component) {
        // The key is the runtime class, so a lookup by a superclass or interface such as
        // RenderComponent.class will not find a component added this way.
        this.addComponent(component.getClass(), component);
    }

    /**
     * set the component direct, this increases ease and speed of accessing
     * the most comonly used components and avoids the more expensive hashmap
     * lookup. any class may be used as a key when adding to the hashmap.
     *
     * @param component
     */
    private void setComponentDirect(EntityComponent component) {
        // Checks run in a fixed order, so a component implementing several of these types fills
        // only the first matching field.
        if (component instanceof RenderComponent) {
            renderComponent = (RenderComponent) component;
        } else if (component instanceof CollisionComponent) {
            collisionComponent = (CollisionComponent) component;
        } else if (component instanceof PhysicsComponent) {
            physicsComponent = (PhysicsComponent) component;
        } else if (component instanceof GameComponent) {
            gameComponent = (GameComponent) component;
        } else if (component instanceof ProcessorComponent) {
            procComponent = (ProcessorComponent) component;
        } else if (component instanceof ParticleGroupComponent) {
            particleComponent = (ParticleGroupComponent) component;
        }
    }
    /**
     * Clears the field chosen by the same type order as setComponentDirect, whatever component
     * that field currently holds.
     */
    private void clearComponentDirect(EntityComponent component) {
        if (component instanceof RenderComponent) {
            renderComponent = null;
        } else if (component instanceof CollisionComponent) {
            collisionComponent = null;
        } else if (component instanceof PhysicsComponent) {
            physicsComponent = null;
        } else if (component instanceof GameComponent) {
            gameComponent = null;
        } else if (component instanceof ProcessorComponent) {
            procComponent = null;
        } else if (component instanceof ParticleGroupComponent) {
            particleComponent = null;
        }
    }

    /**
     * get a component by key. If the component has been previously associated,
     * with this getComponent() it may be returned, but not garunteed. The
     * type of component to be retreved is determined by that component classes
     * implementation.
     *
     * @param <T>
     * @param key the key to lookup with.
     * @return the component associated with this key.
     */
    @SuppressWarnings("unchecked")
    public <T extends EntityComponent> T getComponent(Class<T> key) {
        // Matches the exact key only and returns null when nothing was added under it.
        return (T) componentMap.get(key);
    }

    /**
     * check to see if this entity has a component of a particular class.
     *
     * @param key class key
     * @return true if it has a component of that matching class key, false otherwise.
     */
    public boolean hasComponent(Class key) {
        // addComponent dereferences the component, so a stored value is never null and this equals
        // a containsKey test.
        return getComponent(key) != null;
    }

    /**
     * get all the components contained by this entity.
     *
     * @return iterator of components, entry in single object.
     */
    public Iterable<EntityComponent> getComponents() {
        Iterable<EntityComponent> comps = null;
        synchronized (componentMap) {
            // This is the map's live values view, not a copy; adding or removing a component while
            // iterating it throws ConcurrentModificationException.
            comps = componentMap.values();
        }
        return comps;
    }

    /**
     * get the size of components contained by this entity.
     *
     * @return size of components contained by this entity.
     */
    public int getComponentCount() {
        return componentMap.size();
    }

    /**
     * remove a component from this entity using the component class as key.
     * if the component is active, then the component being removed goes out of
     * live play and is acted differently, depending on the type of component
     * that is removed.
     *
     * @param key class key.
     */
    public void removeComponent(Class key) {
        synchronized (componentMap) {
            EntityComponent comp = componentMap.remove(key);
            if (comp != null) {
                // Detaching a live component deactivates it through setEntity.
                comp.setEntity(null);
                clearComponentDirect(comp);
            }
        }
    }

    /**
     * search through the contained components the removes the component
     * specifically if it is contained by this entity. Should be used in cases
     * where the component used by this logic uses an interface or super class
     * that your not sure matches the type of component implementation.
     *
     * @param remove component compare and remove
     */
    public void removeComponent(EntityComponent remove) {
        synchronized (componentMap) {
            for (Class key : componentMap.keySet()) {
                EntityComponent comp = componentMap.get(key);
                // Compares identity, not equals; only the first matching entry is removed.
                if (comp == remove) {
                    componentMap.remove(key);
                    comp.setEntity(null);
                    clearComponentDirect(comp);
                    // Leaving the loop right after the removal keeps the key-set iterator from
                    // throwing ConcurrentModificationException.
                    break;
                }
            }
        }
    }

    void setParent(Entity entity) {
        parent = entity;
    }

    /**
     * get the parent entity.
     *
     * @return parent parent of the entity.
     */
    public Entity getParent() {
        return parent;
    }

    /**
     * remove a entity from its parent. If the entity has no parent, it is
     * removed from its entity manager instead.
     * This is the most convenient way to detach and entity from an entity manager
     * or deactivate an entity.
     *
     * @return parent removed from.
     */
    public Entity removeFromParent() {
        if (parent != null) {
            // The parent also takes this entity out of its manager when the parent is live.
            parent.removeEntity(this);
        } else {
            if (entityManager != null) {
                entityManager.removeEntity(this);
            }
        }
        return parent;
    }

    /**
     * create a contact and relation with the sub entity.
     *
     * @param entity sub entity to be added.
     */
    public void addEntity(Entity entity) {
        // EntityManager.addEntity rejects live entities, so a live entity, or one with a parent,
        // is first detached from its old parent or manager.
        if (entity.isLive() || entity.getParent() != null) {
            entity.removeFromParent();
        }
        synchronized (subEntities) {
            entity.setParent(this);
            subEntities.add(entity);
        }
        // Only a live parent makes the new child live; under a detached parent the child goes live
        // later, when the parent is added.
        if (entityManager != null) {
            entityManager.addEntity(entity);
        }
    }

    /**
     * remove a subentity contained by this entity.
     *
     * @param entity sub entity to remove
     */
    public void removeEntity(Entity entity) {
        // The manager removal runs while the entity is still linked, so its components are
        // deactivated and its own sub entities leave the manager too.
        if (entityManager != null) {
            entityManager.removeEntity(entity);
        }
        synchronized (subEntities) {
            subEntities.remove(entity);
            entity.setParent(null);
            // Clears the manager on the whole subtree, even when this entity was never live.
            entity.setEntityManager(null);
        }
    }

    /**
     * removes all sub entities from the current entity.
     */
    public void removeAllSubEntities() {
        // Iterates a copy because removeEntity changes subEntities.
        List<Entity> ent = new ArrayList<Entity>();
        ent.addAll(subEntities);
        Iterator<Entity> e = ent.iterator();
        while (e.hasNext()) {
            removeEntity(e.next());
        }
    }

    /**
     * set internal entity manager. sub entities will use this internal version to
     * let sub entities know what entity manager they are associate
     * with as a sub entity.
     * setting the internal entity manager is not the same as adding the entity
     * to an Entity Manager. Entities may be added to other entities that are
     * not in Entity Managers.
     *
     * @param em entity manager for this entity.
     */
    void setEntityManager(EntityManager em) {
        // Recurses so every entity in the subtree reports the same manager and liveness.
        entityManager = em;
        for (int i = 0; i < subEntities.size(); i++) {
            Entity subEntity = subEntities.get(i);
            subEntity.setEntityManager(em);
        }
    }

    /**
     * get the entity manager of this entity. sub entities will return the same
     * entity manager as their parents in order to know what entity manager they
     * are a part of, when the parent is in an enitity manager.
     *
     * @return the entity manager that contains this entity.
     */
    public EntityManager getEntityManager() {
        return entityManager;
    }

    /**
     * check to see if this entity is a live entity. live entities are contained
     * by an entity manager and there for components and sub entities will work
     * internally and participate in the live logic system of their class types.
     *
     * @return true if this entity is contained by an entity manager, false otherwise.
     */
    public boolean isLive() {
        return entityManager != null;
    }

    /**
     * get the number of direct sub entities of this entity.
     *
     * @return size of contained sub entities
     */
    public int subEntityCount() {
        return subEntities.size();
    }

    /**
     * get a sub entity using its index value.
     *
     * @param index index value
     * @return entity at specified index.
     */
    public Entity getEntity(int index) {
        // Throws IndexOutOfBoundsException for an index outside 0 to subEntityCount() - 1.
        return subEntities.get(index);
    }

    /**
     * search the direct sub entities for a name.
     * this does not search deeper into the tree to find an entity by name.
     *
     * @param name the name to search sub entities for. this searches sub
     * entities only, NOT the current entity that is being searched from.
     * @return first entity of matching name, null if none are found.
     */
    public Entity getEntity(String name) {
        for (int i = 0; i < subEntities.size(); i++) {
            // A null name throws NullPointerException once there is a sub entity; sub entities
            // with a null name never match.
            if (name.equals(subEntities.get(i).getName())) {
                return subEntities.get(i);
            }
        }
        return null;
    }

    /**
     * get the assigned name of this entity
     *
     * @return name
     */
    public String getName() {
        return name;
    }

    /**
     * set or reset the name of an entity.
     *
     * @param name new name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * ${class-name}: ${Object.toString()}
     *
     * @return name + ": " + super.toString();
     */
    @Override
    public String toString() {
        return name + ": " + super.toString();
    }

    /**
     * load an entity from a resource. After reading, postLoad() is invoked on
     * all components of the entity and its sub entities.
     *
     * @param filePath resource to load, read as a stream.
     * @return entity from file
     */
    public static Entity load(String filePath) {
        System.out.println("Load Entity from " + filePath);
        CosmicResource resource = new CosmicResource(filePath);
        Entity entity = null;
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(resource.getStream());
            // The entity manager and the component live flags are transient, so a loaded entity is
            // never live until it is added to a manager.
            entity = (Entity) in.readObject();
            in.close();
        } catch (Exception ex) {
            // Any failure, including a stream holding another class (ClassCastException), is
            // rethrown unchecked.
            throw new RuntimeException(ex);
        }
        if (entity != null) {
            // postLoad runs on the components of the whole subtree.
            entity.postLoad();
        }
        return entity;
    }

    /**
     * handy utility to save an Entity file to disk. If Entity already exists it
     * will be overwriten.
     *
     * @param filePath file to save to
     * @param entity entity to save
     */
    public static void save(String filePath, Entity entity) {
        System.out.println("Save " + entity + " to " + filePath);
        // Components may reshape their state for writing here; postLoad after the write restores
        // it, so the in-memory entity stays usable.
        entity.prepareToSave();
        File file = new File(filePath);
        File parentDir = file.getParentFile();
        // A bare file name has no parent directory, so mkdirs is skipped.
        if (parentDir != null) {
            parentDir.mkdirs();
        }
        FileOutputStream fos = null;
        ObjectOutputStream out = null;
        try {
            // Opening the file truncates an existing one before anything is written.
            fos = new FileOutputStream(file);
            out = new ObjectOutputStream(fos);
            // Writes the whole subtree and every object its components reference; all of them must
            // be Serializable, or NotSerializableException is thrown and wrapped.
            out.writeObject(entity);
            out.close();
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
        entity.postLoad();
    }

    /**
     * loop through and call the prepareToSave() of all loaded components.
     */
    private void prepareToSave() {
        for (EntityComponent comp : componentMap.values()) {
            comp.prepareToSave();
        }
        for (Entity sub : subEntities) {
            sub.prepareToSave();
        }
    }

    /**
     * loop through all loaded components and invoke their postLoad() call backs.
     */
    private void postLoad() {
        for (EntityComponent comp : componentMap.values()) {
            comp.postLoad();
        }
        for (Entity sub : subEntities) {
            sub.postLoad();
        }
    }

    /**
     * get the sub entities of this entity.
     *
     * @return the backing list of sub entities
     */
    public Iterable<Entity> getSubEntities() {
        // Changes made to this list through a cast bypass the parent and manager bookkeeping of
        // addEntity and removeEntity.
        return subEntities;
    }

    /**
     * writeObject for Entity.
     *
     * @param out output
     * @throws IOException exception
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        //cut off the parent to avoid recursive writes
        Entity p = parent;
        // Every entity clears its own parent while it is written; readObject links sub entities
        // back to their parent on load.
        parent = null;
        out.defaultWriteObject();
        // Restored so the in-memory tree is unchanged after saving.
        parent = p;
    }

    /**
     * readObject for Entity
     *
     * @param in input
     * @throws IOException exception
     * @throws ClassNotFoundException exception
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        for (Entity sub : subEntities) {
            sub.setParent(this);
        }
        System.out.println("");
        System.out.println("Reading " + name);
        System.out.println("");
    }
}
