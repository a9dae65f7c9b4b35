/*
 * Exercises the collision code on hand-built triangles: a unit sphere pushed out of a floor
 * triangle by its face, an edge or a corner, octree queries that collect triangles whose bounds
 * touch a box, group bounds that follow their children, a downward pick ray through two stacked
 * floors, and a big indexed mesh whose indices pass the signed short range. Triangles address a
 * shared flat float array by offsets counted in floats, so vertex n starts at 3n.
 */
package com.fentaria.collision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.fentaria.jist3d.render.Shape;
import com.fentaria.scene.Matrix;
import com.fentaria.utils.Ray;
import com.fentaria.vecmath.Vector3f;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class CollisionTriangleTest {
	/**
	 * Tolerance for every float comparison in these tests.
	 */
	private static final float EPS = 1e-5f;

	/** The floor triangle (0,0,0) (10,0,0) (0,0,-10), facing +y. */
	private static CollisionTriangleCache floor(CollisionTriangle ct) {
		CollisionTriangleCache cache = new CollisionTriangleCache();
		cache.coordFloatArray = new float[] {0, 0, 0, 10, 0, 0, 0, 0, -10};
		// Offsets 3 and 6 pick the second and third corners; makeNormal reads them, so they are
		// set first. From the first corner, (10,0,0)×(0,0,-10) = (0,100,0), hence the +y normal
		// checked below.
		ct.vertexArrayOffset1 = 3;
		ct.vertexArrayOffset2 = 6;
		cache.makeNormal(ct);
		return cache;
	}

	private static int collide(CollisionTriangleCache cache, CollisionTriangle ct, float x, float y, float z, Vector3f correction) {
		// Tests a sphere of radius 1 at (x,y,z); the result is compared with 1 for a hit and 0 for
		// none, and on a hit correction holds the push that moves the sphere clear.
		return CollisionUtil.collideSphereToTriangleAndCorrection(cache.coordFloatArray, ct, new Vector3f(x, y, z), 1f, correction, null, false);
	}

	private static void assertVec(float x, float y, float z, Vector3f v) {
		assertEquals(x, v.x, EPS);
		assertEquals(y, v.y, EPS);
		assertEquals(z, v.z, EPS);
	}

	@Test
	public void sphereAgainstTriangleFaceEdgeAndVertex() {
		CollisionTriangle ct = new CollisionTriangle();
		CollisionTriangleCache cache = floor(ct);
		assertVec(0, 1, 0, ct.normal);
		Vector3f correction = new Vector3f();

		// face: pushed out along the normal until it touches
		assertEquals(1, collide(cache, ct, 2, 0.5f, -2, correction));
		// A centre 0.5 above the face with radius 1 overlaps by 0.5, so the push is (0, 0.5, 0).
		assertVec(0, 0.5f, 0, correction);
		// above the face by more than the radius, or far behind it: no hit
		assertEquals(0, collide(cache, ct, 2, 1.5f, -2, correction));
		// y = 1.5 clears the face by 0.5, and y = -1.5 lies more than a radius below it.
		assertEquals(0, collide(cache, ct, 2, -1.5f, -2, correction));
		// past edge 0-1: pushed away from the edge
		assertEquals(1, collide(cache, ct, 5, 0, 0.5f, correction));
		// The centre (5,0,0.5) is 0.5 outside the edge along z = 0, so it is pushed the missing
		// 0.5 along +z.
		assertVec(0, 0, 0.5f, correction);
		// past vertex 0: pushed away from the vertex
		assertEquals(1, collide(cache, ct, -0.5f, 0, 0.5f, correction));
		// The nearest point is the corner at distance √0.5 ≈ 0.707; the overlap 1 − 0.707 ≈ 0.293
		// along the unit direction (−1,0,1)/√2 gives about 0.207 on x and on z.
		float push = (1 - (float) Math.sqrt(0.5)) / (float) Math.sqrt(2);
		assertVec(-push, 0, push, correction);
		// beyond the vertex by more than the radius: no hit
		assertEquals(0, collide(cache, ct, -1, 0, 1, correction));
	}

	@Test
	public void octreeCollectsTrianglesWhoseBoundsTouchTheSearchBox() {
		// a row of 20 unit triangles along x, enough to split the octree
		CollisionTriangleCache cache = new CollisionTriangleCache();
		cache.coordFloatArray = new float[20 * 9];
		List<CollisionTriangle> tris = new ArrayList<>();
		for (int i = 0; i < 20; i++) {
			// Triangle i spans x from i to i+1 and z from 0 to −1, all in the plane y = 0.
			float[] v = {i, 0, 0, i + 1, 0, 0, i, 0, -1};
			System.arraycopy(v, 0, cache.coordFloatArray, i * 9, 9);
			CollisionTriangle ct = new CollisionTriangle();
			ct.vertexArrayOffset0 = i * 9;
			ct.vertexArrayOffset1 = i * 9 + 3;
			ct.vertexArrayOffset2 = i * 9 + 6;
			tris.add(ct);
		}
		// The tree is baked after it is built and before any query runs on it.
		CollisionGroup root = CollisionTriangleCache.buildOctoTree(cache, tris);
		CollisionTriangleCache.bakeTree(root);

		CollisionNode box = new CollisionNode();
		// setExtents takes a centre and a half size: this box covers x 7.25 to 7.75, which lies
		// inside triangle 7 only.
		box.setExtents(new Vector3f(7.5f, 0, -0.5f), 0.25f);
		List<CollisionTriangle> hits = new ArrayList<>();
		CollisionUtil.collectOctreeLeafs(box, root, hits);
		assertEquals(1, hits.size());
		assertSame(tris.get(7), hits.get(0));

		// touching boxes count: x from 9 to 11 touches triangles 8 (ends at 9) to 11
		box.setExtents(new Vector3f(10, 0, -0.5f), 1);
		hits.clear();
		CollisionUtil.collectOctreeLeafs(box, root, hits);
		assertEquals(4, hits.size());

		// The same x range lifted to y 4 to 6 sits above the flat row, so nothing touches.
		box.setExtents(new Vector3f(10, 5, -0.5f), 1);
		hits.clear();
		CollisionUtil.collectOctreeLeafs(box, root, hits);
		assertEquals(0, hits.size());
	}

	@Test
	public void groupBoundsFollowTheirChildren() {
		CollisionGroup group = new CollisionGroup();
		CollisionNode a = new CollisionNode(), b = new CollisionNode();
		a.setExtents(new Vector3f(5, 5, 5), 1);
		b.setExtents(new Vector3f(8, 5, 5), 1);
		group.addChild(a);
		group.addChild(b);
		// The union of a's 4..6 and b's 7..9 gives x from 4 to 9.
		group.recomputeBounds();
		assertEquals(4, group.minX, EPS);
		assertEquals(9, group.maxX, EPS);
		// a child that moved back shrinks the box again
		b.setExtents(new Vector3f(6, 5, 5), 1);
		group.recomputeBounds();
		// Recomputing starts again from the children, so b now at 5..7 brings maxX down to 7
		// instead of keeping 9.
		assertEquals(7, group.maxX, EPS);
	}

	@Test
	public void pickThroughTwoTrianglesKeepsBoth() {
		// two floors, at y = 0 and y = -2, under a ray going down
		CollisionTriangleCache cache = new CollisionTriangleCache();
		// The second triangle repeats the first at y = −2, reached through offsets 9, 12 and 15.
		cache.coordFloatArray = new float[] {0, 0, 0, 10, 0, 0, 0, 0, -10, 0, -2, 0, 10, -2, 0, 0, -2, -10};
		CollisionTriangle top = new CollisionTriangle(), bottom = new CollisionTriangle();
		top.vertexArrayOffset1 = 3;
		top.vertexArrayOffset2 = 6;
		bottom.vertexArrayOffset0 = 9;
		bottom.vertexArrayOffset1 = 12;
		bottom.vertexArrayOffset2 = 15;
		PickingTriangleHandler pth = new PickingTriangleHandler();
		pth.setRay(new Ray(new Vector3f(1, 5, -1), new Vector3f(0, -1, 0)), new Matrix());
		PickResult result = new PickResultImpl(null, new Vector3f(1, 5, -1));
		// reset binds the result before any triangle is processed.
		pth.reset(result);
		pth.processTriangle(cache, Arrays.asList(top, bottom));
		// Both crossings are kept, the nearer at y = 0 first, and the result position is that
		// nearer hit, 5 below the ray origin rather than 7.
		assertVec(1, 0, -1, result.getPickedTriangleLocations().get(0));
		assertVec(1, -2, -1, result.getPickedTriangleLocations().get(1));
		assertVec(0, 0, 0, result.getPickedTriangles().get(0));
		assertVec(1, 0, -1, result.getPosition());
	}

	@Test
	public void cacheOfAMeshWithMoreThan32767VerticesReadsIndicesAsUnsigned() {
		// vertex 1 at (1,0,0) and vertex 39999, past the signed short range, at (0,0,-10)
		float[] coords = new float[40000 * 3];
		coords[3] = 1;
		coords[39999 * 3 + 2] = -10;
		Shape mesh = new Shape("Big");
		mesh.geometry.vertexBuffer.allocateBuffer(coords, false);
		// (short) 39999 is stored as −25537; only an unsigned read of it reaches float offset
		// 119997, which is checked below.
		mesh.geometry.indicesBuffer.allocateBuffer(new short[] {0, 1, (short) 39999});
		CollisionTriangleCache cache = new CollisionTriangleCache(mesh);

		CollisionNode box = new CollisionNode();
		// The box spans z −6 to −4, which the triangle reaches only through its far corner at z =
		// −10.
		box.setExtents(new Vector3f(0, 0, -5), 1);
		List<CollisionTriangle> hits = new ArrayList<>();
		CollisionUtil.collectOctreeLeafs(box, cache.collisionGroup, hits);
		assertEquals(1, hits.size());
		assertEquals(39999 * 3, hits.get(0).vertexArrayOffset2);
		// From the origin, (1,0,0)×(0,0,−10) = (0,10,0), so the right corner gives a +y normal.
		assertVec(0, 1, 0, hits.get(0).normal);
	}
}
