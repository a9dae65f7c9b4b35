/*
 * Stores the two global switches a renderer consults. RendererManagerBase.setRenderGlobals writes
 * both fields directly from the same package, while only the texture state has a public setter.
 */
package com.fentaria.jist3d.render;

/**
 * Base of the renderers that draw a RenderSet (JOGL and LWJGL). Holds the global states the
 * render manager hands over before each pass.
 */
public abstract class RenderSetRendererBase {

	/** When false no shape is textured */
	protected boolean globalTextureState = true;
	/** When true shapes are drawn unlit, untextured and white */
	protected boolean globalWireFrameState = false;

	public void setGlobalTextureState(boolean globalTextureState) {
		this.globalTextureState = globalTextureState;
	}
}
