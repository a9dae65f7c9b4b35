/*
 * Base for processor components whose work needs the render thread; every one of them passes true
 * to ProcessorComponent. The nested single-use form registers itself with the shared manager when
 * built and asks for its own removal on its first update.
 */
package com.fentaria.cosmic;

import com.fentaria.jist3d.render.RendererManagerBase;

/**
 * A {@link ProcessorComponent} that runs in the render thread, where the
 * {@link ProcessorComponentManager} hands it the GL handle through
 * {@link #renderUpdate(Object)} after each {@link #updateComponent()}.
 */
public abstract class ProcessorComponentRenderUpdate extends ProcessorComponent
		implements RendererManagerBase.RenderUpdatable {
	private static final long serialVersionUID = 1L;

	public ProcessorComponentRenderUpdate() {
		super(true);
	}

	/**
	 * Work done once in the render thread. Creating one queues it with the
	 * {@link ProcessorComponentManager}: its renderUpdate runs in the next render thread update,
	 * after which it is removed again. No entity or reference needs to be kept.
	 */
	public static abstract class ProcessorComponentSingleRenderUpdate extends ProcessorComponentRenderUpdate {
		private static final long serialVersionUID = 1L;

		public ProcessorComponentSingleRenderUpdate() {
			// Registration runs before the subclass constructor body, so fields that body sets may
			// not be set yet when the component is added.
			ProcessorComponentManager.inst.addComponent(this);
		}

		/**
		 * Queues the removal, which the manager applies after this pass, so renderUpdate runs once.
		 */
		@Override
		public void updateComponent() {
			ProcessorComponentManager.inst.removeComponent(this, null);
		}
	}
}
