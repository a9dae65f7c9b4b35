/*
 * Round-trips entities through Entity.save and Entity.load, using a temporary folder as the
 * application folder. It checks that the name, the game and collision components, the sphere
 * bounds and the sub-entities come back on a new object. It also checks that a loaded scene-graph
 * collision component can still answer a sphere check.
 */
package com.fentaria.cosmic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.fentaria.scene.SceneInstance;
import com.fentaria.scene.SphereBounds;
import com.fentaria.tools.CosmicResource;
import com.fentaria.vecmath.Vector3f;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class EntitySaveLoadTest {

	/** The explorer's Save writes assets/entities/NAME.ent and its Load reads entities/NAME.ent. */
	@Test
	public void savedEntityLoadsBackWithItsComponents() throws Exception {
		Entity entity = new Entity("Saved");
		// The game component is given the entity when it is built; the round trip later expects
		// loaded.gameComponent to be set.
		new GameComponent("Saved", entity);
		entity.addComponent(CollisionComponent.class, new CollisionComponentSphere(new SphereBounds(new Vector3f(1, 2, 3), 2.5f),
				new CollisionComponentSphere.DefaultCollisionResponse()));
		entity.addEntity(new Entity("Child"));

		Entity loaded = saveAndLoad(entity);

		assertNotSame(entity, loaded);
		assertEquals("Saved", loaded.getName());
		assertTrue(loaded.gameComponent != null && loaded.collisionComponent instanceof CollisionComponentSphere);
		assertEquals(2.5f, loaded.collisionComponent.getBoundingSphere().radius, 1e-6f);
		// The sphere was centred at (1, 2, 3), so its y must come back as 2.
		assertEquals(2f, loaded.collisionComponent.getBoundingSphere().center.y, 1e-6f);
		assertEquals(1, loaded.subEntityCount());
		assertEquals("Child", loaded.getEntity(0).getName());
	}

	/** A scene-graph collision component read back from a file still takes sphere checks. */
	@Test
	public void loadedSceneGraphCollisionChecksASphere() throws Exception {
		Entity entity = new Entity("Scene");
		entity.addComponent(CollisionComponent.class, new CollisionComponentSceneGraph(new SceneInstance("Scene")));

		Entity loaded = saveAndLoad(entity);

		CollisionComponentSphere far = new CollisionComponentSphere(new SphereBounds(new Vector3f(100, 0, 0), 1), null);
		// The sphere sits at x = 100 with radius 1, well away from an empty scene instance, so the
		// check must run on the loaded component and answer false.
		assertFalse(loaded.collisionComponent.check(far, null));
	}

	/** Saves the entity as the explorer's Save does, to assets/entities/NAME.ent under a temporary
	 * assets folder, and reads it back as its Load does, from entities/NAME.ent. */
	private static Entity saveAndLoad(Entity entity) throws Exception {
		File assets = Files.createTempDirectory("assets").toFile();
		// The application folder is global, so it is saved here and restored in the finally block
		// for the tests that run afterwards.
		String appFolder = CosmicResource.getAppFolder();
		try {
			// The trailing separator lets Load join the folder directly with the relative path
			// "entities/NAME.ent".
			CosmicResource.setAppFolder(assets.getPath() + File.separator);
			// Save takes the full path under the temporary folder, while Load below takes a path
			// relative to the application folder; both must name the same file.
			Entity.save(assets.getPath() + "/entities/" + entity.getName() + ".ent", entity);
			return Entity.load("entities/" + entity.getName() + ".ent");
		} finally {
			CosmicResource.setAppFolder(appFolder);
		}
	}
}
