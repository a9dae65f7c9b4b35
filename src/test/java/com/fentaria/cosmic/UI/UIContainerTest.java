package com.fentaria.cosmic.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fentaria.scene.Node;
import com.fentaria.scene.Transform;
import com.fentaria.scene.particles.TextParticleGroup;
import com.fentaria.vecmath.Vector3f;

import org.junit.Test;

public class UIContainerTest {

	private static UIComponent item(float x, float y) {
		UIComponent comp = new UIComponent(new Node("item", new Transform())) {
			@Override
			public void refreshTextures() {
			}
		};
		comp.matIn.setTranslation(new Vector3f(x, y, -1.001f));
		return comp;
	}

	/** The palette places a HUD item by panning its container in: the item must go to its matIn. */
	@Test
	public void panningTheContainerPansItsComponents() {
		UIContainer container = new UIContainer();
		UIComponent a = item(-0.7f, 0.25f);
		UIComponent b = item(0.5f, -0.5f);
		container.addComponent(a);
		container.addComponent(b);

		container.setPannedIn();
		assertTrue(a.isPannedIn() && b.isPannedIn());
		Vector3f pos = a.node.getTransform().getLocalMatrix().getTranslation(new Vector3f());
		assertEquals(-0.7f, pos.x, 1e-6f);
		assertEquals(0.25f, pos.y, 1e-6f);

		// the HUD updates each component of a container itself
		container.panOut();
		for (int i = 0; i < 25; i++) {
			a.update(1 / 30.0f);
			b.update(1 / 30.0f);
		}
		assertTrue(a.isPannedOut() && b.isPannedOut());
		pos = b.node.getTransform().getLocalMatrix().getTranslation(new Vector3f());
		assertEquals(0f, pos.x, 1e-6f);
	}

	/** A label moved after it is built marks its text transform changed. */
	@Test
	public void movedLabelTextIsUpdated() {
		CosmicUILabel label = new CosmicUILabel("label");
		// a text group without a font texture, so no texture load waits for a GL thread
		label.textPG = new TextParticleGroup();
		label.textPG.initialize(4);
		Transform transform = label.getTextPG().getShapeNode().getTransform();
		transform.dirty = false;
		label.textPos.set(0.5f, 0.5f, 0);
		label.refreshTextTransform();
		assertTrue(transform.dirty);
	}
}
