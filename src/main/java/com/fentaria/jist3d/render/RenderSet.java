/*
 * Bundles what one view draws from: a Camera and a Light created with the set, an optional
 * renderer, and three live shape lists. At the start of a frame, after its render thread updaters,
 * RendererManagerBase.update calls preDrawUpdate on every set, and the registered updatables fill
 * the lists. The draw lists carry no locking.
 */
package com.fentaria.jist3d.render;

import com.fentaria.jist3d.util.Updatable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * What one view draws: a camera, a light, the renderer that draws it and the three draw lists
 * (opaque, opaque with transparent texture, transparent). The pre-draw updatables run before
 * every frame to fill the lists.
 */
public final class RenderSet {

	private final Camera camera = new Camera();
	private final Light light = new Light();
	/**
	 * Null until setRenderer is called.
	 */
	private RenderSetRendererBase renderer = null;

	private final ArrayList<Shape> drawListOpaque = new ArrayList<Shape>();
	private final ArrayList<Shape> drawListOpaqueTransparent = new ArrayList<Shape>();
	private final ArrayList<Shape> drawListTransparent = new ArrayList<Shape>();

	private final List<Updatable> preDrawUpdatables = new ArrayList<Updatable>();

	public Camera getCamera() {
		return camera;
	}

	public Light getLight() {
		return light;
	}

	public RenderSetRendererBase getRenderer() {
		return renderer;
	}

	public void setRenderer(RenderSetRendererBase renderer) {
		this.renderer = renderer;
	}

	public ArrayList<Shape> getDrawListOpaque() {
		return drawListOpaque;
	}

	public ArrayList<Shape> getDrawListOpaqueTransparent() {
		return drawListOpaqueTransparent;
	}

	public ArrayList<Shape> getDrawListTransparent() {
		return drawListTransparent;
	}

	/**
	 * Adds work run before each frame of this render set is drawn.
	 */
	public void addPreDrawUpdatable(Updatable updatable) {
		// Both this method and preDrawUpdate lock the list itself, so an updatable added from
		// another thread waits until the current pre-draw pass ends.
		synchronized (preDrawUpdatables) {
			preDrawUpdatables.add(updatable);
		}
	}

	/**
	 * Runs the pre-draw updatables in the order they were added.
	 */
	void preDrawUpdate() {
		synchronized (preDrawUpdatables) {
			// The size is re-read on each step. An updatable added by another updatable during the
			// pass, on the same thread (the lock is reentrant), therefore runs in that same pass.
			for (int i = 0; i < preDrawUpdatables.size(); i++) {
				preDrawUpdatables.get(i).update();
			}
		}
	}

	/**
	 * Sorts the transparent list by ascending camera z, so the farthest shape is drawn first.
	 */
	public void sortDrawListTransparentByDepth() {
		// Reorders the live list in place; Collections.sort is stable, so shapes at equal depth
		// keep their relative order.
		Collections.sort(drawListTransparent, new ZComparator());
	}
}
