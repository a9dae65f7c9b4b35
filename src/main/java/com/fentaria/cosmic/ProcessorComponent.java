package com.fentaria.cosmic;

/**
 * Enables an Entity to invoke a custom update delegate from the {@link ProcessorComponentManager}.
 * Similar to other components, this is an systems component that is to be added
 * to an entity. Add this component to allow the processor manager to update your
 * entity.
 * 
 */
public class ProcessorComponent extends EntityComponent {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Chooses which processor manager list the component joins. It is read both when the component
	 * is added and when it is removed.
	 */
	private boolean runInRenderThread = false;
	
	/**
	 * The run priority of this component. Components that run in the render thread
	 * are updated in ascending order of this value: smaller numbers run before larger numbers.
	 * This priority only affects the update order.
	 */
	public int priority = 0;
	

	public ProcessorComponent() {		
		
	}
	
	public ProcessorComponent(boolean runInRenderThread) {
		this.runInRenderThread = runInRenderThread;
	}
	
	
	/**
	 * This method is the standard update method for the processor component. It is invoked from the
	 * the Processor Component Manager. Override this method to implement your desired functionality.
	 */
	public void updateComponent() {
		
	}
	
	
// AbstractEntityComponent  -----------------------------------------------------

	@Override
	protected void activated() {
		// Registration happens on activation, so the value of runInRenderThread at that moment
		// picks the list.
		ProcessorComponentManager.inst.addComponent( this);
	}
	
	
	@Override
	protected void deactivated(Entity ent) {
		// The manager only queues the removal; the component may still be updated until the
		// current pass ends.
		ProcessorComponentManager.inst.removeComponent(this, ent);
	}


	public boolean isRunInRenderThread() {
		return runInRenderThread;
	}

	/**
	 * When live, the remove and re-add bracket the flag change. Removal must see the old flag so
	 * it targets the old list, and the add must see the new flag.
	 */
	public void setRunInRenderThread(boolean runInRenderThread) {
		if(this.runInRenderThread != runInRenderThread) {
			if(isLive()) {
				ProcessorComponentManager.inst.removeComponent(this, getEntity());
				this.runInRenderThread = runInRenderThread;
				ProcessorComponentManager.inst.addComponent(this);
			} else {
				this.runInRenderThread = runInRenderThread;				
			}
		}
	}
	
}
