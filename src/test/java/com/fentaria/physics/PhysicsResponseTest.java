/*
 * Checks collision response in three cases: a VerletParticle sphere against one hand-built floor
 * triangle, two RigidBody2D bodies striking each other, and two spheres whose entities have no
 * physics. floorHit fills a CollisionTriangleResult as if a query had found the triangle; hitFloor
 * runs one environment check with it and returns the particle. The rigid-body cases set the static
 * PhysicalBody.projection before each checkCollision, because the collision reads it.
 */
package com.fentaria.physics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fentaria.collision.CollisionTriangle;
import com.fentaria.collision.CollisionTriangleCache;
import com.fentaria.collision.CollisionTriangleResult;
import com.fentaria.cosmic.CollisionComponent;
import com.fentaria.cosmic.CollisionComponentSphere;
import com.fentaria.cosmic.Entity;
import com.fentaria.scene.Matrix;
import com.fentaria.scene.SphereBounds;
import com.fentaria.vecmath.Vector3f;

import org.junit.Test;

public class PhysicsResponseTest {
	private static final float EPS = 1e-5f;

	/** A hit result holding the floor triangle (0,0,0) (10,0,0) (0,0,-10), facing +y, with the given userData. */
	private static CollisionTriangleResult floorHit(Object userData) {
		CollisionTriangleCache cache = new CollisionTriangleCache();
		// Identity transforms make these cache coordinates world coordinates.
		cache.coordFloatArray = new float[] {0, 0, 0, 10, 0, 0, 0, 0, -10};
		cache.transform.setIdentity();
		cache.transformInverse.setIdentity();
		CollisionTriangle ct = new CollisionTriangle();
		// Offsets count floats, so 3 and 6 select the second and third corners.
		ct.vertexArrayOffset1 = 3;
		ct.vertexArrayOffset2 = 6;
		ct.userData = userData;
		// The edges (10,0,0) and (0,0,-10) have the cross product (0,100,0), so the normal faces
		// +y.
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
		// The centre sits 0.5 above the floor, so a sphere of radius 1 overlaps it by 0.5 and is
		// pushed up to y = 1.
		VerletParticle p = new VerletParticle(new Vector3f(2, 0.5f, -2), true, 1f);
		p.setVelocity(new Vector3f(vx, vy, 0));
		assertTrue(p.checkEnvironmentCollision(floorHit(userData), material));
		assertEquals("pushed out of the floor", 1f, p.currentPosition.y, EPS);
		return p;
	}

	@Test
	public void bounceScalesTheReflectedNormalPartAndSlideTheTangentPart() {
		// The normal part -2 reflects to 2 and is scaled by bounce 0.5 to give 1; the tangent part
		// 3 is scaled by slide 0.9 to give 2.7.
		Vector3f v = hitFloor(3, -2, null, new PhysicsMaterial(0.5f, 0.9f)).getVelocity(new Vector3f());
		assertEquals(2.7f, v.x, EPS);
		assertEquals(1.0f, v.y, EPS);

		// a terrain patch multiplies the body's material
		TerrainPatch ice = new TerrainPatch(new PhysicsMaterial(0.8f, 1f));
		// The patch multiplies bounce 0.5 × 0.8 = 0.4, so 2 × 0.4 = 0.8, and slide 0.9 × 1 stays
		// 0.9.
		v = hitFloor(3, -2, ice, new PhysicsMaterial(0.5f, 0.9f)).getVelocity(v);
		assertEquals(2.7f, v.x, EPS);
		assertEquals(0.8f, v.y, EPS);
	}

	@Test
	public void movingAwayKeepsItsVelocity() {
		// The particle is still pushed out, but a velocity already leaving the floor is not
		// changed, even with a zero material.
		Vector3f v = hitFloor(3, 2, new TerrainPatch(new PhysicsMaterial(0, 0)), new PhysicsMaterial(0.5f, 0.5f)).getVelocity(new Vector3f());
		assertEquals(3f, v.x, EPS);
		assertEquals(2f, v.y, EPS);
	}

	@Test
	public void noHitAboveTheFloor() {
		// 1.5 above the floor is more than the radius 1, so there is no contact and no push.
		VerletParticle p = new VerletParticle(new Vector3f(2, 1.5f, -2), true, 1f);
		assertFalse(p.checkEnvironmentCollision(floorHit(null), new PhysicsMaterial(0.5f, 0.5f)));
		assertEquals(1.5f, p.currentPosition.y, EPS);
	}

	/** An asteroid-like RigidBody2D whose collision sphere (radius 4.5) and two particles are centred at (x, y, 0). */
	private static RigidBody2D asteroid(float x, float y, float vx) {
		Entity e = new Entity("Asteroid");
		e.addComponent(CollisionComponent.class, new CollisionComponentSphere(new SphereBounds(new Vector3f(), 4.5f), null));
		RigidBody2D body = new RigidBody2D(e, new Matrix(), new PhysicsMaterial(0.5f, 0.5f));
		// The body's particles and the collision sphere are moved separately, so both must be set.
		body.teleport(new Vector3f(x, y, 0));
		e.collisionComponent.setPosition(new Vector3f(x, y, 0));
		for (VerletParticle p : body.particles) {
			p.setVelocity(new Vector3f(vx, 0, 0));
		}
		return body;
	}

	@Test
	public void equalRigidBodies2DBounceElastically() {
		// head on: the moving body stops and the resting one takes its velocity
		RigidBody2D moving = asteroid(-8.9f, 0, 0.2f), resting = asteroid(0, 0, 0);
		// The centres are 8.9 apart against a radius sum of 9, an overlap of 0.1 along x, and the
		// projection is set to match it.
		PhysicalBody.projection.set(-0.1f, 0, 0);
		moving.checkCollision(resting);
		Vector3f v = new Vector3f();
		moving.getVelocity(v);
		// Equal bodies meeting head on swap velocities.
		assertEquals(0f, v.length(), EPS);
		resting.getVelocity(v);
		assertEquals(0.2f, v.x, EPS);
		assertEquals(0f, v.y, EPS);

		// glancing, centres at 45 degrees: each keeps half the speed, moving at right angles
		moving = asteroid(-6f, -6f, 0.2f);
		resting = asteroid(0, 0, 0);
		// This case uses no projection.
		PhysicalBody.projection.set(0, 0, 0);
		moving.checkCollision(resting);
		Vector3f w = new Vector3f();
		moving.getVelocity(v);
		resting.getVelocity(w);
		// The velocity (0.2, 0) splits into the normal part (0.1, 0.1), which passes to the
		// resting body, and the tangent part (0.1, -0.1), which the moving body keeps.
		assertEquals(0.1f, v.x, EPS);
		assertEquals(-0.1f, v.y, EPS);
		assertEquals(0.1f, w.x, EPS);
		assertEquals(0.1f, w.y, EPS);
	}

	@Test
	public void physicsResponseWithoutPhysicsBodiesStopsAfterOneForward() {
		// neither sphere's entity has a physics component, so each side only forwards the projection
		CollisionComponentSphere a = new CollisionComponentSphere(new SphereBounds(new Vector3f(), 1),
				new CollisionComponentSphere.PhysicsCollisionResponse());
		// The centres are 1 apart with radii of 1, so the spheres overlap.
		CollisionComponentSphere b = new CollisionComponentSphere(new SphereBounds(new Vector3f(1, 0, 0), 1),
				new CollisionComponentSphere.PhysicsCollisionResponse());
		// The check reports a hit, and the test completes only if the forwarding between the two
		// responses ends.
		assertTrue(a.check(b, null));
	}
}
