/*
 * Tests renderer core pieces. AppearanceManager hands back one shared instance for equal
 * appearances and tells listeners when it adds one. Camera builds a perspective matrix that maps
 * the clip planes to −1 and 1. A manager's update runs render-thread updaters before pre-draw
 * updatables on every frame. RenderSet sorts transparent shapes from far to near even with many
 * equal depths.
 */
package com.fentaria.jist3d.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.fentaria.jist3d.util.Updatable;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class RenderCoreTest {

	/**
	 * Records only the appearances added; the other events are ignored.
	 */
	static class RecordingListener implements AppearanceManager.AppearanceManagerListener {
		final List<Appearance> added = new ArrayList<Appearance>();
		public void appearanceAdded(Appearance appr) { added.add(appr); }
		public void appearanceTemplateAdded(String name, Appearance appr) { }
		public void appearancesCleared() { }
		public void appearanceTemplatesCleared() { }
	}

	@Test
	public void appearanceManagerSharesEqualAppearancesAndTellsListeners() {
		RecordingListener lis = new RecordingListener();
		// The manager and its listener list are static, so other tests may have added appearances
		// already; the checks below compare only the newest ones.
		AppearanceManager.addListener(lis);
		Material m = new Material();
		Appearance a = new Appearance();
		a.material = m;
		a.color[1] = 0.25f;
		// b copies a's values and refers to the same Material object.
		Appearance b = new Appearance(a);

		assertSame(a, AppearanceManager.getAppearanceInstance(a));
		// b is equal to a, so the stored a is returned and nothing new is added.
		assertSame(a, AppearanceManager.getAppearanceInstance(b));
		assertEquals(1, lis.added.size());

		// a different value or another material object makes a new instance
		Appearance c = new Appearance(a);
		c.hasAlpha = true;
		Appearance d = new Appearance(a);
		d.material = new Material();
		assertSame(c, AppearanceManager.getAppearanceInstance(c));
		assertSame(d, AppearanceManager.getAppearanceInstance(d));
		assertEquals(3, lis.added.size());
		// The three appearances added must be the last three in the manager's list, in the same
		// order.
		assertEquals(lis.added, AppearanceManager.getAppearances().subList(AppearanceManager.getAppearances().size() - 3, AppearanceManager.getAppearances().size()));
	}

	@Test
	public void perspectiveMapsClipPlanesToDepthRange() {
		Camera cam = new Camera();
		cam.setAspectRatio(0.5f);
		cam.rebuildPerspectiveMatrix();
		float[] m = cam.eyeFrustumMatrix;
		for (float d : new float[]{Camera.nearClip, Camera.farClip}) {
			// eye point (0,0,-d): clip z = m[10]*-d + m[14], w = d
			float ndcZ = (m[10] * -d + m[14]) / d;
			// Near must map to −1 and far to +1.
			assertEquals(d == Camera.nearClip ? -1f : 1f, ndcZ, 1e-4f);
		}
		// f is the cotangent of half the vertical field of view.
		float f = (float) (1 / Math.tan(Math.toRadians(Camera.fieldOfView / 2)));
		assertEquals(f, m[5], 1e-5f);
		// With aspect 0.5, the x scale is f × 0.5.
		assertEquals(f * 0.5f, m[0], 1e-5f);   // height over width
		// m[11] = −1 makes the clip w equal to the eye distance −z.
		assertEquals(-1f, m[11], 0);
	}

	@Test
	public void updateRunsRenderThreadWorkBeforePreDrawWork() {
		final List<String> calls = new ArrayList<String>();
		RendererManagerBase manager = new RendererManagerBase() {
			public void init(Object glHandle) { }
			public void reshape(Object glHandle, int x, int y, int width, int height) { }
			// display only calls update, so each frame runs the manager's own order of work.
			public void display(Object glHandle) { update(glHandle); }
		};
		RenderSet set = new RenderSet();
		set.addPreDrawUpdatable(new Updatable() {
			public void update() { calls.add("preDraw"); }
		});
		manager.getRenderSets().add(set);
		manager.addRenderThreadUpdater(new RendererManagerBase.RenderUpdatable() {
			public void renderUpdate(Object glHandle) { calls.add("render " + glHandle); }
		});
		manager.display("gl");
		manager.display("gl");
		// The updater is not dropped after it runs; it runs again on the second frame, still
		// before the pre-draw work.
		assertEquals("[render gl, preDraw, render gl, preDraw]", calls.toString());
	}

	@Test
	public void transparentListSortsFarToNearEvenWithEqualDepths() {
		RenderSet set = new RenderSet();
		for (int i = 0; i < 200; i++) {
			Shape s = new Shape("s" + i);
			// Depths take the seven values 0 to −6 over and over across 200 shapes.
			s.cameraZ = -(i % 7);   // many equal depths
			set.getDrawListTransparent().add(s);
		}
		set.sortDrawListTransparentByDepth();
		List<Shape> sorted = set.getDrawListTransparent();
		// The most negative camera z, the farthest shape, comes first.
		assertEquals(-6f, sorted.get(0).cameraZ, 0);
		for (int i = 1; i < sorted.size(); i++) {
			assertEquals(true, sorted.get(i - 1).cameraZ <= sorted.get(i).cameraZ);
		}
	}
}
