/*
 * Sets up an interactive physics test bed in which keys 1 to 4 rebuild a flat scene and spawn
 * textured, labelled asteroid bodies that move in the z = 0 plane. initialize places the camera
 * and registers a key listener; each key press calls startTest, which resets the debug entities
 * and the environment, installs an invisible grey background, then spawns asteroids through
 * buildAsteroid at non-overlapping positions and gives some of them a starting velocity. The two
 * nested delegates hold per-step logic for particle bodies: one integrates forces and resolves
 * constraints, the other turns the first two particles into an orientation for a rotation node.
 */
package com.fentaria.app;

import com.fentaria.Cosmic;
import com.fentaria.CosmicEngine;
import com.fentaria.cosmic.CameraBehavior;
import com.fentaria.cosmic.CameraBehaviorFirstPerson;
import com.fentaria.cosmic.CollisionComponent;
import com.fentaria.cosmic.CollisionComponentManager;
import com.fentaria.cosmic.CollisionComponentSphere;
import com.fentaria.cosmic.Entity;
import com.fentaria.cosmic.Environment;
import com.fentaria.cosmic.GameComponent;
import com.fentaria.cosmic.PhysicsComponent;
import com.fentaria.cosmic.PhysicsComponentManager;
import com.fentaria.geometry.ShapeFactory;
import com.fentaria.input.InputManager;
import com.fentaria.jist3d.util.GeoUtils;
import com.fentaria.physics.ParticleBody;
import com.fentaria.physics.PhysicsMaterial;
import com.fentaria.physics.RigidBody2D;
import com.fentaria.scene.Matrix;
import com.fentaria.scene.Node;
import com.fentaria.scene.SceneInstance;
import com.fentaria.scene.SphereBounds;
import com.fentaria.scene.geometry.ShapeNode;
import com.fentaria.scene.particles.TextParticleGroup;
import com.fentaria.utils.CosmicDebug;
import com.fentaria.utils.MathUtils;
import com.fentaria.vecmath.Vector3f;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.List;

public class PhysicsLab extends CosmicEngine.AppBase {

	/**
	 * Set from the command line by parseArgs and read once in initialize to decide whether the
	 * editor windows open.
	 */
	static boolean devTools = false;

	public static void main(String[] args) {
		
		parseArgs(args);
		
		CosmicEngine.run(new PhysicsLab(), CosmicEngine.DEFAULT_WIDTH, CosmicEngine.DEFAULT_HEIGHT, false);
	}

	
	/**
	 * Parse command line arguments
	 * @param args
	 */
	public static void parseArgs(String[] args){
		// Only the pair "-d value" is read; a trailing "-d" with no value is ignored, and with
		// several pairs the last one wins.
		for (int i = 0; i < args.length; i++) {
			if(args[i].equals("-d") && i + 1 < args.length){
				// Boolean.parseBoolean yields true only for "true" in any letter case, so "-d yes"
				// leaves dev tools off.
				devTools = Boolean.parseBoolean(args[i + 1]);
			}
		}
	}
	
	@Override
	public void initializeManagers() {
		Cosmic.initializeManagers();
	}
	
	@Override
	public void initialize() {
		
		System.out.println("Initializing Cosmic Engine Physics Lab...");
		
		if(devTools){
			Cosmic.openEditorWindows();
		}
		
		CameraBehaviorFirstPerson camereBehavior = Cosmic.createFirstPersonCameraBehavior();
		camereBehavior.setEnabled(true);
		camereBehavior.setCameraPosition(new Vector3f(2, 2, 10));
		CameraBehavior.setMainCamera(camereBehavior);

		
		// Keys 1-4 start the corresponding physics test
		InputManager.inst.addInputClient(new InputManager.InputClient() {

			@Override
			public void processKeyEvent(KeyEvent ke) {
				// Only presses are handled, so holding a key fires once per repeat event and each
				// press rebuilds the whole test from scratch.
				if (ke.getID() == KeyEvent.KEY_PRESSED) {
					if (ke.getKeyCode() == KeyEvent.VK_1) {
						startTest(1);
					} else if (ke.getKeyCode() == KeyEvent.VK_2) {
						startTest(2);
					} else if (ke.getKeyCode() == KeyEvent.VK_3) {
						startTest(3);
					} else if (ke.getKeyCode() == KeyEvent.VK_4) {
						startTest(4);
					}
				}
			}

			@Override
			public void processMouseEvent(MouseEvent mouseEvent) {
				
			}
		});
		
	}

	/**
	 * Tests 1 to 3 spawn two asteroids, the first at x = -15 and the second at rest at the origin,
	 * with the first offset vertically by 0, 2.5 or 5 to give a head-on, offset or glancing hit;
	 * test 4 spawns twenty at random places with random velocities.
	 */
	private void startTest(int test) {
		System.out.println("Setting the physics test");
		
		CameraBehaviorFirstPerson cam = (CameraBehaviorFirstPerson) CameraBehavior.getMainCamera();
		cam.resetRotation();
		cam.setCameraPosition(0, 0, 137.7700f);
		
		// Clearing the debug entities and removing the environment first means a second key press
		// replaces the previous test rather than adding to it.
		CosmicDebug.clearAll();
		Environment.remove();
		PhysicsComponentManager.setDebugVisualization(true);
		
		// Half extents of the spawn area, so random positions fall within x in [-50, 50] and y in
		// [-37, 37].
		float borderHalfWidth = 50f;
		float borderHalfHeight = 37f;
		
		//Create background, first create a minimum scene graph
		SceneInstance envScene = new SceneInstance("Background");
		ShapeNode bQuad = new ShapeNode(envScene.getName(), 
				GeoUtils.makeQuad("Background", Cosmic.setScratch1(0.5f, 0.5f, 0.5f), 100));
		bQuad.shapeBounds.setRadius(100f);
		bQuad.getTransform().getLocalMatrix().setTranslation(0, 0, 0);
		envScene.addChild(bQuad);
		
		//then create environment from scratch placing it in the location
		Environment env = new Environment(envScene);
		// The background is registered as the environment, but asteroids must not collide with it,
		// so collision is turned off before it is installed.
		env.entity.collisionComponent.setCollidable(false);
		Environment.set(env);
		env.entity.renderComponent.setVisible(false);//TODO clean up
		env.setWaterEnabled(false);
		
		Entity asteroidsGroup = new Entity("Asteroids");
		CosmicDebug.getEntity().addEntity(asteroidsGroup);
		
		int num = 2;
		if(test == 4){
			num = 20;
		}
		
		System.out.println("Spawn " + num + " asteroids, current count: " + asteroidsGroup.subEntityCount());
		
		
		for (int i = 0; i < num; i++) {
			
			// A random position is drawn for every asteroid, and tests 1 to 3 then overwrite it
			// for the first two, so only test 4 keeps the random values.
			getRandomPosition(Cosmic.scratch1, borderHalfWidth, borderHalfHeight);
			
			if(test == 1){
				if(i == 0){
					Cosmic.scratch1.set(-15, 0f, 0f);
				} else if(i == 1){
					Cosmic.scratch1.set(0, 0, 0);
				}
			} else if(test == 2){
				if(i == 0){
					Cosmic.scratch1.set(-15, 2.5f, 0f);
				} else if(i == 1){
					Cosmic.scratch1.set(0, 0, 0);
				}
			} else if(test == 3){
				if(i == 0){
					Cosmic.scratch1.set(-15, 5f, 0f);
				} else if(i == 1){
					Cosmic.scratch1.set(0, 0, 0);
				}
			}
			
		
			//Checks if the bounds of the object it currently overlaping
			GameComponent asteroid = buildAsteroid(Cosmic.scratch1);
			List<CollisionComponent> result
					= CollisionComponentManager.inst.checkBounds(asteroid.getCollisionComponent().getBoundingSphere(), null);
			// Up to 99 repositions are tried; if attempt reaches 100 the loop stops and the
			// asteroid is not added to the group.
			int attempt = 1;
			while (attempt < 100 && !result.isEmpty()) {
				attempt++;
				asteroid.setPosition(getRandomPosition(Cosmic.scratch1, borderHalfWidth, borderHalfHeight));
				result = CollisionComponentManager.inst.checkBounds(asteroid.getCollisionComponent().getBoundingSphere(), null);
				System.out.println("Repositioned asteroid");
			}

			if (attempt == 100) {
				System.out.println("Not spawning an asteroid, it's too crowded");
				continue;
			}

			//Give the first asteroid, and randomly some of the later ones, an initial velocity
			if(i == 0 || (i > 2 && MathUtils.randomBoolean())){
				float velFrom = -.20f;
				float velTo = .20f;
				Vector3f vel = new Vector3f();
				
				// Test 4 draws x and y separately from [-0.2, 0.2]; the other tests send the first
				// asteroid along +x at 0.2 towards the origin.
				if(test == 4){
					vel.set(MathUtils.randomFloatInRange(velFrom, velTo), MathUtils.randomFloatInRange(velFrom, velTo), 0);
				} else {
					vel.set(velTo, 0, 0);
				}
				
				((ParticleBody)asteroid.getPhysicsComponent().getBody()).particles[0].setVelocity(vel);
				((ParticleBody)asteroid.getPhysicsComponent().getBody()).particles[1].setVelocity(vel);
			
			}		
			
			asteroidsGroup.addEntity(asteroid.entity);
			asteroid.entity.collisionComponent.setDebugVisualizationBV(true);
			
		}
	}
	
	/**
	 * Writes into the given vector and returns it, so it can be passed straight to setPosition as
	 * in the retry loop above.
	 */
	private Vector3f getRandomPosition(Vector3f pos, float halfWidth, float halfHeight){
		pos.set(MathUtils.randomFloatInRange(-halfWidth, halfWidth), 
				MathUtils.randomFloatInRange(-halfHeight, halfHeight), 0);
		return pos;
	}
	
	
	/**
	 * Shared counter for asteroid labels; startTest does not reset it, so names keep counting up
	 * across tests.
	 */
	static int asteroidCount = 0;
	/**
	 * buildAsteroid
	 * @param position
	 * @return
	 */
	public static GameComponent buildAsteroid(Vector3f position) {

		float rectHalfWidth = 3f;
		float scale = 1f;
		// The label is the counter preceded by four spaces, and the text and the textured quad are
		// both built from this name.
		GameComponent obj = new GameComponent("    " + Integer.toString(asteroidCount++));

		//Text
		TextParticleGroup textPG = ShapeFactory.makeTextParticleGroup();
		textPG.setText(obj.getName());

		// With scale 1 this scales the label by 30 + 70 = 100 in x and y.
		textPG.getShapeNode().getTransform().getLocalMatrix().setScale(30 * scale + 70, 30 * scale + 70, 1);
		textPG.getShapeNode().getTransform().getLocalMatrix().setTranslation(-scale * 1.1f, scale * 1.5f, 0);

		//Rectangle
    	ShapeNode texturedQuad = GeoUtils.makeTexturedQuadShapeNode(obj.getName(), "assets/textures/MetalPanel.png");
    	texturedQuad.getShape().getAppearance().hasAlpha = true;
    	texturedQuad.getTransform().getLocalMatrix().setScale(5f * scale);


    	//Rectangle rotation node
    	Node quadRot = new Node("QuadRot");
    	quadRot.addChild(texturedQuad);


    	//Parent root for texture and text
		Node root = new Node("Asteroid Root");
		root.addChild(quadRot);
		root.addChild(textPG.getShapeNode());


		//Render Component
		obj.initializeRenderComponent(root);
		
		//Collision Component
        float sphereRadius = rectHalfWidth * 1.5f;
        // The collision sphere has radius 3 * 1.5 = 4.5, which the spawn loop in startTest uses
        // for its overlap checks.
        obj.initializeCollisionComponent(new SphereBounds(0, 0, 0, sphereRadius),
        		new CollisionComponentSphere.PhysicsCollisionResponse());
		
        //Physics Component
    	RigidBody2D body = new RigidBody2D(obj.entity,
    			quadRot.getTransform().getLocalMatrix(),//TODO finish debugging this
    			new PhysicsMaterial(0.5f, 0.5f));
        PhysicsComponent physicsComp = new PhysicsComponent(body);
        obj.getEntity().addComponent(PhysicsComponent.class, physicsComp);
		
		/* Final Touches */
		obj.setPosition(position);



		return obj;
	}
	
	/**
	 * Update step for a particle body, which returns at once when the body is disabled. Each
	 * particle gets the constant force only if it is moveable and that force is on, plus its
	 * external force, then a Verlet step with the body's velocity damping. After integration the
	 * collision sphere centre is refreshed from the body bounds, then environment collisions are
	 * processed, distance constraints satisfied, and the collision status rechecked.
	 */
	public static class NoRadiusChangeParticleBodyUpdateDelegate implements ParticleBody.ParticleBodyUpdateDelegate {

		@Override
		public void update(float deltaTime, ParticleBody body) {
			if (!body.isEnabled()) {
				return;
			}

			float velDamp = body.getVelocityDamp();

			// update the particle physics first
			for (int i = 0; i < body.particlesSize; i++) {

				if (body.particles[i].moveable && body.isConstantForceOn()) {
					ParticleBody.forceAccumulator.set(body.getConstantForce());
				} else {
					//Don't add constant gravity
					ParticleBody.forceAccumulator.set(0, 0, 0);
				}
				// add the external forces applied to this particle
				ParticleBody.forceAccumulator.add(body.particlesExternalForces[i]);
				// perform verlet integration to find the new velocity
				body.particles[i].verletIntegration(velDamp, ParticleBody.forceAccumulator);

			}

			body.getBounds(body.entity.collisionComponent.getBoundingSphere().center);

			// process the environment collisions of this body
			body.environmentCollisionProcess();
			// satisfy distance constraints
			body.satisfyConstraints();
			// update the current environment collision status
			body.environmentCollisionCheck();


		}
		
	}
	
	/**
	 * Scratch axes shared by every AsteroidParticleBodyTransformDelegate instance and overwritten
	 * on each updateTransform call.
	 */
	private static final Vector3f localX = new Vector3f();
	private static final Vector3f localY = new Vector3f();
	private static final Vector3f localZ = new Vector3f();
	
	/**
	 * Orients the asteroid's rotation node along the line between its first two particles.
	 */
	public static class AsteroidParticleBodyTransformDelegate implements ParticleBody.ParticleBodyTransformDelegate {

		//reduce garbage
		private final Matrix transform = new Matrix();
        Node rot;

        public AsteroidParticleBodyTransformDelegate(Node rot) {
            this.rot = rot;
        }

		@Override
		public void updateTransform(ParticleBody body) {

			// The matrix is first filled with just a translation to the bounding sphere centre and
			// handed to the collision component, then reused below for the rotation.
			transform.setIdentity();
			transform.setTranslation(body.entity.collisionComponent.getBoundingSphere().center);
			body.entity.collisionComponent.setTransform(transform);


			// The local X axis points from particle 0 to particle 1; for particles at (0,0,0) and
			// (2,0,0) it is (1,0,0), and Z × X gives Y = (0,1,0).
			localX.set(body.particles[1].currentPosition);
			localX.sub(body.particles[0].currentPosition);
			localX.normalize();

			//Set the global Z axis for now
			localZ.set(0, 0, 1);

			//Get the Y axis from the Z and X axes
			localY.cross(localZ, localX);
			localY.normalize();

			transform.setLocalX(localX);
			transform.setLocalY(localY);
			transform.setLocalZ(localZ);
			// Translation is cleared so the rotation node only turns the quad, while position
			// comes from elsewhere in the entity.
			transform.setTranslation(0, 0, 0);

            rot.getTransform().getLocalMatrix().set(transform);
		}

		@Override
		public Matrix getMatrix() {
			return transform;
		}

		@Override
		public boolean isUp() {
			return true;
		}
	}
}
