/*
 * Base manager that holds a list of entity components and tells listeners about each add or remove
 * once the list has changed. initialize registers the manager with EntityManager under its runtime
 * class. On the first call it also creates an update entity whose ProcessorComponentUpdate runs
 * update in the render thread. This base update only prints a line and keeps no other per-frame
 * logic.
 */
package com.fentaria.cosmic;

import com.fentaria.utils.DeltaUpdatable;

import java.util.ArrayList;
import java.util.List;

/**
 * Generic component manager that keeps a list of entity components and notifies listeners of changes
 */
public class ComponentManager implements DeltaUpdatable
{
	protected boolean enabled = true;
	protected Entity updateEntity = null;
	protected ProcessorComponentUpdate updateProc = null;
	protected final List<EntityComponent> components = new ArrayList<EntityComponent>();
	public String name;

	public ComponentManager() {
		// The default name is the simple class name, '@', and the identity hash in hex.
		name = getClass().getSimpleName() + '@' + Integer.toHexString(hashCode());
	}

	public ComponentManager(String _name) {
		name = _name;
	}

	public String getName() {
		return name;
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
	 * initialize the ComponentManager
	 */
	public void initialize()
	{
		// Registration repeats on every call, but the update entity is created only while none
		// exists.
		EntityManager.inst.addUserData(getClass(), this);
		if (getUpdateEntity() == null)
		{
			updateEntity = new Entity(name);
			updateProc = new ProcessorComponentUpdate(this);
			updateProc.setRunInRenderThread(true);
			getUpdateEntity().addComponent(ProcessorComponent.class, updateProc);
			EntityManager.inst.addEntity(getUpdateEntity());
		}
	}

	/**
	 * Per-frame update; only logs the call
	 */
	@Override
	public synchronized void update(float deltaTime)
	{
		System.out.println("ComponentManager:update()");

		// The print above runs even when disabled, because the enabled test comes after it.
		if (!enabled)
			return;
	}

	public synchronized void addComponent(EntityComponent comp)
	{
		components.add(comp);
		// Listeners are called while the manager's lock is held, after the component is in the
		// list.
		for (int i = 0; i < listeners.size(); i++)
			listeners.get(i).componentAdded(comp);
	}

	public synchronized void removeComponent(EntityComponent comp, Entity previousOwner)
	{
		// Removes only the first equal element, and listeners are notified even when comp was not
		// in the list.
		components.remove(comp);

		for (int i = 0; i < listeners.size(); i++)
			listeners.get(i).componentRemoved(comp, previousOwner);
	}

	public Entity getUpdateEntity() {
		return updateEntity;
	}

	//-----------------------------------------------------------------------

	private List<ComponentManagerListener> listeners = new ArrayList<ComponentManagerListener>();

	public void addListener(ComponentManagerListener lis)
	{
		listeners.add(lis);
	}

	public void removeListener(ComponentManagerListener lis)
	{
		listeners.remove(lis);
	}

	public void removeAllListeners()
	{
		listeners.clear();
	}

	public interface ComponentManagerListener
	{
		public void componentAdded(EntityComponent component);

		public void componentRemoved(EntityComponent component, Entity previousOwnner);
	}
}
