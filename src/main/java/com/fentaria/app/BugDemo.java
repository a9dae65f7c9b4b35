/*
 * Builds a test scene of 33 by 33 text particle groups, each with a random colour and a long text,
 * under one root node held by a render entity, and rebuilds the grid on every Space key press.
 * initialize sets up the editor, the first-person camera and the entity before the first build,
 * and the input client captures the same root, so each rebuild replaces the earlier children.
 */
package com.fentaria.app;

import com.fentaria.Cosmic;
import com.fentaria.CosmicEngine;
import com.fentaria.cosmic.CameraBehavior;
import com.fentaria.cosmic.CameraBehaviorFirstPerson;
import com.fentaria.cosmic.Entity;
import com.fentaria.cosmic.EntityManager;
import com.fentaria.cosmic.RenderComponent;
import com.fentaria.cosmic.RenderComponentSceneGraph;
import com.fentaria.geometry.ShapeFactory;
import com.fentaria.input.InputManager;
import com.fentaria.scene.Node;
import com.fentaria.scene.Transform;
import com.fentaria.scene.particles.TextParticleGroup;
import com.fentaria.utils.MathUtils;
import com.fentaria.vecmath.Vector3f;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

public final class BugDemo extends CosmicEngine.AppBase {
	// **********************************************************************************************
	// Main
	// **********************************************************************************************
	public static void main(String[] args) {
		CosmicEngine.run(new BugDemo(), CosmicEngine.DEFAULT_WIDTH, CosmicEngine.DEFAULT_HEIGHT, false);
	}

	// **********************************************************************************************
	// Fields and initialization
	// **********************************************************************************************
	private Entity testRenderEntity = null;
	/**
	 * Sized for the 33 by 33 grid in testBug; index i*33+j reaches at most 32*33+32 = 1088, the
	 * last slot. If the loop size changes, this size must change with it.
	 */
	private TextParticleGroup[] textGroups = new TextParticleGroup[33*33];
	
	@Override
	public void initializeManagers() {
		Cosmic.initializeManagers();
	}
	
	@Override
	public void initialize() {
		// **** Testing ****
		Cosmic.openEditorWindows();		// Open editor

		System.out.println("Initializing Cosmic Engine Test...");
		
		// Set up camera
		CameraBehaviorFirstPerson camereBehavior = Cosmic.createFirstPersonCameraBehavior();
		camereBehavior.setEnabled(true);
		camereBehavior.setCameraPosition(new Vector3f(2.0f, 2.0f, 1.0f));
		CameraBehavior.setMainCamera(camereBehavior);

		// Create entities
		testRenderEntity = new Entity("Testing");
		final Node root = new Node("Root", new Transform());
		// The root node enters the scene only through this scene-graph render component; testBug
		// later fills it.
		testRenderEntity.addComponent(RenderComponent.class, new RenderComponentSceneGraph(root));
		EntityManager.inst.addEntity(testRenderEntity);

		// Test code
		testBug(root);

		// Handle input
		InputManager.inst.addInputClient(new InputManager.InputClient() {
			// **** Handlers ****
			@Override
			public void processKeyEvent(KeyEvent ke) {
				// Only key presses are handled, and only Space acts; every other key is ignored.
				if (ke.getID() == KeyEvent.KEY_PRESSED) {
					switch (ke.getKeyCode()) {
					case KeyEvent.VK_SPACE: testBug(root); break;
					}
				}
			}

			@Override
			public void processMouseEvent(MouseEvent mouseEvent) {}
		});

	}

	private void testBug(Node root) {
		// Clears the previous grid first, so repeated Space presses replace the groups instead of
		// stacking them.
		root.removeAllChildren();

		// Every child is added while this flag is true; the matching false call comes after the
		// loops.
		root.setRenderStop(true);
		
		float x = 0.51f;
		float y = 0.51f;
		
		int size = 33;
		for (int i = 0; i < size; i++) {
			for (int j = 0; j < size; j++) {
				int index = i*size + j;
				textGroups[index] = ShapeFactory.makeTextParticleGroup();
				textGroups[index].startColor[0] = MathUtils.getRandom().nextFloat();
				textGroups[index].startColor[1] = MathUtils.getRandom().nextFloat();
				textGroups[index].startColor[2] = MathUtils.getRandom().nextFloat();
				textGroups[index].setText("Hello test testing tested hhhhhhhhhhhhhhh dddddddddddddddd bbbbbbbbbbb dddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddd g");
				// Cells sit 0.51 apart in x and y on the z = 0 plane; for example, i = 2 and j = 3
				// lands at (1.02, 1.53, 0).
				textGroups[index].getShapeNode().transform.getLocalMatrix().setTranslation(x * i, y * j, 0.0f);
				root.addChild(textGroups[index].getShapeNode());
			}
		}
		
		root.setRenderStop(false);
	}
}
