/*
 * Generates a random terrain environment, prints a rating for it, adds a sky sphere and starts a
 * rail camera that circles a picked terrain point. initialize draws most terrain settings from one
 * seeded FastRandom, builds the Environment and registers it with Environment.set. setFlyCamera
 * depends on that registration, because it picks a point in the environment and reads its
 * collision bounds. A breadth-first node processor can total the triangles under a node.
 */
package com.fentaria.app;

import com.fentaria.Cosmic;
import com.fentaria.CosmicEngine;
import com.fentaria.cosmic.CameraBehaviorRail;
import com.fentaria.cosmic.Environment;
import com.fentaria.cosmic.terrain.SceneInstanceTerrain;
import com.fentaria.cosmic.terrain.TerrainFactory;
import com.fentaria.jist3d.render.Shape;
import com.fentaria.jist3d.util.GeoUtils;
import com.fentaria.scene.Node;
import com.fentaria.scene.SphereBounds;
import com.fentaria.scene.geometry.ShapeNode;
import com.fentaria.scene.traverser.NodeProcessor;
import com.fentaria.scene.traverser.TreeTraverser;
import com.fentaria.utils.CosmicDebug;
import com.fentaria.utils.FastRandom;
import com.fentaria.vecmath.Vector3f;

import java.util.Calendar;
import java.util.Random;

public final class EnvironmentDemo extends CosmicEngine.AppBase {
	// **********************************************************************************************
	// Main
	// **********************************************************************************************
	/**
	 * Run the test from the command line with OpenGL
	 * @param args
	 */
	public static void main(String[] args) {
		CosmicEngine.run(new EnvironmentDemo(), CosmicEngine.DEFAULT_WIDTH, CosmicEngine.DEFAULT_HEIGHT, false);
	}

	// **********************************************************************************************
	// Fields and initialization
	// **********************************************************************************************
	@Override
	public void initializeManagers() {
		Cosmic.initializeManagers();
	}
	
	@Override
	public void initialize() {
		// **** Testing ****
		System.out.println("Initializing Cosmic Engine Test...");

		// Editor
		Cosmic.openEditorWindows();
		
		// Create the terrain
		Random random = new Random();

		Calendar cal = Calendar.getInstance();
		// The long millisecond time is cut down to its low 32 bits. The product below wraps as int
		// arithmetic, so the seed can be any int, including a negative one.
		int value = (int) cal.getTimeInMillis();
		value *= random.nextInt();
		FastRandom fRandom = new FastRandom(value);
		// The height scale falls in [10, 40). Later, only values above 30 lower the snow cap to
		// 0.85.
		float yScale = 10 + 30*fRandom.nextFloat();
		int density = 18;
		float worldSize = 600;
		// These are static factory settings, so they must be set before the SceneInstanceTerrain
		// is built.
		TerrainFactory.width = 128;		// Remember, two ^ n
		TerrainFactory.height = 128;
		SceneInstanceTerrain scene = new SceneInstanceTerrain("Environment", new Random().nextLong(), density, density, worldSize, worldSize, yScale);
		scene.waterLine = 0.05f + 0.4f*fRandom.nextFloat();
		scene.meadowB = 0.5f;
		scene.meadowT = 0.72f;
		if (yScale > 30.0) {
			scene.snowCap = 0.85f;
		} else {
			scene.snowCap = 1.0f;
		}
		// The int casts truncate: hillPointCount falls in 10..49, blurPassCount in 1..4 and
		// erodePassCount in 1..5.
		scene.hillPointCount = (int) (10 + 40*fRandom.nextFloat());
		scene.blurPassCount = 1 + (int) (4*fRandom.nextFloat());
		scene.erodePassCount = 1 + (int) (5*fRandom.nextFloat());
		scene.mazeBlend = 2*fRandom.nextFloat();
		scene.erodeVoume = 0.1f*fRandom.nextFloat();
		scene.heightFieldNoise = 0.0f + 0.5f*fRandom.nextFloat();
		scene.useErosionField = false;
		scene.ambient = 0.6f;
		// BUGBUG Pick a random moisure based on local environment
		scene.moisureWeight = (float) Math.random();
		Environment env = new Environment(scene);
		// The water level is the fraction waterLine of the height scale; for example, yScale 20
		// with waterLine 0.25 gives a level of 5.
		float waterLevel = yScale*scene.waterLine;
		env.setWaterLevel(waterLevel);
		Environment.set(env);
		// Blobs are filtered and sorted before the blob lists are counted on the next line.
		env.filterAndSortBlobs();
		int totalBlobCount = scene.getTerrain().meadowsBlobList.size() + scene.getTerrain().shoreBlobList.size() + scene.getTerrain().waterBlobList.size();
		float max = scene.getTerrain().getHeightField().findMaxHeight();
		// A weighted sum of terrain traits, times a tenth of the blob count, times 1000. For
		// example, 30 hills, max height 20, noise 0.25, 3 erode passes, 2 blur passes and 10 blobs
		// give 0.12 + 4.0 + 0.05 + 0.067 + 0.08 = 4.317, then ×1.0 ×1000 = about 4317. With zero
		// blobs the score is 0.
		float interestScore = ((scene.hillPointCount/50.0f)*0.2f + (max/2.0f)*0.4f + (scene.heightFieldNoise/0.5f)*0.1f + ((7 - scene.erodePassCount)/6.0f)*0.1f + ((6 - scene.blurPassCount)/5.0f)*0.1f + 0.0f)*(totalBlobCount*0.10f)*1000;
		System.out.println("###############################################");
		System.out.println("INTEREST/DIFFICULTY RATING " + interestScore);
		System.out.println("###############################################");

		// Test
		CosmicDebug.debugRoot.addChild(GeoUtils.makeSkySphereShapeNode("assets/textures/sky1024-2.jpg"));

		setFlyCamera();
	}

	private void setFlyCamera() {
		// Pick a point in the terrain and look around (x+10 so the rail will circle the pick point)
		Vector3f flyLookAt = new Vector3f();
		Environment.pick(flyLookAt);
		flyLookAt.x += 10;
		
		// Get terrain dimension min/max and scale by 80%
		SphereBounds envBounds = Environment.get().getCollisionComponent().getBoundingSphere();
		
		Vector3f[] curve = new Vector3f[5];
		Vector3f extentsMin = new Vector3f(envBounds.getMin());
		Vector3f extentsMax = new Vector3f(envBounds.getMax());
		// Scales both corners about the origin, not about the bounds centre, so the rail shrinks
		// toward the world origin.
		extentsMin.scale(0.80f);
		extentsMax.scale(0.80f);

		// Build a square for the rail (adjusting the height for hills)
		float lowerHeight = extentsMax.y * 0.25f;	// 1/4 of the way up
		// Corners go (max.x, max.z), (max.x, min.z), (min.x, min.z), (min.x, max.z), then back to
		// the first corner, closing the square. For example, a max of (300, 40, 300) scales to
		// (240, 32, 240), so the rail runs at height 8.
		curve[0] = new Vector3f(extentsMax);
		curve[0].y = lowerHeight;
		curve[1] = new Vector3f(extentsMax);
		curve[1].y = lowerHeight;
		curve[1].z = extentsMin.z;
		curve[2] = new Vector3f(extentsMin);
		curve[2].y = lowerHeight;
		curve[3] = new Vector3f(extentsMin);
		curve[3].y = lowerHeight;
		curve[3].z = extentsMax.z;
		curve[4] = new Vector3f(extentsMax);
		curve[4].y = lowerHeight;

		CameraBehaviorRail camereBehavior = Cosmic.createRailCameraBehavior(curve, 0.05f);
		camereBehavior.setCameraLookAtPos(flyLookAt);
		camereBehavior.setEnabled(true);
	}

	private void countPolys(Node root) {
		Polycounter counter = new Polycounter();
		TreeTraverser.breadthFirst(root, counter);
		System.out.println("Environment has " + counter.getPolyCount() + " triangles");
	}

	private static class Polycounter implements NodeProcessor {
		private int count = 0;

		// **** Handlers ****
		@Override
		public boolean processNode(Node currentNode) {
			if (currentNode instanceof ShapeNode) {
				Shape mesh = ((ShapeNode) currentNode).getShape();
				if (mesh != null) {
					// Counts index count divided by 3 as triangles, so 36 indices give 12. Integer
					// division drops any leftover indices, and shapes with no index buffer add
					// nothing.
					if (mesh.getGeometry().indicesBuffer.getBuffer() != null) {
						count += mesh.getGeometry().indicesBuffer.getBuffer().limit()/3;
					}
				}
			}
			// Returns true for every node, whatever its type.
			return true;
		}

		private int getPolyCount() {
			return count;
		}
	}
}
