/*
 * These tests check ParticleGroupShape updates with the emitter stopped, gravity and velocity off,
 * and particles emitted by hand, so that each update is predictable. The first test checks that
 * each particle's seven vertices take its own shading. The second checks that a particle leaving
 * the live list during an update does not make the loop skip the one after it.
 */
package com.fentaria.scene.particles;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ParticleGroupShapeTest {

	/** Each corkscrew particle has 7 vertices, all in its own shading. */
	@Test
	public void corkscrewColoursStayWithTheirParticle() {
		ParticleGroupShape g = new ParticleGroupShape(false, ParticleGroupFactory.SHAPE);
		g.stopEmitter();
		// With lifetime -1 none of the three particles expires in this update, so all of them
		// still get colours.
		g.lifetime = -1;
		g.gravity = false;
		g.applyVelocity = false;
		g.initialize(3);
		float[] shades = {0.2f, 0.5f, 0.8f};
		for (float shade : shades)
			g.emitParticle().shading = shade;

		g.updateParticles();

		// the live list runs newest first
		for (int p = 0; p < 3; p++)
			for (int v = 0; v < 7; v++)
				assertEquals("particle " + p + " vertex " + v, shades[2 - p], g.colorArray.data[(p * 7 + v) * 4], 0);
	}

	/** A particle that expires during an update does not make the update skip the next one. */
	@Test
	public void particleAfterAnExpiringOneIsStillUpdated() {
		ParticleGroupShape g = new ParticleGroupShape(false, ParticleGroupFactory.SHAPE);
		g.stopEmitter();
		g.lifetime = 10;
		g.gravity = false;
		g.applyVelocity = false;
		g.initialize(3);
		Particle oldest = g.emitParticle();
		Particle middle = g.emitParticle();
		Particle newest = g.emitParticle();
		newest.frameCount = 9; // the head of the live list ends on this update

		// The return value of 3 counts the expiring particle too. Starting at 9 with lifetime 10,
		// it leaves the live list, and the other two advance from 0 to 1.
		assertEquals(3, g.updateParticles());

		assertEquals(2, g.getLiveList().getCount());
		assertEquals(1, middle.frameCount);
		assertEquals(1, oldest.frameCount);
	}
}
