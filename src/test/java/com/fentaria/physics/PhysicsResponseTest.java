package com.fentaria.physics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fentaria.collision.CollisionTriangle;
import com.fentaria.collision.CollisionTriangleCache;
import com.fentaria.collision.CollisionTriangleResult;
import com.fentaria.vecmath.Vector3f;

import org.junit.Test;

public class PhysicsResponseTest {
	private static final float EPS = 1e-5f;

	/** A hit result holding the floor triangle (0,0,0) (10,0,0) (0,0,-10), facing +y, with the given userData. */
	private static CollisionTriangleResult floorHit(Object userData) {
		CollisionTriangleCache cache = new CollisionTriangleCache();
		cache.coordFloatArray = new float[] {0, 0, 0, 10, 0, 0, 0, 0, -10};
		cache.transform.setIdentity();
		cache.transformInverse.setIdentity();
		CollisionTriangle ct = new CollisionTriangle();
		ct.vertexArrayOffset1 = 3;
		ct.vertexArrayOffset2 = 6;
		ct.userData = userData;
		cache.makeNormal(ct);
		CollisionTriangleResult result = new CollisionTriangleResult();
		result.setCollectHitTriangles(true);
		result.hitCacheArray[0].hitCache = cache;
		result.hitCacheArray[0].hitTris = new CollisionTriangle[] {ct};
		result.hitCacheArrayCount = 1;
		return result;
	}

	/** A unit sphere half sunk into the floor, moving with velocity (vx, vy, 0), after the collision check. */
	private static VerletParticle hitFloor(float vx, float vy, Object userData, PhysicsMaterial material) {
		VerletParticle p = new VerletParticle(new Vector3f(2, 0.5f, -2), true, 1f);
		p.setVelocity(new Vector3f(vx, vy, 0));
		assertTrue(p.checkEnvironmentCollision(floorHit(userData), material));
		assertEquals("pushed out of the floor", 1f, p.currentPosition.y, EPS);
		return p;
	}

	@Test
	public void bounceScalesTheReflectedNormalPartAndSlideTheTangentPart() {
		Vector3f v = hitFloor(3, -2, null, new PhysicsMaterial(0.5f, 0.9f)).getVelocity(new Vector3f());
		assertEquals(2.7f, v.x, EPS);
		assertEquals(1.0f, v.y, EPS);

		// a terrain patch multiplies the body's material
		TerrainPatch ice = new TerrainPatch(new PhysicsMaterial(0.8f, 1f));
		v = hitFloor(3, -2, ice, new PhysicsMaterial(0.5f, 0.9f)).getVelocity(v);
		assertEquals(2.7f, v.x, EPS);
		assertEquals(0.8f, v.y, EPS);
	}

	@Test
	public void movingAwayKeepsItsVelocity() {
		Vector3f v = hitFloor(3, 2, new TerrainPatch(new PhysicsMaterial(0, 0)), new PhysicsMaterial(0.5f, 0.5f)).getVelocity(new Vector3f());
		assertEquals(3f, v.x, EPS);
		assertEquals(2f, v.y, EPS);
	}

	@Test
	public void noHitAboveTheFloor() {
		VerletParticle p = new VerletParticle(new Vector3f(2, 1.5f, -2), true, 1f);
		assertFalse(p.checkEnvironmentCollision(floorHit(null), new PhysicsMaterial(0.5f, 0.5f)));
		assertEquals(1.5f, p.currentPosition.y, EPS);
	}
}
