package com.fentaria.cosmic.terrain;

import com.fentaria.cosmic.Entity;
import com.fentaria.cosmic.RenderComponent;
import com.fentaria.cosmic.RenderComponentSceneGraph;
import com.fentaria.scene.SceneInstance;
import com.fentaria.utils.CosmicDebug;
import com.fentaria.utils.FastRandom;

/**
 * Scene instance that builds a procedural terrain on its first assemble() and keeps it. The
 * terrain field is transient, so after Java deserialization it is null and the next assemble()
 * generates it again.
 */
public final class SceneInstanceTerrain extends SceneInstance {

	private static final long serialVersionUID = 1L;

	/** The terrain. */
	private transient Terrain terrain = null;

	/** The row length. */
	public int rowLength = 10;

	/** The col length. */
	public int colLength = 10;

	/** The row size. */
	public float rowSize = 1000;

	/** The col size. */
	public float colSize = 1000;

	/** The y scale. */
	public float yScale = 10;

	public long seed = 0;

	public float waterLine = 0.3f;
	public float meadowB = 0.72f;
	public float meadowT = 1.0f;
	public float snowCap = 0.8f;

	public int hillPointCount = 50;
	public int blurPassCount = 3;
	public int erodePassCount = 3;
	public float mazeBlend = 1;
	public float erodeVoume = 0.05f;
	public float heightFieldNoise = 0.3f;
	public float ambient = 0.6f;
	public boolean useErosionField = false;

	public float moisureWeight = 0.75f;

	/** The flora density. */
	public float floraDensity = 1.0f;

	/** The road scultor. */
	public RoadSculptor roadScultor = null;

	/**
	 * Instantiates a new scene instance procedural model.
	 *
	 * @param name the name
	 * @param seed the random seed
	 * @param rowLength the row length
	 * @param colLength the col length
	 * @param rowSize the row size
	 * @param colSize the col size
	 * @param yScale the y scale
	 */
	public SceneInstanceTerrain (String name,
		long seed,
		int rowLength, int colLength,
		float rowSize, float colSize, float yScale) {

		super(name);

		this.seed = seed;
		this.rowLength = rowLength;
		this.colLength = colLength;
		this.rowSize = rowSize;
		this.colSize = colSize;
		this.yScale = yScale;

	}

	/**
	 * Assemble.
	 */
	@Override
	public void assemble() {
		// Generation only runs while no terrain exists. A second assemble() therefore keeps the
		// current terrain and does not register a second vegetation entity.
		if (terrain==null)
		{
			System.out.println("assemble() generating procedural terrain...");
			// assign environment factors
			TerrainFactory.waterLine = waterLine;
			TerrainFactory.meadowB = meadowB;
			TerrainFactory.meadowT = meadowT;
			TerrainFactory.snowCap = snowCap;
			TerrainFactory.hillPointCount = hillPointCount;
			TerrainFactory.blurPassCount = blurPassCount;
			TerrainFactory.erodePassCount = erodePassCount;
			TerrainFactory.mazeBlend = mazeBlend;
			TerrainFactory.erodeVoume = erodeVoume;
			TerrainFactory.heightFieldNoise = heightFieldNoise;
			TerrainFactory.useErosionField = useErosionField;
			TerrainFactory.ambient = ambient;
			TerrainFactory.moisureWeight = moisureWeight;
			TerrainFactory.floraDensity = floraDensity;

			// These factory settings are static and shared by every instance. Terrain.placeFlora
			// reads waterLine, snowCap, meadowB and ambient from them while makeFlora runs below,
			// so they must be assigned before that call.
			TerrainFactory.roadScultor = roadScultor;
			terrain = TerrainFactory.makeit(
				rowLength, colLength,
				rowSize, colSize,
				yScale, null,
				new FastRandom(seed));

			System.out.println("seed "+seed);
			com.fentaria.scene.Node root = terrain.getRoot();

			root.calculateWorldBounds();

			// Clearing the children first leaves the terrain root as this instance's only child.
			this.removeAllChildren();

			this.addChild(root);

			// make flora
			com.fentaria.scene.Node flora = terrain.makeFlora(floraDensity,
				roadScultor == null ? null : roadScultor.pathPointsTransformed[0]);

			// Flora goes into its own entity registered with CosmicDebug, not under this instance.
			// With a road sculptor it lines only the first transformed path; without one it is
			// scattered over the whole terrain.
			Entity veggieEntity = new Entity("Terrain Vegitation");

			RenderComponentSceneGraph rcsg = new RenderComponentSceneGraph(flora);
			veggieEntity.addComponent(RenderComponent.class, rcsg);
			CosmicDebug.getEntity().addEntity(veggieEntity);

			System.out.println("done generating procedural terrain.");
		} else {

			System.out.println("    assemble() NOT generating procedural terrain, current one is not null!");
		}
	}

	/**
	 * Returns null until assemble() has generated the terrain.
	 */
	public CollisionTerrain getCollisionTerrain() {
		if (terrain != null)
			return terrain.getCollisionTerrain();

		return null;
	}

	/**
	 * Gets the terrain.
	 *
	 * @return the terrain
	 */
	public Terrain getTerrain() {
		return terrain;
	}
}
