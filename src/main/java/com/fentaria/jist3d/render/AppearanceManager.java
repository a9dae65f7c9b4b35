/*
 * Keeps a single static pool of Appearance objects and matches them by value.
 * getAppearanceInstance searches the pool with sameValues. It returns the first equal instance, or
 * it registers the argument and notifies every listener. Because all state is static, every caller
 * in the program shares the same pool. Only getAppearanceInstance takes the class lock; the
 * getters hand out the live collections.
 */
package com.fentaria.jist3d.render;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps one shared instance of each distinct Appearance, so shapes with the same render state
 * share one object and the renderer skips the state changes between them. Named appearance
 * templates are kept apart from the shared instances.
 */
public final class AppearanceManager {

	/**
	 * Receives changes of the managed appearances.
	 */
	public interface AppearanceManagerListener {
		/**
		 * Invoked by getAppearanceInstance while the AppearanceManager class lock is held, after
		 * appr is already in the managed list.
		 */
		void appearanceAdded(Appearance appr);
		void appearanceTemplateAdded(String name, Appearance appr);
		void appearancesCleared();
		void appearanceTemplatesCleared();
	}

	/**
	 * Searched linearly on every lookup, at one sameValues call per managed appearance; the
	 * entries are the callers' own objects.
	 */
	private static final List<Appearance> appearances = new ArrayList<Appearance>();
	/**
	 * A LinkedHashMap, so getTemplates yields the templates in the order their names were first
	 * put.
	 */
	private static final Map<String, Appearance> templates = new LinkedHashMap<String, Appearance>();
	private static final List<AppearanceManagerListener> listeners = new ArrayList<AppearanceManagerListener>();

	private AppearanceManager() {
	}

	/**
	 * Returns the managed appearance with the same values as appr. When there is none, appr
	 * itself becomes managed, the listeners are told, and appr is returned.
	 */
	public static synchronized Appearance getAppearanceInstance(Appearance appr) {
		// Returns the first instance, in insertion order, for which sameValues holds.
		for (int i = 0; i < appearances.size(); i++) {
			if (sameValues(appearances.get(i), appr)) {
				return appearances.get(i);
			}
		}
		// appr itself is stored, not a copy, so changing its fields later changes what future
		// lookups match against and what every sharer draws.
		appearances.add(appr);
		// Listeners run in the order they were added, still inside the lock, and they already see
		// appr in the list.
		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).appearanceAdded(appr);
		}
		return appr;
	}

	/** The live list of managed appearances */
	public static List<Appearance> getAppearances() {
		return appearances;
	}

	/** The live collection of appearance templates */
	public static Collection<Appearance> getTemplates() {
		return templates.values();
	}

	public static void addListener(AppearanceManagerListener listener) {
		listeners.add(listener);
	}

	/**
	 * Compares every value; the material and the textures must be the same objects.
	 */
	private static boolean sameValues(Appearance a, Appearance b) {
		// The material is compared by identity, so two separate Material objects with the same
		// colours still give two distinct appearances. color, uvToTextureMap and textureStageState
		// are compared element by element with Arrays.equals, where two null arrays count as
		// equal.
		return a == b || (a.material == b.material && a.textureEnable == b.textureEnable
				&& a.textureCount == b.textureCount && a.hasAlpha == b.hasAlpha
				&& a.alphaSrc == b.alphaSrc && a.alphaDest == b.alphaDest
				&& a.alphaTestFunction == b.alphaTestFunction && a.alphaTestValue == b.alphaTestValue
				&& a.alphaPriority == b.alphaPriority && a.depthBufferEnable == b.depthBufferEnable
				&& a.depthBufferWriteEnable == b.depthBufferWriteEnable && a.fogEnable == b.fogEnable
				&& a.ignoreVertexColors == b.ignoreVertexColors && a.CULL == b.CULL
				&& a.cullFace == b.cullFace && a.shadeModel == b.shadeModel && a.lineWidth == b.lineWidth
				&& Arrays.equals(a.color, b.color) && Arrays.equals(a.uvToTextureMap, b.uvToTextureMap)
				&& Arrays.equals(a.textureStageState, b.textureStageState));
	}
}
