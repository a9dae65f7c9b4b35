/*
 * Shared frame plumbing for the render managers. update runs the registered render thread
 * updaters, then each render set's pre-draw updatables. setRenderGlobals copies this manager's
 * texture and wireframe switches into a renderer. sync paces frames to at most 60 a second by
 * sleeping off the rest of each frame's time.
 */
package com.fentaria.jist3d.render;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the render managers (JOGL and LWJGL): the render sets, window size, clear colour and
 * global states, and the per-frame update that runs the render thread updaters and then each
 * render set's pre-draw work. The subclasses set up GL in init, follow the window in reshape and
 * draw a frame in display.
 */
public abstract class RendererManagerBase {

	/**
	 * Work run on the render thread at the start of each frame, with the GL handle of the frame.
	 */
	public interface RenderUpdatable {
		void renderUpdate(Object glHandle);
	}

	/** Nanoseconds per frame for sync: 60 frames a second */
	private static final long FRAME_NANOS = 1000000000L / 60;

	/**
	 * Static, so the value is shared by every manager instance.
	 */
	protected static boolean supportedVBO = false;

	protected final List<RenderSet> renderSets = new ArrayList<RenderSet>();
	private final List<RenderUpdatable> renderThreadUpdaters = new ArrayList<RenderUpdatable>();

	/** RGBA the frame is cleared to */
	protected final float[] clearColor = new float[]{0, 0, 0, 1};
	protected int winWidth;
	protected int winHeight;
	/** Window height over width */
	protected float winAspectRatio;

	protected boolean globalTextureState = true;
	protected boolean globalWireFrameState = false;

	/**
	 * System.nanoTime at the end of the last sync; 0 before the first.
	 */
	private long lastSync = 0;

	/**
	 * @param glHandle the JOGL GLCanvas, or null for LWJGL
	 */
	public abstract void init(Object glHandle);

	public abstract void reshape(Object glHandle, int x, int y, int width, int height);

	/**
	 * @param glHandle the JOGL GL, or null for LWJGL
	 */
	public abstract void display(Object glHandle);

	/** True when init found vertex buffer object support */
	public static boolean isSupportedVBO() {
		return supportedVBO;
	}

	/** The live list of render sets; display draws the first */
	public List<RenderSet> getRenderSets() {
		return renderSets;
	}

	/**
	 * Adds work run on the render thread at the start of every frame.
	 */
	public void addRenderThreadUpdater(RenderUpdatable updatable) {
		synchronized (renderThreadUpdaters) {
			renderThreadUpdaters.add(updatable);
		}
	}

	/**
	 * Start of a frame: runs the render thread updaters, then the pre-draw work of every render
	 * set.
	 */
	public void update(Object glHandle) {
		// Updaters run under the list lock, so addRenderThreadUpdater from another thread waits
		// for the pass to finish. The size is re-read each step, so an updater added on this
		// thread during the pass also runs in it.
		synchronized (renderThreadUpdaters) {
			for (int i = 0; i < renderThreadUpdaters.size(); i++) {
				renderThreadUpdaters.get(i).renderUpdate(glHandle);
			}
		}
		// Render sets run after every updater, in list order; renderSets itself is read without a
		// lock.
		for (int i = 0; i < renderSets.size(); i++) {
			renderSets.get(i).preDrawUpdate();
		}
	}

	/**
	 * Hands the global texture and wireframe states to the renderer.
	 */
	protected void setRenderGlobals(RenderSetRendererBase renderer) {
		renderer.globalTextureState = globalTextureState;
		renderer.globalWireFrameState = globalWireFrameState;
	}

	/**
	 * End of a frame: sleeps for what is left of the frame time, so frames come at most 60
	 * times a second. A JOGL frame paints on the event dispatch thread holding the AWT lock, so
	 * it does not sleep there (the window would get no input); GLDisplay's loop waits instead.
	 */
	protected void sync() {
		// Time left in this frame. 10 ms after the last sync, wait is 16666666 - 10000000 =
		// 6666666 ns, slept as 6 ms plus 666666 ns.
		long wait = lastSync + FRAME_NANOS - System.nanoTime();
		if (wait > 0 && !java.awt.EventQueue.isDispatchThread()) {
			try {
				// A positive wait modulo 1000000 is always in 0..999999, the nanosecond range
				// Thread.sleep accepts.
				Thread.sleep(wait / 1000000L, (int) (wait % 1000000L));
			} catch (InterruptedException e) {
				// Restores the interrupt flag so code further up can still see the interrupt.
				Thread.currentThread().interrupt();
			}
		}
		// Taken after sleeping, so the next frame's time is counted from the end of this sync.
		lastSync = System.nanoTime();
	}
}
