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
		SceneInstanceLines lines = new SceneInstanceLines("Environment");
		lines.getPoints().add(new Vector3f(-5, 0, 0));
		lines.getPoints().add(new Vector3f(5, 0, 0));
		lines.getColors().add(new Vector3f(1, 1, 1));
		lines.getColors().add(new Vector3f(1, 1, 1));
		Environment env = new Environment(lines);
		CollisionComponentLines collision = new CollisionComponentLines(lines.getPoints());
		env.entity.addComponent(CollisionComponentLines.class, collision);

		PickResult hit = env.pickEnvironment(new Vector3f(0, 10, 0), new Vector3f(0, -1, 0));
		assertNotNull(hit);
		assertSame(collision, hit.getCollisionComponent());
	}
}
