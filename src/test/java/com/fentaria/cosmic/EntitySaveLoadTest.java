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
		File assets = Files.createTempDirectory("assets").toFile();
		String appFolder = CosmicResource.getAppFolder();
		try {
			CosmicResource.setAppFolder(assets.getPath() + File.separator);
			Entity entity = new Entity("Saved");
			new GameComponent("Saved", entity);
			entity.addComponent(CollisionComponent.class, new CollisionComponentSphere(new SphereBounds(new Vector3f(1, 2, 3), 2.5f),
					new CollisionComponentSphere.DefaultCollisionResponse()));
			entity.addEntity(new Entity("Child"));

			Entity.save(assets.getPath() + "/entities/Saved.ent", entity);
			Entity loaded = Entity.load("entities/Saved.ent");

			assertNotSame(entity, loaded);
			assertEquals("Saved", loaded.getName());
			assertTrue(loaded.gameComponent != null && loaded.collisionComponent instanceof CollisionComponentSphere);
			assertEquals(2.5f, loaded.collisionComponent.getBoundingSphere().radius, 1e-6f);
			assertEquals(2f, loaded.collisionComponent.getBoundingSphere().center.y, 1e-6f);
			assertEquals(1, loaded.subEntityCount());
			assertEquals("Child", loaded.getEntity(0).getName());
		} finally {
			CosmicResource.setAppFolder(appFolder);
		}
	}

	/** A scene-graph collision component read back from a file still takes sphere checks. */
	@Test
	public void loadedSceneGraphCollisionChecksASphere() throws Exception {
		File assets = Files.createTempDirectory("assets").toFile();
		String appFolder = CosmicResource.getAppFolder();
		try {
			CosmicResource.setAppFolder(assets.getPath() + File.separator);
			Entity entity = new Entity("Scene");
			entity.addComponent(CollisionComponent.class, new CollisionComponentSceneGraph(new SceneInstance("Scene")));

			Entity.save(assets.getPath() + "/entities/Scene.ent", entity);
			Entity loaded = Entity.load("entities/Scene.ent");

			CollisionComponentSphere far = new CollisionComponentSphere(new SphereBounds(new Vector3f(100, 0, 0), 1), null);
			assertFalse(loaded.collisionComponent.check(far, null));
		} finally {
			CosmicResource.setAppFolder(appFolder);
		}
	}
}
