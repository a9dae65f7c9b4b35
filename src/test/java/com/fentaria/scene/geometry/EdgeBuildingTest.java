package com.fentaria.scene.geometry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.fentaria.vecmath.Vector2f;
import com.fentaria.vecmath.Vector3f;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.Arrays;

import org.junit.Test;

public class EdgeBuildingTest {
	private static final float EPS = 1e-5f;

	/** The unit square in z = 0, counter-clockwise seen from +z, with its four edges. */
	private static EdgeSet square() {
		float[][] corners = {{0, 0}, {1, 0}, {1, 1}, {0, 1}};
		GeometryVertex[] verts = new GeometryVertex[4];
		EdgeSet square = new EdgeSet(4);
		for (int i = 0; i < 4; i++) {
			Vector2f[] texCoords = new Vector2f[8];
			texCoords[0] = new Vector2f();
			verts[i] = new GeometryVertex(new Vector3f(corners[i][0], corners[i][1], 0), new Vector3f(), 0xff0000ff, texCoords);
			square.edge[i] = new Edge(i, (i + 1) % 4, verts);
		}
		square.vertexArray = verts;
		square.vertexIndices = new int[] {0, 1, 2, 3};
		return square;
	}

	private static void assertVec(float x, float y, float z, Vector3f v) {
		assertEquals(x, v.x, EPS);
		assertEquals(y, v.y, EPS);
		assertEquals(z, v.z, EPS);
	}

	@Test
	public void normalComesFromTheEdgesAndFlippingReversesTheOutline() {
		EdgeSet square = square();
		square.computeNormal();
		assertVec(0, 0, 1, square.normal);

		square.flipWindingOrder();
		assertArrayEquals(new int[] {3, 2, 1, 0}, square.vertexIndices);
		assertEquals(0, square.edge[0].vert0);
		assertEquals(3, square.edge[0].vert1);
		square.computeNormal();
		assertVec(0, 0, -1, square.normal);
	}

	@Test
	public void copiesOwnTheirVerticesAndEdgesFollowThem() {
		EdgeSet square = square();
		EdgeSet copy = new EdgeSet(square);
		copy.translate(new Vector3f(0, 0, 5));
		copy.scale(new Vector3f(2, 2, 2));
		copy.setVs(3);
		assertVec(0, 0, 0, square.vertexArray[0].getPosition());
		assertEquals(0, square.vertexArray[0].getTexCoord(0).y, EPS);
		// Scaled about the middle (0.5, 0.5, 5): (0,0) goes to (-0.5,-0.5).
		assertVec(-0.5f, -0.5f, 5, copy.vertexArray[0].getPosition());
		assertSame(copy.vertexArray, copy.edge[3].vertexArray);
		assertEquals(3, copy.vertexArray[2].getTexCoord(0).y, EPS);
	}

	@Test
	public void extrudingBuildsCapsThenOutwardSides() {
		EdgeSet square = EdgeUtils.generateUs(square());
		EdgeSet[] solid = EdgeUtils.extrude(square, 2, true, true);
		assertEquals(6, solid.length);
		// The bottom is the input itself, turned to face away from the extrusion.
		assertSame(square, solid[0]);
		assertVec(0, 0, -1, solid[0].normal);
		assertVec(0, 0, -1, solid[0].vertexArray[1].getNormal());
		assertVec(1, 1, 2, solid[1].vertexArray[2].getPosition());
		assertVec(1, 1, 0, square.vertexArray[2].getPosition());
		// Side i stands on edge i: the first on y = 0 faces -y, the second on x = 1 faces +x.
		assertVec(0, -1, 0, solid[2].normal);
		assertVec(1, 0, 0, solid[3].normal);
		assertVec(1, 0, 0, solid[3].vertexArray[0].getNormal());
		assertVec(1, 0, 2, solid[2].vertexArray[2].getPosition());
		// U along the edge, V grows by the extrusion length.
		assertEquals(2, solid[2].vertexArray[3].getTexCoord(0).y, EPS);
	}

	@Test
	public void loopsOfDifferentSizesDoNotExtrude() {
		EdgeSet triangle = new EdgeSet(3);
		triangle.vertexArray = new GeometryVertex[3];
		assertNull(EdgeUtils.extrude(square(), triangle, false, false));
	}

	@Test
	public void usRunAlongTheOutlineAndPathsBuildOneSegmentPerStep() {
		EdgeSet square = square();
		EdgeUtils.generateUs(square);
		assertEquals(3, square.totalLength, EPS);
		float[] us = new float[4];
		for (int i = 0; i < 4; i++)
			us[i] = square.vertexArray[i].getTexCoord(0).x;
		assertArrayEquals(new float[] {0, 1 / 3f, 2 / 3f, 1}, us, EPS);

		PolygonMesh tube = EdgeUtils.extrudeAlongPath(square(),
				Arrays.asList(new Vector3f(0, 0, 0), new Vector3f(0, 0, 5), new Vector3f(0, 0, 10)));
		// Two segments of four sides, with a cap at each end: 10 quads of 4 corners.
		assertEquals(10, tube.polygons.size());
		assertEquals(40 * 3, tube.coords.length);
		assertEquals(60, tube.geometry.indicesBuffer.getBuffer().limit());
		assertNull(EdgeUtils.extrudeAlongPath(square(), Arrays.asList(new Vector3f())));
	}

	@Test
	public void meshesFanPolygonsIntoTrianglesAndFillMissingData() {
		// Two triangles with rgb colors and no normals, as BackgroundPyramid builds them.
		PolygonMesh mesh = new PolygonMesh("floor", new int[] {0, 2, 1, 0, 3, 2},
				new float[] {0, 0, 0, 1, 0, 0, 0, 0, 1, -1, 0, 0}, null,
				new float[] {1, 0, 0, 0, 1, 0, 0, 0, 1, 1, 1, 1}, null);
		mesh.submit();
		FloatBuffer colors = (FloatBuffer) mesh.geometry.colorBuffer.getBuffer();
		assertEquals(6 * 4, colors.limit());
		assertEquals(1, colors.get(4 * 1 + 2), EPS); // corner 1 of triangle 0 is vertex 2: blue
		assertEquals(1, colors.get(4 * 1 + 3), EPS); // with alpha 1
		FloatBuffer normals = (FloatBuffer) mesh.geometry.normalBuffer.getBuffer();
		assertEquals(1, normals.get(1), EPS); // face normal, +y
		assertNull(mesh.geometry.textureCoordArray);

		// A quad from a GeometryPolygon becomes the fan 0,1,2 0,2,3 with its own corner data.
		PolygonMesh quad = new PolygonMesh("quad");
		GeometryPolygon poly = new GeometryPolygon();
		poly.makeQuad(2, 1);
		for (int i = 0; i < 4; i++)
			poly.vertexArray[i].getTexCoord(0).set(i, i);
		poly.populateMesh(quad);
		ShortBuffer indices = (ShortBuffer) quad.geometry.indicesBuffer.getBuffer();
		short[] fan = new short[indices.limit()];
		indices.rewind();
		indices.get(fan);
		assertArrayEquals(new short[] {0, 1, 2, 0, 2, 3}, fan);
		assertEquals(8, quad.geometry.textureCoordArray.length);
		assertEquals(3, ((FloatBuffer) quad.geometry.textureCoordArray[0].getBuffer()).get(7), EPS);
		assertVec(0, 0, 1, quad.polygons.get(0).normal);
		assertVec(1, 0.5f, 0, quad.polygons.get(0).middle);
	}
}
