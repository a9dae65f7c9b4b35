/*
 * Builds a line environment the way the line editor does and checks two things. A downward ray is
 * picked through its CollisionComponentLines. PhysicsComponentManager.markTerrain runs without
 * failing when the current environment has no terrain.
 */
package com.fentaria.cosmic;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.fentaria.collision.PickResult;
import com.fentaria.scene.SceneInstanceLines;
import com.fentaria.vecmath.Vector3f;

import org.junit.Test;

public class EnvironmentPickTest {

	/** A line environment, as LineEnvironmentEditor builds it, is picked through its line collision component. */
	@Test
	public void rayPicksThroughLineCollisionComponent() {
		Environment env = lineEnvironment();
		// The ray starts at (0, 10, 0) and points straight down, so it meets the segment from x =
		// -5 to x = 5 at the origin.
		PickResult hit = env.pickEnvironment(new Vector3f(0, 10, 0), new Vector3f(0, -1, 0));
		assertNotNull(hit);
		assertSame(env.entity.getComponent(CollisionComponentLines.class), hit.getCollisionComponent());
	}

	/** The physics editor's explosion darkens terrain; a line environment has none and is left alone. */
	@Test
	public void markTerrainLeavesLineEnvironmentAlone() {
		// Environment.set installs a global current environment; it is removed in the finally
		// block so later tests do not see it.
		Environment.set(lineEnvironment());
		try {
			// The test passes as long as this call returns without throwing.
			PhysicsComponentManager.markTerrain(new Vector3f(0, 0, 0), 3, PhysicsComponentManager.terrainDarkColor);
		} finally {
			Environment.remove();
		}
	}

	private static Environment lineEnvironment() {
		SceneInstanceLines lines = new SceneInstanceLines("Environment");
		lines.getPoints().add(new Vector3f(-5, 0, 0));
		lines.getPoints().add(new Vector3f(5, 0, 0));
		// One colour is added per point, keeping the colour list the same length as the point
		// list.
		lines.getColors().add(new Vector3f(1, 1, 1));
		lines.getColors().add(new Vector3f(1, 1, 1));
		Environment env = new Environment(lines);
		// The collision component is built from the same point list the scene instance draws, so
		// picking matches the visible line.
		CollisionComponentLines collision = new CollisionComponentLines(lines.getPoints());
		env.entity.addComponent(CollisionComponentLines.class, collision);
		return env;
	}
}
