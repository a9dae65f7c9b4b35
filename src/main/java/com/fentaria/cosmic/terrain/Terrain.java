package com.fentaria.cosmic.terrain;

import com.fentaria.cosmic.TextureManager;
import com.fentaria.jist3d.render.Shape;
import com.fentaria.jist3d.render.Texture;
import com.fentaria.jist3d.render.TextureStageState;
import com.fentaria.scene.BoxBounds;
import com.fentaria.scene.particles.Particle;
import com.fentaria.scene.particles.ParticleGroup;
import com.fentaria.scene.particles.ParticleGroupFactory;
import com.fentaria.scene.particles.ParticleGroupShape;
import com.fentaria.tools.TextureLoader;
import com.fentaria.vecmath.Vector2f;

import java.util.ArrayList;

/**
 * The Class Terrain, contains all of the terrain data (as well as the root scene graph Node for the model).
 */
public final class Terrain {

	/**
	 * These texture paths are static, so a change affects every later makeFlora call on any
	 * terrain.
	 */
	public static String treeTexture1 = "environment/palmtree.png";

	public static String treeTexture2 = "environment/plant1.png";
	public static String detailTexture = "environment/Detail.jpg";
	/** The root. */
	private final com.fentaria.scene.Node root = new com.fentaria.scene.Node("Terrain");

	/** The height field. */
	private HeightField heightField;

	/** The collision terrain. */
	private CollisionTerrain collisionTerrain;

	/** The blob map. */
	private ByteImage blobMap;

	/** The meadows blob list. */
	public ArrayList<BlobFinder.Blob> meadowsBlobList;

	/** The shore blob list. */
	public ArrayList<BlobFinder.Blob> shoreBlobList, waterBlobList;

	/** The texture. */
	private Object texture;

	private ByteImage byteImage;

	public int rowLength, colLength; // samples

	public float rowScale, colScale, yScale; // dimensions

	public final BoxBounds bounds = new BoxBounds();

	/**
	 * These are world extents along X and Z; ySize holds the Z extent. For example, rowLength 10
	 * and rowScale 1000 give xSize 10000.
	 */
	float xSize = 0, ySize = 0;

	Shape shape = null;

	/**
	 * Instantiates a new terrain.
	 *
	 * @param _rowLength The number of height sampes over the X axis
	 * @param _colLength The number of height samples over the Z axis
	 * @param _rowScale The scale of the X axis
	 * @param _colScale The scale of the Z axis
	 * @param _yScale The scale of the Y axis
	 */
	public Terrain (int _rowLength, int _colLength, float _rowScale, float _colScale, float _yScale) {

		this.rowLength = _rowLength;
		this.colLength = _colLength;
		this.rowScale = _rowScale;
		this.colScale = _colScale;
		this.yScale = _yScale;

		// The terrain is centred on the origin. With rowLength 10 and rowScale 1000, x runs from
		// -5000 to 5000. The Y bounds are fixed at ±10000 whatever yScale is.
		float xMax = rowLength * rowScale * 0.5f;
		float xMin = -xMax;
		float zMax = colLength * colScale * 0.5f;
		float zMin = -zMax;

		bounds.set(xMin, -10_000, zMin, xMax, 10_000, zMax);

		xSize = rowLength * rowScale;
		ySize = colLength * colScale;
	}

	/**
	 * Gets the root.
	 *
	 * @return the root
	 */
	public com.fentaria.scene.Node getRoot() {
		return root;
	}

	/**
	 * Gets the collision terrain.
	 *
	 * @return the collision terrain
	 */
	public CollisionTerrain getCollisionTerrain() {
		return collisionTerrain;
	}

	/**
	 * Sets the collision terrain.
	 *
	 * @param collisionTerrain the new collision terrain
	 */
	public void setCollisionTerrain(CollisionTerrain collisionTerrain) {
		this.collisionTerrain = collisionTerrain;
	}

	/**
	 * Gets the blob map.
	 *
	 * @return the blob map
	 */
	public ByteImage getBlobMap() {
		return blobMap;
	}

	/**
	 * Sets the blob map.
	 *
	 * @param blobMap the new blob map
	 */
	public void setBlobMap(ByteImage blobMap) {
		this.blobMap = blobMap;
	}

	/**
	 * Gets the HeightField used to create this terrain.
	 *
	 * @return the heightField
	 */
	public HeightField getHeightField() {
		return heightField;
	}

	/**
	 * Sets the HeightField used to create this terrain.
	 *
	 * @param heightField the heightField to set
	 */
	public void setHeightField(HeightField heightField) {
		this.heightField = heightField;
	}

	/**
	 * Gets the meadows blob list.
	 *
	 * @return the meadows blob list
	 */
	public ArrayList<BlobFinder.Blob> getMeadowsBlobList() {
		return meadowsBlobList;
	}

	/**
	 * Sets the meadows blob list.
	 *
	 * @param meadowsBlobList the new meadows blob list
	 */
	public void setMeadowsBlobList(ArrayList<BlobFinder.Blob> meadowsBlobList) {
		this.meadowsBlobList = meadowsBlobList;
	}

	/**
	 * Gets the texture.
	 *
	 * @return the texture
	 */
	public Object getTexture() {
		return texture;
	}

	/**
	 * Sets the texture.
	 *
	 * @param texture the new texture
	 */
	public void setTexture(Object texture) {
		this.texture = texture;
	}

	/**
	 * Gets the byte image.
	 *
	 * @return the byte image
	 */
	public ByteImage getByteImage() {
		return byteImage;
	}

	/**
	 * Sets the byte image.
	 *
	 * @param textureBytes the new byte image
	 */
	public void setByteImage(ByteImage textureBytes) {

		// Recomputed because the length and scale fields are public and may have changed since
		// construction.
		xSize = rowLength * rowScale;
		ySize = colLength * colScale;

		this.byteImage = textureBytes;
	}

	public com.fentaria.scene.Node makeFlora(float density) {
		return makeFlora(density, null);
	}

	/**
	 * Make flora.
	 *
	 * @param density the density
	 * @param pathPoints the road path points to line with flora, or null to scatter it over the whole terrain
	 *
	 * @return the vegetation root node
	 */
	public com.fentaria.scene.Node makeFlora(float density, Vector2f pathPoints[]) {


		// Grass (particles); 3553 is GL_TEXTURE_2D
		String texturePath = TextureLoader.writeTexture(new Texture(3553, treeTexture2, false));
		Texture texture = TextureManager.getTexture(texturePath);

		// The emitter is stopped, so each group holds only the particles that placeFlora pushes
		// and emits by hand.
		ParticleGroup pgGrass = ParticleGroupFactory.makeParticleGroup(false, ParticleGroupFactory.SHAPE);
		pgGrass.setTexture(texture);
		pgGrass.setTexturePath(texturePath);
		pgGrass.lifetime = -1;

		pgGrass.stopEmitter();

		pgGrass.gravity = false;
		pgGrass.applyVelocity = false;
		pgGrass.groundCenter = true;
		pgGrass.startColor = new float[] { 1, 1, 1, 1 };
		pgGrass.finalColor = new float[] { 1, 1, 1, 1 };

		// Transparency
		pgGrass.getAppearance().hasAlpha = true;

		// No culling (so both sides are visible)
		pgGrass.getAppearance().CULL = false;

		// Trees (particles)
		texturePath = TextureLoader.writeTexture(new Texture(3553, treeTexture1, false));
		texture = TextureManager.getTexture(texturePath);

		ParticleGroupShape pgTrees = (ParticleGroupShape) ParticleGroupFactory.makeParticleGroup(true, ParticleGroupFactory.SHAPE);
		pgTrees.crosshatch = true;
		pgTrees.setTexture(texture);
		pgTrees.setTexturePath(texturePath);
		pgTrees.lifetime = -1;
		pgTrees.stopEmitter();

		pgTrees.billboardState = true;

		pgTrees.gravity = false;
		pgTrees.applyVelocity = false;
		pgTrees.groundCenter = true;
		pgTrees.startColor = new float[] { 0.5f, 1, 0.5f, 1 };
		pgTrees.finalColor = new float[] { 0, 1, 0, 1 };

		// Transparency
		pgTrees.getAppearance().hasAlpha = true;

		// No culling (so both sides are visible)
		pgTrees.getAppearance().CULL = false;

		// place ground flora (trees, grass)
		if (pathPoints == null) {
			// Grid mode uses 60 * density cells per axis, truncated. Density 1 gives 3600 cells,
			// each kept with probability about 0.2, so about 720 placements are tried. A density
			// below 1/60 places nothing. Cells span from -size/2 up to just under +size/2.
			int xCount = (int) (60 * density);
			int yCount = (int) (60 * density);
			for (int j = 0; j < yCount; j++) {
				for (int i = 0; i < xCount; i++) {
					float iNorm = (float) i / (float) xCount;
					float jNorm = (float) j / (float) yCount;

					float x = (iNorm - 0.5f) * xSize;
					float z = (jNorm - 0.5f) * ySize;

					if (Math.random() > 0.8) {
						placeFlora(x, z, pgGrass, pgTrees);
					}
				}
			}
		} else {

			Vector2f pos = new Vector2f();
			Vector2f endPt = new Vector2f();
			Vector2f dir = new Vector2f();
			Vector2f delta = new Vector2f();
			Vector2f perp = new Vector2f();

			int i = 0;
			int count = 0;
			float end;
			float next;

			// Each segment between consecutive points is walked in steps of 5 units. Fewer than
			// two points place nothing.
			for (count = 0; count < pathPoints.length - 1; count++) {
				pos.set(pathPoints[count]);
				endPt.set(pathPoints[count + 1]);

				dir.set(endPt);
				dir.sub(pos);
				dir.normalize();

				delta.set(dir);

				// Walking stops once pos projected on dir reaches the end point's projection. A
				// 12-unit segment is sampled at 0, 5 and 10.
				end = endPt.dot(dir);
				next = pos.dot(dir);

				delta.scale(5);

				// perp is delta turned a quarter turn and rescaled to 8, so flora sits 8 units to
				// the left or right of the path. 80% of steps place something, split evenly
				// between the two sides.
				perp.x = +delta.y;
				perp.y = -delta.x;
				perp.normalize();
				perp.scale(8);

				while (next < end) {
					float x = pos.x;
					float z = pos.y;

					if (Math.random() > 0.2) {
						if (Math.random() < 0.5) {
							placeFlora(x + perp.x, z + perp.y, pgGrass, pgTrees);

						} else {
							placeFlora(x - perp.x, z - perp.y, pgGrass, pgTrees);
						}
					}

					i++;
					pos.add(delta);
					next = pos.dot(dir);
				}
			}
		}

		// prep particle groups for drawing
		pgGrass.start();
		System.out.println("pgGrass.getLiveList().getCount() " + pgGrass.getLiveList().getCount());
		// The groups are sized from their live counts, so this must come after every placeFlora
		// call.
		pgGrass.initialize(pgGrass.getLiveList().getCount());
		pgGrass.getShape().setName("ParticleGrass");
		pgGrass.preDraw(null);
		pgGrass.stop();

		pgTrees.start();
		pgTrees.initialize(pgTrees.getLiveList().getCount());
		pgTrees.getShape().setName("ParticleTrees");
		pgTrees.preDraw(null);
		pgTrees.stop();

		// computeShadeFromTexture darkens byteImage pixels during placement, and the texture is
		// rebuilt here so those changes are included.
		refreshTexture();

		com.fentaria.scene.Node veggieRoot = new com.fentaria.scene.Node("Terrain Vegitation", new com.fentaria.scene.Transform());

		veggieRoot.addChild(pgGrass.getShapeNode());
		veggieRoot.addChild(pgTrees.getShapeNode());

		return veggieRoot;
	}

	/**
	 * Place flora.
	 *
	 * @param x the x
	 * @param z the z
	 * @param pgGrass the pg grass
	 * @param pgTrees the pg trees
	 */
	public void placeFlora(float x, float z, ParticleGroup pgGrass, ParticleGroup pgTrees) {

		// Points outside the collision terrain have no triangle and are skipped. Requires
		// collisionTerrain, blobMap and byteImage to be set.
		if (getCollisionTerrain().getCollisionTriangle(x, z) != null) {

			int iBlob;
			int jBlob;

			float y = getCollisionTerrain().getHeight(x, z);

			// Flora is placed only where normal.y exceeds 0.607 and the height lies from 90% of
			// the water line up to the snow cap. With yScale 10, waterLine 0.3 and snowCap 0.8,
			// that is y in [2.7, 8).
			if (getCollisionTerrain().getCollisionTriangle(x, z).normal.y > 0.607f
					&& y >= TerrainFactory.waterLine * 0.9 * yScale
					&& y < TerrainFactory.snowCap * yScale) {

				// trees?
				iBlob = (int) ((x / xSize + 0.5f) * rowLength);
				// Maps world x,z to a blob-map cell. With rowLength 10 and xSize 10000, x = 2600
				// gives (0.26 + 0.5) * 10 = 7.6, which becomes 7.
				jBlob = (int) ((z / ySize + 0.5f) * colLength);

				// Clamped because x = +xSize/2 maps to rowLength, one past the last cell.
				if (iBlob < 0)
					iBlob = 0;
				if (jBlob < 0)
					jBlob = 0;
				if (iBlob > rowLength - 1)
					iBlob = rowLength - 1;
				if (jBlob > colLength - 1)
					jBlob = colLength - 1;

				int value = getBlobMap().get(iBlob, jBlob);

				float uOffset;
				float vOffset;

				// Blob value 3 grows grass. Otherwise there is a half chance of a tree, but only
				// on ground types other than 0 and 1. The direct data read assumes the blob map is
				// rowLength cells wide.
				if (value == 3) {
					uOffset = getByteImage().width + 2;
					vOffset = getByteImage().height + 2;

					makeGrassPatch(x, z, uOffset, vOffset, pgGrass);
				} else if (Math.random() > 0.5) {
					int groundType = getBlobMap().data[jBlob * rowLength + iBlob];

					if (groundType != 0 && groundType != 1) {
						for (int ii = 0; ii < 1; ii++) {

							// Both axes are jittered by up to half of rowScale. The pine or palm
							// choice then compares the new height against meadowB *
							// TerrainFactory.yScale, not this terrain's yScale.
							x += (float) (Math.random() - 0.5) * rowScale;
							z += (float) (Math.random() - 0.5) * rowScale;

							y = getCollisionTerrain().getHeight(x, z);

							if (y >= TerrainFactory.meadowB * TerrainFactory.yScale)
								makePineTree(x, y, z, pgTrees);
							else
								makePalmTree(x, y, z, pgTrees);
						}
					}
				}

			}
		}
	}

	/**
	 * Make pine tree.
	 *
	 * @param x the x
	 * @param y the y
	 * @param z the z
	 * @param pgTrees the tree particle group
	 */
	public void makePineTree(float x, float y, float z, ParticleGroup pgTrees) {

		// Each tree adds one new particle to the pool and raises stopCount by one before emitting.
		// If emitParticle returns null, nothing is placed.
		Particle p;
		p = new Particle();
		pgTrees.getPool().push(p);
		pgTrees.stopCount++;
		p = pgTrees.emitParticle();

		if (p != null) {
			p.position.x = x;
			p.position.z = z;
			p.position.y = y;
			p.lifetime = -2;
			p.position.y -= 0.2f;

			float sizeRand = (float) (Math.random()) * 1.5f;

			// Pines are 6 to 7.5 wide and 9 to 12 tall. Palms are 3 to 3.5 wide and 6 to 7 tall.
			p.scaleX = 6 + sizeRand;
			p.scaleY = 9 + sizeRand * 2;

			p.color1 = new float[] { 0.5f, 1f, (float) Math.random(), 1 };
			p.color2 = new float[] { 0.1f, 0.5f, 0.1f, 1 };

			float shade;
			// The texture shade plus 0.2, capped at 1, darkens both colours.
			shade = computeShadeFromTexture(p.position.x, p.position.z, TerrainFactory.ambient);
			shade += 0.2f;
			if (shade > 1)
				shade = 1;
			p.shading = shade;
			TerrainTexture.scale3(p.color1, shade);
			TerrainTexture.scale3(p.color2, shade);
		}
	}

	/**
	 * Make palm tree.
	 *
	 * @param x the x
	 * @param y the y
	 * @param z the z
	 * @param pgTrees the tree particle group
	 */
	public void makePalmTree(float x, float y, float z, ParticleGroup pgTrees) {

		Particle p;
		p = new Particle();
		pgTrees.getPool().push(p);
		pgTrees.stopCount++;
		p = pgTrees.emitParticle();

		if (p != null) {
			p.position.x = x;
			p.position.z = z;
			p.position.y = y;
			p.lifetime = -1;
			p.position.y -= 0.5f;

			float sizeRand = (float) (Math.random()) * 0.5f;

			p.scaleX = 3 + sizeRand;
			p.scaleY = 6 + sizeRand * 2;

			p.color1 = new float[] { 0.2f + (float) Math.random() * 0.5f, 0.8f, 0.2f + (float) Math.random() * 0.5f, 1 };
			p.color2 = new float[] { 1f, 1f, 0.0f, 1 };

			float shade;
			shade = computeShadeFromTexture(p.position.x, p.position.z, TerrainFactory.ambient);
			shade += 0.2f;
			if (shade > 1)
				shade = 1;
			p.shading = shade;
			TerrainTexture.scale3(p.color1, shade);
			TerrainTexture.scale3(p.color2, shade);
		}
	}

	/**
	 * Make grass patch.
	 *
	 * @param x the x
	 * @param z the z
	 * @param uOffset the u offset
	 * @param vOffset the v offset
	 * @param pgGrass the pg grass
	 */
	public void makeGrassPatch(float x, float z, float uOffset, float vOffset, ParticleGroup pgGrass) {

		int iImage;
		int jImage;
		float shade;

		float size = (float) (Math.random()) * 0.2f;

		Particle p = new Particle();
		pgGrass.getPool().push(p);
		pgGrass.stopCount++;
		p = pgGrass.emitParticle();

		if (p != null) {
			// Grass is jittered by up to half of rowScale on each axis and set on the ground at
			// the jittered spot.
			p.position.x = x + (float) (Math.random() - 0.5) * rowScale;
			p.position.z = z + (float) (Math.random() - 0.5) * rowScale;
			p.position.y = getCollisionTerrain().getHeight(p.position.x, p.position.z);

			p.scaleX = 8 * (0.2f + size);
			p.scaleY = 8 * (0.3f + size + (float) (Math.random()) * 0.2f);

			// Uses the uOffset passed in, which is width + 2 from placeFlora. The float overload
			// instead uses width + 2 * width / 1024.
			iImage = Math.min((int) ((p.position.x / xSize + 0.5f) * uOffset), getByteImage().width - 1);
			jImage = Math.min((int) ((p.position.z / ySize + 0.5f) * vOffset), getByteImage().height - 1);
			shade = computeShadeFromTexture(iImage, jImage, TerrainFactory.ambient);
			shade *= 0.9f;
			p.shading = shade;
		}
	}

	public float computeShadeFromTexture(float x, float z) {
		return computeShadeFromTexture(x, z, TerrainFactory.ambient);
	}

	/**
	 * Compute shade from texture.
	 *
	 * @param x the x
	 * @param z the z
	 *
	 * @return the float
	 */
	public float computeShadeFromTexture(float x, float z, float ambientThreshold) {

		float shade;

		// For width 1024, uOffset is 1026, so x = 0 maps to pixel 513.
		float uOffset = getByteImage().width + 2 * (float) getByteImage().width / 1024.0f;
		float vOffset = getByteImage().height + 2 * (float) getByteImage().height / 1024.0f;

		int iImage = Math.min((int) ((x / xSize + 0.5f) * uOffset), getByteImage().width - 1);
		int jImage = Math.min((int) ((z / ySize + 0.5f) * vOffset), getByteImage().height - 1);

		shade = computeShadeFromTexture(iImage, jImage, ambientThreshold);

		return shade;
	}

	/**
	 * Compute shade from texture.
	 *
	 * @param iImage the i image
	 * @param jImage the j image
	 *
	 * @return the float
	 */
	float computeShadeFromTexture(int iImage, int jImage, float ambientThreshold) {

		int r, g, b;
		float shade;

		// Side effect: when the shade is not below the threshold, the pixel's channels are
		// multiplied by the threshold. With threshold 0.6, red 200 becomes 120. Repeated calls on
		// the same pixel keep darkening it.
		shade = getByteImage().computeShadeFromPixel(iImage, jImage) * 1.5f;

		if (!(shade < ambientThreshold)) {
			float intensity = ambientThreshold, r2, g2, b2;
			r2 = (float) (getByteImage().getRed(iImage, jImage) & 0xff);
			g2 = (float) (getByteImage().getGreen(iImage, jImage) & 0xff);
			b2 = (float) (getByteImage().getBlue(iImage, jImage) & 0xff);
			r = (int) (intensity * r2);
			g = (int) (intensity * g2);
			b = (int) (intensity * b2);

			getByteImage().setPixel(iImage, jImage, (byte) (r & 0xff), (byte) (g & 0xff), (byte) (b & 0xff));
		}
		return shade;
	}

	public void refreshTexture() {

		getByteImage().toIntArray();

		String texturePath = TextureLoader.writeTexture(new Texture(3553, "gen_terrain", false));

		// Flush the old texture path
		TextureManager.removeTexture(texturePath);

		// Make up the texture
		Texture texture = TerrainFactoryDebug.getTexture(this, getByteImage(), texturePath);

		texturePath = TextureLoader.writeTexture(new Texture(3553, detailTexture, false));
		Texture texture1 = TextureManager.getTexture(texturePath);

		TextureStageState textureStageState[] = new TextureStageState[2];
		textureStageState[0] = new TextureStageState();
		textureStageState[1] = new TextureStageState();

		// If the generated texture is null, both stages stay empty, including the detail stage.
		if (texture != null) {
			textureStageState[0].texture = texture;
			textureStageState[1].texture = texture1;
		}

		// shape must be set before this call.
		shape.getAppearance().textureStageState = textureStageState;

	}
}
