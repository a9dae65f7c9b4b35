package com.fentaria.cosmic;

import com.fentaria.utils.DeltaUpdatable;

/**
 * <p>
 * For simple update(dt) work items. The update delegate method is run in the worker thread
 * or in the render thread depending on {@link #isRunInRenderThread()}.
 * </p>
 * <p>
 * Like the familiar {@link ProcessorComponent}, but this Processor Component allows the user 
 * to invoke the update method of a target object.
 * </p>
 * 
 */
public final class ProcessorComponentUpdate extends ProcessorComponent {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Update method will be invoked.
	 */
	private DeltaUpdatable target = null;
	
	
	/**
	 * This constructor leaves runInRenderThread false, so the target is updated from the worker
	 * thread.
	 */
	public ProcessorComponentUpdate(DeltaUpdatable target) {
		this.target = target;
	}

	public ProcessorComponentUpdate(DeltaUpdatable target, boolean runInRenderThread) {
		super( runInRenderThread);
		this.target = target;
	}
	
	public ProcessorComponentUpdate(DeltaUpdatable target, boolean runInRenderThread,int _priority) {
		super( runInRenderThread);
		this.target = target;
		// Set after the super constructor and before activation, so the priority is in place when
		// the manager sorts on add.
		priority = _priority;
	}
	
	
	/**
	 * Invokes the target's update method with a fixed time step of 1/30 second.
	 */
	@Override
	public void updateComponent() {
		// 0.033333335F is the float value of 1/30, matching PhysicsComponentManager.timeTick. It
		// is passed whatever the real interval between calls is.
		target.update( 0.033333335F);
	}
}
