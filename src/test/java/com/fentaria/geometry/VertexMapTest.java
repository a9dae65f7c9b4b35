package com.fentaria.geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.fentaria.vecmath.Vector3f;

import org.junit.Test;

public class VertexMapTest {

	private static Vertex vertex(float x, float y, float z) {
		Vertex v = new Vertex();
		v.coord = new Vector3f(x, y, z);
		return v;
	}

	/** Two positions with the same hash stay two vertices; a repeat of either is welded to it. */
	@Test
	public void onlyEqualPositionsAreWelded() {
		// one step up in x and 37 * 37 steps down in z give the same hash
		float x = Float.intBitsToFloat(Float.floatToIntBits(1f) + (1 << 7));
		float z = Float.intBitsToFloat(Float.floatToIntBits(1f) - 37 * 37 * (1 << 7));
		Vertex a = vertex(1, 1, 1), b = vertex(x, 1, z);
		assertEquals(VertexMap.vector3fHash(a.coord), VertexMap.vector3fHash(b.coord));

		VertexMap map = new VertexMap();
		assertSame(a, map.get(a));
		assertSame(b, map.get(b));
		assertSame(a, map.get(vertex(1, 1, 1)));
		assertSame(b, map.get(vertex(x, 1, z)));
	}
}
