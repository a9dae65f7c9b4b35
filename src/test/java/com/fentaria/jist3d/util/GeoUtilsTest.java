/*
 * Checks the meshes that GeoUtils builds by reading their vertex, normal, colour,
 * texture-coordinate and index buffers back into plain arrays. The arrays are then tested for
 * counts, ranges, normal direction and triangle winding. floats and shorts copy a DataBuffer up to
 * its limit. assertOutwardWinding builds on them to compare each triangle's cross product with its
 * vertex normals. Each test builds one shape and checks both its geometry and its appearance.
 */
package com.fentaria.jist3d.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fentaria.jist3d.render.Shape;
import com.fentaria.jist3d.render.VertexGeometry;
import com.fentaria.vecmath.Vector3f;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.Arrays;

import org.junit.Test;

public class GeoUtilsTest {

	/**
	 * Reads with an absolute bulk get from index 0, so the buffer's position is left where it was;
	 * the cast requires the buffer to hold floats.
	 */
	private static float[] floats(DataBuffer db) {
		float[] out = new float[db.getBuffer().limit()];
		((FloatBuffer) db.getBuffer()).get(0, out);
		return out;
	}

	private static short[] shorts(DataBuffer db) {
		short[] out = new short[db.getBuffer().limit()];
		((ShortBuffer) db.getBuffer()).get(0, out);
		return out;
	}

	/**
	 * Every non-degenerate triangle turns counter-clockwise seen from the side its vertex normals
	 * point to; returns the number of such triangles.
	 */
	private static int assertOutwardWinding(VertexGeometry g) {
		float[] v = floats(g.vertexBuffer), n = floats(g.normalBuffer);
		short[] idx = shorts(g.indicesBuffer);
		int checked = 0;
		for (int t = 0; t < idx.length; t += 3) {
			// Indices are multiplied by 3 because positions and normals both store three floats
			// per vertex in the same order, so one offset serves both arrays.
			int a = idx[t] * 3, b = idx[t + 1] * 3, c = idx[t + 2] * 3;
			float ux = v[b] - v[a], uy = v[b + 1] - v[a + 1], uz = v[b + 2] - v[a + 2];
			float wx = v[c] - v[a], wy = v[c + 1] - v[a + 1], wz = v[c + 2] - v[a + 2];
			// The cross product u × w points towards the side from which a, b, c run
			// counter-clockwise.
			float cx = uy * wz - uz * wy, cy = uz * wx - ux * wz, cz = ux * wy - uy * wx;
			// Triangles with almost zero area have no reliable direction, so they are skipped and
			// not counted.
			if (cx * cx + cy * cy + cz * cz < 1e-12f) continue;
			// The three normals are summed rather than averaged because only the sign of the dot
			// product below matters.
			float nx = n[a] + n[b] + n[c], ny = n[a + 1] + n[b + 1] + n[c + 1], nz = n[a + 2] + n[b + 2] + n[c + 2];
			assertTrue("triangle " + t / 3 + " faces inwards", cx * nx + cy * ny + cz * nz > 0);
			checked++;
		}
		return checked;
	}

	@Test
	public void sphereVerticesLieOnTheRadiusWithUnitOutwardNormals() {
		Shape s = GeoUtils.makeSphere(new Vector3f(1, 0, 0), 2.5f, 2);
		float[] v = floats(s.geometry.vertexBuffer), n = floats(s.geometry.normalBuffer);
		// With these counts the grid has (8 + 1) × (16 + 1) = 153 vertices, or 459 floats, and 8 ×
		// 16 cells of two triangles each give 768 indices.
		int segments = 16, rings = 8;
		assertEquals((rings + 1) * (segments + 1) * 3, v.length);
		assertEquals(rings * segments * 6, s.geometry.indicesBuffer.getBuffer().limit());
		for (int i = 0; i < v.length; i += 3) {
			float len = (float) Math.sqrt(v[i] * v[i] + v[i + 1] * v[i + 1] + v[i + 2] * v[i + 2]);
			// Lengths are measured from the origin even though (1, 0, 0) was passed, so that
			// vector does not move the sphere; the diffuse red check at the end shows it sets the
			// colour.
			assertEquals(2.5f, len, 1e-4f);
			assertEquals(1f, (float) Math.sqrt(n[i] * n[i] + n[i + 1] * n[i + 1] + n[i + 2] * n[i + 2]), 1e-5f);
			// On a sphere centred at the origin the unit normal equals the position divided by the
			// radius.
			assertEquals(v[i] / 2.5f, n[i], 1e-5f);
		}
		for (short i : shorts(s.geometry.indicesBuffer)) {
			assertTrue(i >= 0 && i < v.length / 3);
		}
		assertTrue(assertOutwardWinding(s.geometry) > 0);
		// coloured per vertex and lit
		assertEquals(v.length / 3 * 4, s.geometry.colorBuffer.getBuffer().limit());
		assertTrue(s.appearance.material.lightingEnable);
		assertEquals(1f, s.appearance.material.diffuseColor[0], 0);
	}

	@Test
	public void colorSphereAlphaMakesItTransparent() {
		// The two-argument form gives an opaque sphere, while passing an alpha of 0.5 sets
		// hasAlpha and writes 0.5 as the fourth component of the first vertex colour.
		assertFalse(GeoUtils.getColorSphere(new Vector3f(), 1).appearance.hasAlpha);
		Shape s = GeoUtils.getColorSphere(new Vector3f(0, 1, 0), 0.5f, 1);
		assertTrue(s.appearance.hasAlpha);
		assertEquals(0.5f, floats(s.geometry.colorBuffer)[3], 0);
	}

	@Test
	public void cubeHasFourVerticesPerFaceWoundOutwards() {
		Shape s = GeoUtils.makeCube(new Vector3f(0.6f, 0.4f, 0.1f));
		float[] v = floats(s.geometry.vertexBuffer), n = floats(s.geometry.normalBuffer);
		// Corners are not shared between faces, so each corner can carry its face's normal: 6
		// faces × 4 = 24 vertices, and 6 × 2 triangles × 3 = 36 indices.
		assertEquals(24 * 3, v.length);
		assertEquals(36, s.geometry.indicesBuffer.getBuffer().limit());
		for (int i = 0; i < v.length; i++) {
			// Every coordinate is ±0.5, so the cube has side 1 and is centred on the origin
			// whatever colour is passed.
			assertEquals(0.5f, Math.abs(v[i]), 0);
		}
		for (int i = 0; i < n.length; i += 3) {
			// each normal is a unit axis pointing out of its face
			assertEquals(1f, Math.abs(n[i]) + Math.abs(n[i + 1]) + Math.abs(n[i + 2]), 0);
			// A positive dot product of a corner and its normal means the normal points away from
			// the cube's centre.
			assertTrue(v[i] * n[i] + v[i + 1] * n[i + 1] + v[i + 2] * n[i + 2] > 0);
		}
		// All 12 triangles are non-degenerate, so every one is checked.
		assertEquals(12, assertOutwardWinding(s.geometry));
	}

	@Test
	public void quadFacesPlusZUnlessReversed() {
		Shape q = GeoUtils.makeQuad("q", new Vector3f(0.5f, 0.5f, 0.5f), 1, 2, null, 3);
		float[] v = floats(q.geometry.vertexBuffer);
		// The second vertex has x = 1, which is half the side of 2.
		assertEquals(1f, v[3], 0);   // side 2 centred on the origin
		assertEquals(2, assertOutwardWinding(q.geometry));
		// The first texture set's second float is 3, which is the last argument scaling the
		// coordinates.
		assertEquals(3f, floats(q.geometry.textureCoordArray[0])[1], 0);   // uv scaled
		assertNull(q.geometry.colorBuffer.getBuffer());   // drawn in appearance.color
		assertEquals(0.5f, q.appearance.color[0], 0);

		// The seven-argument form with true reverses the index order, and a null colour is
		// accepted.
		Shape r = GeoUtils.makeQuad("r", null, 1, 1, null, 1, true);
		short[] i = shorts(r.geometry.indicesBuffer), f = shorts(q.geometry.indicesBuffer);
		assertFalse(Arrays.equals(i, f));
		// reversed winding: every triangle is clockwise seen from +z
		float[] rv = floats(r.geometry.vertexBuffer);
		for (int t = 0; t < 6; t += 3) {
			int a = i[t] * 3, b = i[t + 1] * 3, c = i[t + 2] * 3;
			// This is only the z part of the cross product of the two edges; a negative value
			// means clockwise when seen from +z.
			float cz = (rv[b] - rv[a]) * (rv[c + 1] - rv[a + 1]) - (rv[b + 1] - rv[a + 1]) * (rv[c] - rv[a]);
			assertTrue(cz < 0);
		}
	}

	@Test
	public void lineShapesPairPointsIntoSegments() {
		Shape line = new Shape("l");
		GeoUtils.initializeLineShape(line, 3);
		assertEquals(1, line.geometry.glType);
		// A new line shape starts with an empty vertex buffer until points are set.
		assertEquals(0, line.geometry.vertexBuffer.getBuffer().limit());
		assertEquals(3f, line.appearance.lineWidth, 0);

		// Three points become the segments AB, BC and CA, each stored as two vertices, giving 6
		// vertices and 18 floats.
		GeoUtils.setLineTriangles(line, Arrays.asList(new Vector3f(0, 0, 0), new Vector3f(1, 0, 0), new Vector3f(0, 1, 0)));
		float[] v = floats(line.geometry.vertexBuffer);
		assertEquals(6 * 3, v.length);
		assertEquals(6, line.geometry.indicesBuffer.getBuffer().limit());
		// the last segment closes the triangle: C back to A
		assertEquals(1f, v[13], 0);
		assertEquals(0f, v[16], 0);

		Shape triad = GeoUtils.makeOriginTriad();
		float[] c = floats(triad.geometry.colorBuffer);
		assertEquals(6 * 4, c.length);
		// The triad has two vertices per axis with four floats each; float 2 × 4 + 1 is the green
		// of vertex 2, the first end of the y axis.
		assertEquals(1f, c[2 * 4 + 1], 0);   // y axis green
	}
}
