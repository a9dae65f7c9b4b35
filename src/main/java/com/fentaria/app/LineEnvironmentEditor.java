/*
 * Extends the editor with a 2D line-segment environment and a falling sphere avatar. After the
 * base setup, initialize lists points at z = 0, assembles them into a SceneInstanceLines and
 * builds line collision from the same point list. It then creates an avatar with render, sphere
 * collision, input, an update extension and a point-mass body under a constant downward force, and
 * adds it to the gameManager entity. AvatarController moves the avatar each update while arrow
 * keys are held, and AvatarInput puts it back at its start on Enter.
 */
package com.fentaria.app;

import com.fentaria.Cosmic;
import com.fentaria.CosmicEngine;
import com.fentaria.cosmic.CollisionComponentLines;
import com.fentaria.cosmic.CollisionComponentSphere;
import com.fentaria.cosmic.Entity;
import com.fentaria.cosmic.Environment;
import com.fentaria.cosmic.GameComponent;
import com.fentaria.input.InputManager;
import com.fentaria.jist3d.util.GeoUtils;
import com.fentaria.physics.PhysicsMaterial;
import com.fentaria.physics.PointMassBody;
import com.fentaria.scene.SceneInstanceLines;
import com.fentaria.scene.SphereBounds;
import com.fentaria.scene.geometry.ShapeNode;
import com.fentaria.utils.DeltaUpdatable;
import com.fentaria.vecmath.Vector3f;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.List;

public class LineEnvironmentEditor extends CosmicEditor {
	// **********************************************************************************************
	// Main
	// **********************************************************************************************
	public static void main(String[] args) {
		// Handle arguments
		Cosmic.args = args;
		parseArgs(args);
		
		CosmicEngine.run(new LineEnvironmentEditor(), CosmicEngine.DEFAULT_WIDTH, CosmicEngine.DEFAULT_HEIGHT, false);
	}

	float z = 0.0f;
	/**
	 * Every entry in the colour list refers to this one vector, so changing it recolours every
	 * point.
	 */
	Vector3f lineColor = new Vector3f(1, 1, 1);
	
	// **********************************************************************************************
	// Fields and initialization
	// **********************************************************************************************
	@Override
	public void initialize() {
		// Must run first, because it creates gameManager, which the avatar is added to at the end.
		super.initialize();

		// ********** Create falling avatar **********
		final GameComponent avatar;

		// Create the line environment
		SceneInstanceLines lineInst = new SceneInstanceLines("Environment");
		// Points and colours are filled in step by setPoint, so both lists stay the same length.
		List<Vector3f> points = lineInst.getPoints();
		List<Vector3f> colors = lineInst.getColors();
		setPoint(-3, 5, points, colors);
		setPoint(-5, 5, points, colors);
		setPoint(0, 0, points, colors);
		setPoint(-3, 5, points, colors);
		setPoint(3, 0, points, colors);
		setPoint(0, 0, points, colors);
		setPoint(3, 2, points, colors);
		setPoint(3, 0, points, colors);
		setPoint(5, 2, points, colors);

		setPoint(3, 2, points, colors);
		setPoint(5, 0, points, colors);
		setPoint(5, 2, points, colors);
		setPoint(10, 0, points, colors);
		setPoint(5, 0, points, colors);
		setPoint(10, 5, points, colors);
		setPoint(10, 0, points, colors);

		// Assembled only after all points are listed; the collision component below shares the
		// same points list.
		lineInst.assemble();
		Environment env = new Environment(lineInst);
		env.entity.addComponent(CollisionComponentLines.class, new CollisionComponentLines(points));

		env.setWaterEnabled(false);

		// Water is turned off before the environment is registered.
		Environment.set(env);

		avatar = new GameComponent("Avatar");

		ShapeNode sphereShapeNode = new ShapeNode("Sphere", GeoUtils.makeSphere(new Vector3f(1, 0, 1), .5f, 5));
		avatar.initializeRenderComponent(sphereShapeNode);
		final Vector3f avatarCollisionCenterOffset = new Vector3f(0, 0, 0);
		final float avatarCollisionRadius = 0.5f;
		// Scales the visible sphere by the collision radius of 0.5.
		sphereShapeNode.getTransform().getLocalMatrix().setScale(avatarCollisionRadius);
		avatar.initializeCollisionComponent(new SphereBounds(avatarCollisionCenterOffset, avatarCollisionRadius), new CollisionComponentSphere.PhysicsCollisionResponse());
		avatar.initializeInputComponent(new AvatarInput(avatar.getEntity()));
		
		// Add physics
		avatar.setUpdateExtention(new AvatarController(avatar.getEntity()));
		avatar.initializeProcessorComponent();
		// Start position (1.1, 1.1, 0) is used for both the game component and the physics body;
		// Enter returns to the same point.
		Vector3f pos = Cosmic.setScratch1(1.1f, 1.1f, 0);
		avatar.setPosition(pos);
		avatar.initializePhysicsComponent(new PointMassBody(avatar.getEntity(), new PhysicsMaterial(0.5f, 0.5f), pos, avatarCollisionRadius));
		// A constant force of 0.0098 in negative y gives the body its fall.
		avatar.entity.physicsComponent.getBody().setConstantForce(new Vector3f(0, -0.0098f, 0));
		
		gameManager.addEntity(avatar.getEntity());
	}

	private void setPoint(float x, float y, List<Vector3f> points, List<Vector3f> colors) {
		Vector3f point = new Vector3f(x, y, z);
		points.add(point);
		colors.add(lineColor);
	}
	
	// **********************************************************************************************
	// Control and update
	// **********************************************************************************************
	private static class AvatarController implements DeltaUpdatable {
		Entity avatar;
		float inputSpeed = 5.4f;
		/**
		 * One buffer for every position read and write in update.
		 */
		Vector3f pos = new Vector3f();
		
		public AvatarController(Entity entity) {
			this.avatar = entity;
		}
		
		@Override
		public void update(float deltaTime) {
			if (InputManager.inst.getKeys().isKeyPressed(KeyEvent.VK_RIGHT)) {
				avatar.gameComponent.getPosition(pos);
				pos.x += deltaTime*inputSpeed;
				avatar.gameComponent.setPosition(pos);
			}
			if (InputManager.inst.getKeys().isKeyPressed(KeyEvent.VK_LEFT)) {
				avatar.gameComponent.getPosition(pos);
				pos.x -= deltaTime*inputSpeed;
				avatar.gameComponent.setPosition(pos);
			}
			if (InputManager.inst.getKeys().isKeyPressed(KeyEvent.VK_UP)) {
				avatar.gameComponent.getPosition(pos);
				pos.y += deltaTime*inputSpeed;
				avatar.gameComponent.setPosition(pos);
			}
			if (InputManager.inst.getKeys().isKeyPressed(KeyEvent.VK_DOWN)) {
				avatar.gameComponent.getPosition(pos);
				pos.y -= deltaTime*inputSpeed;
				avatar.gameComponent.setPosition(pos);
			}
		}
	}
	
	private static class AvatarInput implements InputManager.InputClient {
		Entity entity;
		
		public AvatarInput(Entity entity) {
			this.entity = entity;
		}
		
		@Override
		public void processKeyEvent(KeyEvent ke) {
			if (ke.getID() == KeyEvent.KEY_PRESSED) {
				switch (ke.getKeyCode()) {
				case KeyEvent.VK_ENTER:
					System.out.println("Enter pressed");
					// Enter only sets the position back to the start point; other keys are
					// ignored.
					entity.gameComponent.setPosition(Cosmic.setScratch1(1.1f, 1.1f, 0));
					break;
				}
			}
		}

		@Override
		public void processMouseEvent(MouseEvent mouseEvent) {}
	}
}
