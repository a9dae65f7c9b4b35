package com.fentaria.scene;

import com.fentaria.scene.geometry.MeshInstance;
import com.fentaria.scene.geometry.PolygonMesh;
import com.fentaria.vecmath.Quat4f;
import com.fentaria.vecmath.Vector3f;

/**
 * The Class SkyBox.
 */
@Deprecated
public final class SkyBox extends Node {
	/**
	 * SkyBox directions using right hand vector system. CCW winding.
	 */
	public static final int NORTH = 0, SOUTH = 1, EAST = 2, WEST = 3, UP = 4, DOWN = 5;

	private MeshInstance[] skyboxQuads;

	/**
	 * Instantiates a new skybox.
	 */
	public SkyBox() {
		// TODO all node properties need to be injectible right?
		super("skybox", new Transform());		

		// The six faces are built and attached here, so a new SkyBox already holds all of them as
		// children.
		initialize();
	}

	/**
	 * Initialize the skybox.
	 */
	private void initialize() {
		// Slots are indexed by the direction constants NORTH to DOWN, 0 to 5.
		skyboxQuads = new MeshInstance[6];
		// TODO Setup to be configurable; size should by dynamic based on camera Z far.
		final float xExtent = 10f, yExtent = 10f, zExtent = 10f;

		// All six faces share this one mesh and differ only by their matrices.
		PolygonMesh quadMesh = createQuad("skybox quad", xExtent, yExtent);

		// looking south by default, facing Z
		Matrix matrix = new Matrix(new Vector3f(0, 0, zExtent));
		// Each face gets its own new Matrix, so no two instances share one.
		skyboxQuads[NORTH] = new MeshInstance("north", quadMesh, matrix);

		// With extents of 10, opposite faces sit 10 units from the centre, so the box is 20 units
		// across each axis.
		matrix = new Matrix(new Vector3f(0, 0, -zExtent));
		matrix.setRotation(new Quat4f(new float[]{0, (float) Math.toRadians(180), 0}));
		skyboxQuads[SOUTH] = new MeshInstance("south", quadMesh, matrix);

		// East and west sit on the x axis, turned about Y.
		matrix = new Matrix(new Vector3f(-xExtent, 0, 0));
		matrix.setRotation(new Quat4f(new float[]{0, (float) Math.toRadians(-90), 0}));
		skyboxQuads[EAST] = new MeshInstance("east", quadMesh, matrix);

		matrix = new Matrix(new Vector3f(xExtent, 0, 0));
		matrix.setRotation(new Quat4f(new float[]{0, (float) Math.toRadians(-270), 0}));
		skyboxQuads[WEST] = new MeshInstance("west", quadMesh, matrix);

		// Up and down sit on the y axis, turned about both X and Y.
		matrix = new Matrix(new Vector3f(0, yExtent, 0));
		matrix.setRotation(new Quat4f(new float[]{(float)Math.toRadians(-90), (float)Math.toRadians(-270), 0}));
		skyboxQuads[UP] = new MeshInstance("up", quadMesh, matrix);

		matrix = new Matrix(new Vector3f(0, -yExtent, 0));
		matrix.setRotation(new Quat4f(new float[]{(float)Math.toRadians(-270), (float)Math.toRadians(-270), 0}));
		skyboxQuads[DOWN] = new MeshInstance("down", quadMesh, matrix);

		// Finally add kids
		for (int i = 0; i < 6; i++)
			addChild(skyboxQuads[i]);
	}

	/**
	 * Creates the quad mesh.
	 * 
	 * @param name
	 *            the name
	 * @param w
	 *            the width
	 * @param h
	 *            the height
	 * @return the polygon mesh
	 */
	public PolygonMesh createQuad(String name, float w, float h) {
		// Spans -w..w by -h..h at z = 0 facing -Z, so from the centre the north face is seen
		// counter-clockwise, with u running left to right and v bottom to top.
		float[] coords = {w, -h, 0, -w, -h, 0, -w, h, 0, w, h, 0};
		float[] texCoords = {0, 0, 1, 0, 1, 1, 0, 1};
		PolygonMesh quadMesh = new PolygonMesh(name, new int[]{0, 1, 2, 0, 2, 3}, coords, null, null, texCoords);
		quadMesh.submit();

		return quadMesh;
	}

}
