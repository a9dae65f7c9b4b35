/*
 * Tests the third-person camera: moving a turned camera must give the same eye view matrix as a
 * camera set up at that place, and reset must make later updates close the gap between the
 * position offset and its home. The NoInput stub never zooms and drops all events, so only update
 * and reset change the offset.
 */
package com.fentaria.cosmic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fentaria.jist3d.render.Camera;
import com.fentaria.vecmath.Vector3f;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import org.junit.Test;

public class CameraBehaviorThirdPersonTest {

	private static class NoInput implements CameraBehaviorThirdPerson.CameraBehaviorThirdPersonInputHandler {
		public boolean isZoomingIn() { return false; }
		public boolean isZoomingOut() { return false; }
		public void setCameraBehavior(CameraBehaviorThirdPerson behavior) {}
		public void processKeyEvent(KeyEvent keyEvent) {}
		public void processMouseEvent(MouseEvent mouseEvent) {}
	}

	/** Moving a turned camera keeps its turn: the view is the one the full transform gives. */
	@Test
	public void movingATurnedCameraViewsFromTheNewPlace() {
		CosmicCamera expected = new CosmicCamera(new Camera());
		expected.setCameraTransform(new Vector3f(1, 2, 3), 0, (float) Math.PI / 2);
		CosmicCamera moved = new CosmicCamera(new Camera());
		moved.setCameraTransform(new Vector3f(), 0, (float) Math.PI / 2);
		moved.setPosition(new Vector3f(1, 2, 3));
		assertArrayEquals(expected.getCamera().eyeViewMatrix, moved.getCamera().eyeViewMatrix, 1e-5f);
		// The transform is set again so the three-float overload starts from the same state as the
		// vector one.
		moved.setCameraTransform(new Vector3f(), 0, (float) Math.PI / 2);
		moved.setPosition(1, 2, 3);
		assertArrayEquals(expected.getCamera().eyeViewMatrix, moved.getCamera().eyeViewMatrix, 1e-5f);
	}

	/** After reset() the updates move the offset back toward its home value. */
	@Test
	public void resetReturnsOffsetHome() throws InterruptedException {
		Vector3f home = new Vector3f(0, 3, 10);
		CameraBehaviorThirdPerson cam = new CameraBehaviorThirdPerson(new CosmicCamera(new Camera()), new NoInput(), home, new Vector3f());
		cam.update();
		cam.getPositionOffset().set(10, 3, 0);
		float gap = cam.getPositionOffset().distance(home);

		cam.update();
		// Delta 0: an update without a reset leaves the offset exactly where it was.
		assertEquals("no reset asked: offset stays", gap, cam.getPositionOffset().distance(home), 0);

		cam.reset();
		// Thirty updates with 20 ms sleeps let time pass between them.
		for (int i = 0; i < 30; i++) {
			Thread.sleep(20);
			cam.update();
		}
		// Home (0,3,10) and the offset (10,3,0) are √200 ≈ 14.1 apart; at least a fifth of that
		// gap must be closed.
		assertTrue(cam.getPositionOffset().distance(home) < gap * 0.8f);
	}
}
