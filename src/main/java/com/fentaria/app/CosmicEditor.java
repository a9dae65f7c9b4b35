/*
 * Starts the engine in editor mode: main keeps the arguments, reads the -d flag, then runs the
 * app. initialize places a first-person camera at (2, 2, 10), builds the HUD from that camera,
 * registers a GameManager entity and, when devTools is true, opens the editor windows. Subclasses
 * reuse parseArgs and the gameManager field. The class also holds a factory for a smoke particle
 * effect and two scene test helpers.
 */
package com.fentaria.app;

import com.fentaria.Cosmic;
import com.fentaria.CosmicEngine;
import com.fentaria.cosmic.CameraBehavior;
import com.fentaria.cosmic.CameraBehaviorFirstPerson;
import com.fentaria.cosmic.Entity;
import com.fentaria.cosmic.EntityManager;
import com.fentaria.cosmic.ParticleGroupComponent;
import com.fentaria.jist3d.render.Texture;
import com.fentaria.jist3d.util.GeoUtils;
import com.fentaria.scene.Matrix;
import com.fentaria.scene.geometry.ShapeNode;
import com.fentaria.scene.particles.ParticleGroup;
import com.fentaria.scene.particles.ParticleGroupFactory;
import com.fentaria.tools.TextureLoader;
import com.fentaria.tools.explorer.CosmicExplorer;
import com.fentaria.utils.CosmicDebug;
import com.fentaria.vecmath.Vector3f;

public class CosmicEditor extends CosmicEngine.AppBase {
	// **********************************************************************************************
	// Main
	// **********************************************************************************************
	static boolean devTools = true;

	public static void main(String[] args) {
		// Handle arguments
		Cosmic.args = args;
		parseArgs(args);
		
		CosmicEngine.run(new CosmicEditor(), CosmicEngine.DEFAULT_WIDTH, CosmicEngine.DEFAULT_HEIGHT, false);
	}

	public static void parseArgs(String[] args) {
		// Only "-d" followed by a value counts. Boolean.parseBoolean gives true only for "true" in
		// any case, so "-d 0" or "-d no" turn the tools off. A trailing "-d" keeps the default,
		// and with several flags the last one wins.
		for (int i = 0; i < args.length; ++i) {
			if (args[i].equals("-d")) {
				if (i + 1 < args.length) {
					devTools = Boolean.parseBoolean(args[i + 1]);
				}
			}
		}
	}
	
	// **********************************************************************************************
	// Fields and initialization
	// **********************************************************************************************
	protected Entity gameManager;
	
	@Override
	public void initializeManagers() {
		Cosmic.initializeManagers();
	}
	
	@Override
	public void initialize() {
		System.out.println("Initializing Cosmic Engine Editor...");
		
		// Set up camera
		CameraBehaviorFirstPerson camereBehavior = Cosmic.createFirstPersonCameraBehavior();
		camereBehavior.setEnabled(true);
		camereBehavior.setCameraPosition(new Vector3f(2.0f, 2.0f, 10.0f));
		CameraBehavior.setMainCamera(camereBehavior);

		// Set up HUD
		Cosmic.initHUD(camereBehavior);

		// Create entities
		gameManager = new Entity("GameManager");
		EntityManager.inst.addEntity(gameManager);

		// Open editor
		if (devTools) {
			Cosmic.openEditorWindows();
			CosmicExplorer.get().selectDefaultUIContainer();
		}
	}

	private void particleText() {
		Entity entity = new Entity("ParticleTest");
		// Looks the manager up by name, so initialize must have registered "GameManager" first.
		EntityManager.inst.getEntity("GameManager").addEntity(entity);

		ParticleGroupComponent fx = new ParticleGroupComponent();
		fx.getParticleGroups().put("test1", makeSmokeParticleFX(new Matrix()));
		entity.addComponent(ParticleGroupComponent.class, fx);

		
		// Reads the group back through the same "test1" key it was stored under.
		fx.getParticleGroups().get("test1").test();
	}
	
	public static ParticleGroup makeSmokeParticleFX(Matrix node) {
		ParticleGroup pg = ParticleGroupFactory.makeParticleGroup(true, ParticleGroupFactory.QUAD);
		
		// 3553 is GL_TEXTURE_2D
		String texturePath = TextureLoader.writeTexture(new Texture(3553, "textures/smoke.png", false));
		pg.setTexturePath(texturePath);
		pg.lifetime = 30;
		// stopCount equals lifetime (30), and that value is then passed to initialize.
		pg.stopCount = pg.lifetime;
		pg.numFramesPerEmit = 2;
		pg.spreadAngleX = 0.2f;
		pg.spreadAngleZ = 0.2f;
		// Colour goes from opaque dark grey (0.2, alpha 1.0) to lighter grey (0.8) at alpha 0.0,
		// so particles fade out as they age.
		pg.startColor[0] = 0.2f;
		pg.startColor[1] = 0.2f;
		pg.startColor[2] = 0.2f;
		pg.startColor[3] = 1.0f;
		pg.finalColor[0] = 0.8f;
		pg.finalColor[1] = 0.8f;
		pg.finalColor[2] = 0.8f;
		pg.finalColor[3] = 0.0f;
		pg.startScale.set(0.25f, 0.25f);
		pg.finalScale.set(1.3f, 1.3f);
		pg.emitVec.set(0.0f, 1.0f, 1.0f);
		// Each particle gets a speed between 0.05 and 0.2 along emitVec; with the speed scale from
		// 1.0 to 0.2 applied to velocity, particles slow as they age.
		pg.emitSpeedMax = 0.2f;
		pg.emitSpeedMin = 0.05f;
		pg.startSpeedScale = 1.0f;
		pg.finalSpeedScale = 0.2f;
		pg.gravity = false;
		pg.applyVelocity = true;
		pg.applySpeedScaleToVelocity = true;
		pg.groundCenter = false;
		pg.appearance_depthBufferWriteEnable = false;
		pg.appearance_hasAlpha = true;
		// initialize runs after every field is set, and start runs only after initialize.
		pg.initialize(pg.stopCount);
		pg.start();
		
		return pg;
	}

	private void sphereTest() {
		CosmicDebug.debugRoot.addChild(new ShapeNode("Cube", GeoUtils.makeCube()));
	}
}
