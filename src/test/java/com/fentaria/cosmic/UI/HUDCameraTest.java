/*
 * Checks that the HUD root's world matrix is built from the camera of the current frame. A
 * first-person camera and the HUD are set up through Cosmic, then the camera is moved and one
 * render update is run. The HUD root must then equal that new camera matrix, scaled on x and y by
 * the near clip distance times HUD.scaleFOV.
 */
package com.fentaria.cosmic.UI;

import static org.junit.Assert.assertArrayEquals;

import com.fentaria.Cosmic;
import com.fentaria.cosmic.CameraBehaviorFirstPerson;
import com.fentaria.cosmic.RenderComponentManager;
import com.fentaria.jist3d.render.Camera;
import com.fentaria.jist3d.render.impl.RenderManagerImpl;
import com.fentaria.jist3d.render.impl.RenderSetRendererImpl;
import com.fentaria.scene.Matrix;
import com.fentaria.vecmath.Vector3f;

import org.junit.Test;

public class HUDCameraTest {

	/** The HUD is drawn with the camera of the same frame, not the one before. */
	@Test
	public void hudFollowsTheCameraInTheSameFrame() {
		RenderComponentManager.inst.initialize(new RenderSetRendererImpl(), new RenderManagerImpl());
		CameraBehaviorFirstPerson cam = Cosmic.createFirstPersonCameraBehavior();
		cam.setEnabled(true);
		Cosmic.initHUD(cam);
		// The first update settles the HUD against the starting camera, so a stale matrix from it
		// would differ from the one expected below.
		RenderComponentManager.inst.getRenderManager().update(null);

		// The camera moves between the two updates; the HUD must follow within the second update
		// itself.
		cam.setTracking(new Vector3f(3, 2, 10), new Vector3f(0, 0, -5), null);
		RenderComponentManager.inst.getRenderManager().update(null);

		Matrix expected = new Matrix();
		cam.getCamera().getCameraMatrix(expected);
		// The scale is nearClip × scaleFOV on x and y and 1 on z.
		expected.setScale(Camera.nearClip * HUD.scaleFOV, Camera.nearClip * HUD.scaleFOV, 1.0f);
		float[] want = new float[16], got = new float[16];
		expected.getFloatArray(want);
		RenderComponentManager.inst.getHUD().getHudRoot().getTransform().getWorldMatrix().getFloatArray(got);
		assertArrayEquals(want, got, 1e-5f);
	}
}
