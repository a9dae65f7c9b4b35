/*
 * Writes a two-joint COLLADA rig and a second file holding the same rig plus one animation into a
 * fresh directory under assets/. It converts that animation with AnimationUtils, builds a
 * character from the rig and the converted set, and adds the character to the EntityManager. The
 * test then steps ProcessorComponentManager's render-thread update and checks the knee's animated
 * translation after each step. Cosmic.initializeManagers runs before converting and building. The
 * After method deletes the directory again.
 */
package com.fentaria.loaders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fentaria.Cosmic;
import com.fentaria.cosmic.Entity;
import com.fentaria.cosmic.EntityManager;
import com.fentaria.cosmic.ProcessorComponentManager;
import com.fentaria.cosmic.RenderComponent;
import com.fentaria.cosmic.RenderComponentSceneGraph;
import com.fentaria.scene.animation.JointNode;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;

public class AnimationUtilsTest {
	private static final float EPS = 1e-5f;

	/** A hip joint one unit up holding a knee joint one unit below it. */
	static final String RIG = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
			+ "<COLLADA xmlns=\"http://www.collada.org/2005/11/COLLADASchema\" version=\"1.4.1\">\n"
			+ "ANIMATIONS<library_visual_scenes><visual_scene id=\"rig\" name=\"rig\">\n"
			+ " <node id=\"hip\" name=\"hip\"><matrix>1 0 0 0 0 1 0 1 0 0 1 0 0 0 0 1</matrix>\n"
			+ "  <node id=\"knee\" name=\"knee\"><matrix>1 0 0 0 0 1 0 -1 0 0 1 0 0 0 0 1</matrix></node>\n"
			+ " </node>\n"
			+ "</visual_scene></library_visual_scenes>\n"
			+ "<scene><instance_visual_scene url=\"#rig\"/></scene>\n"
			+ "</COLLADA>\n";

	/** The rig with one animation that slides the knee by x = 3 over a second. */
	static final String WAVE = RIG.replace("ANIMATIONS", "<library_animations><animation id=\"knee-anim\">\n"
			+ " <source id=\"knee-in\"><float_array id=\"knee-in-a\" count=\"2\">0 1</float_array></source>\n"
			+ " <source id=\"knee-out\"><float_array id=\"knee-out-a\" count=\"32\">1 0 0 0 0 1 0 -1 0 0 1 0 0 0 0 1 1 0 0 3 0 1 0 -1 0 0 1 0 0 0 0 1</float_array></source>\n"
			+ " <sampler id=\"knee-sampler\"><input semantic=\"INPUT\" source=\"#knee-in\"/><input semantic=\"OUTPUT\" source=\"#knee-out\"/></sampler>\n"
			+ " <channel source=\"#knee-sampler\" target=\"knee/transform\"/>\n"
			+ "</animation></library_animations>\n");

	private Path dir;

	/**
	 * Files.delete refuses a non-empty directory, so the files inside are deleted first; only one
	 * level is removed.
	 */
	@After
	public void deleteFiles() throws Exception {
		for (File f : dir.toFile().listFiles())
			f.delete();
		Files.delete(dir);
	}

	@Test
	public void builtCharacterAnimatesWithTheRegisteredManager() throws Exception {
		COLLADALoader1_0.debug = false;
		// the model and the animation set are read below assets/
		dir = Files.createTempDirectory(Paths.get("assets"), "anim");
		// createTempDirectory needs assets/ to exist relative to the working directory, and its
		// random name becomes the subfolder used in every path below.
		String name = dir.getFileName().toString();
		// String.replace removes the ANIMATIONS marker here, while WAVE swaps it for a
		// library_animations element.
		Files.write(dir.resolve("rig.dae"), RIG.replace("ANIMATIONS", "").getBytes("UTF-8"));
		Files.write(dir.resolve("wave.dae"), WAVE.getBytes("UTF-8"));

		Cosmic.initializeManagers();
		// The conversion takes paths that start with assets/, while the build call below reads
		// name/rig.dae and name/wave.anims, so the converted set must land beside the model.
		AnimationUtils.convertAndSaveAnimationFiles("assets/" + name + "/rig.dae", new String[] {"assets/" + name + "/wave.dae"}, name + "/");
		Entity character = new Entity("Character");
		AnimationUtils.buildAnimatedCharacter(character, name + "/rig.dae", name + "/wave.anims", 0.5f);
		EntityManager.inst.addEntity(character);

		JointNode knee = (JointNode) ((RenderComponentSceneGraph) character.getComponent(RenderComponent.class)).getRoot().findChild("knee");
		// Before any update the knee's animated translation in x is still 0.
		assertEquals(0, knee.animationNode.getTransform().getLocalMatrix().getTranslationX(), EPS);
		// each frame of the render thread plays one 1/30 s step
		for (int i = 0; i < 15; i++)
			ProcessorComponentManager.inst.renderThreadUpdate(null);
		// 15 steps of 1/30 s reach 0.5 s; halfway between keys x = 0 and x = 3 that gives 1.5.
		assertEquals(1.5f, knee.animationNode.getTransform().getLocalMatrix().getTranslationX(), EPS);
		ProcessorComponentManager.inst.renderThreadUpdate(null);
		// One more step gives 16/30 s, and 16/30 × 3 = 1.6.
		assertEquals(1.6f, knee.animationNode.getTransform().getLocalMatrix().getTranslationX(), EPS);
		// The update leaves the transform flagged dirty.
		assertTrue(knee.animationNode.getTransform().dirty);
	}
}
