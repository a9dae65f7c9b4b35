package com.fentaria.cosmic;

import java.io.Serializable;

/**
 * This absract implementation assumes all components that are added and removed
 * to an entity, are to be made active and added to the engine to be processed,
 * or inactive and removed from the engine. If this is undesired, then one
 * must write their own methods to setting the component direct in the entity
 * class and not assume entitymanagers expect entities, components and entities
 * with components. But only entity components.
 *
 * for example, it may be desiered to let some rare ocillation of lazy particle effects
 * out live and therefore out run the removed conections to an entity, and those lazy
 * particle effects may live out there lifes without an entity. For special cases like
 * that, just add the components direct to the engine. DON'T ADD THEM TO THE ENTITY!
 */
public abstract class EntityComponent implements Serializable {

    /**
     * Components are written inside saved entity files, so changing this value breaks loading
     * them.
     */
    private static final long serialVersionUID = 1L;
    /**
     * the entity associate to this component
     */
    public Entity entity = null;
    /**
     * marked as transient so if an entity or its components are serialize when
     * live, a new entity and its associated components wont be read back live.
     */
    private transient boolean live = false;

    /**
     * get the Entity for this EntityComponent.
     * @return entity that owns this component.
     */
    public Entity getEntity() {
        return entity;
    }

    /**
     * is the Entity and component added to an Entity Manager. Once an entity or
     * component is readObject(), then isLive() returns false until the
     * component is activated again.
     *
     * @return true if the entities that own this component is live. false otherwise.
     */
    public boolean isLive() {
        // live is transient, so a deserialized component reports false until activate() runs.
        return live;
    }

    /**
     * installs this to a new entity, replacing the previous owning entity.
     * if the new entity is null and this component is live, the component is
     * deactivated with the previous owner.
     *
     * @param ent entity that will owning this
     */
    void setEntity(Entity ent) {
        // The previous owner is kept so deactivated() receives the entity the component belonged
        // to.
        Entity previouseOwner = entity;
        entity = ent;
        // Only detaching a live component deactivates it; moving it to another non-null entity
        // keeps it live.
        if (entity == null && live) {
            deactivate(previouseOwner);
        }
    }

    /**
     * marks the component as live and calls the activated() callback.
     */
    void activate() {
        // The flag is set before the callback so activated() already sees isLive() as true;
        // deactivate likewise clears it before deactivated().
        this.live = true;
        this.activated();
    }

    /**
     * marks the component as not live and calls the deactivated() callback.
     */
    void deactivate(Entity ent) {
        this.live = false;
        this.deactivated(ent);
    }

    /**
     * callback when this component is noted to be now active.
     */
    protected void activated() {
        
    }

    /**
     * callback when this component is noted not to be active.
     * @param ent the entity that owned this component when it was deactivated.
     */
    protected void deactivated(Entity ent) {
        
    }

    /**
     * organize string into form of entity name and component string.
     * @return entity name + "->" + super.toString()
     */
    @Override
    public String toString() {
        // A detached component prints "null" as its entity name.
        String entityName = entity != null ? entity.getName() : "null";
        return entityName + "->" + super.toString();
    }

    /**
     * opportunity to the component to reform internal properties to be serialized.
     */
    public void prepareToSave() {
        
    }

    /**
     * opportunity to the component to reform internal properties from that were
     * serialized previously.
     */
    public void postLoad() {
        
    }
}
