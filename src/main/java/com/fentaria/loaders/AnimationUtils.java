package com.fentaria.loaders;

import com.fentaria.cosmic.ComponentManager;
import com.fentaria.cosmic.Engine;
import com.fentaria.cosmic.Entity;
import com.fentaria.cosmic.RenderComponent;
import com.fentaria.cosmic.RenderComponentSceneGraph;
import com.fentaria.cosmic.animation.Animation;
import com.fentaria.cosmic.animation.AnimationComponent;
import com.fentaria.cosmic.animation.AnimationSet;
import com.fentaria.cosmic.animation.TransformChannel;
import com.fentaria.scene.Node;
import com.fentaria.scene.SceneInstance;
import com.fentaria.tools.CosmicResource;
import com.fentaria.utils.FileUtils;

/**
 * Utilities for animation operations.
 */
public class AnimationUtils {

	/**
	 * Converts COLLADA (ver 1.1) animation files into one animation set and
	 * saves it, named after the first animation file.
	 * 
	 * @param bindFile - May be null
	 * @param loadFile
	 * @param savePath
	 */

	public static void convertAndSaveAnimationFiles(String bindFile, String[] loadFile, String savePath) {
		// load and build scene graph
		COLLADALoader1_1 cLoader = new COLLADALoader1_1();

		// loadFile must hold at least one name; index 0 throws on an empty array.
		System.out.println("AnimationUtils:convertAndSaveAnimationFiles(): loading..." + loadFile[0]);

		SceneBuilder sceneBuilder = new SceneBuilder(savePath);
		Node node = null;
		// Without a bind file, node stays null and is passed as null to convertAnimation.
		if (bindFile != null) {
			// we need to load and build the rest pose binding file
			COLLADALoader1_1.CVisualScene scene = cLoader.load(bindFile);
			sceneBuilder.makeJoints = true;
			System.out.println("AnimationUtils:convertAndSaveAnimationFiles(): making joints...");
			node = sceneBuilder.build(scene);
		}

		// The return value is ignored because convertAnimation reads the loader's state, so this
		// load must come first.
		cLoader.load(loadFile[0]);


		String loadFileShort = FileUtils.getFileNameWithoutExtension(loadFile[0]);
		// The save name is fixed from the first file before loadFileShort is reused in the loop.
		String saveFileShort = loadFileShort;

		// now we can load the animation file...
		AnimationSet animSet = new AnimationSet();

		// convert it to channels etc and place in table
		sceneBuilder.convertAnimation(node, cLoader, loadFileShort, animSet);

		// get the channels from the anim set and compact them
		Animation animation = null;
		animation = animSet.animationTable.get(loadFileShort);
		// The first file's animation becomes the set's default.
		animSet.defaultAnimation = animation;

		// channels must really be a TransformChannel[] at runtime, or this cast throws
		// ClassCastException.
		TransformChannel.compact((TransformChannel[]) animation.channels, 0.0f);

		if (loadFile.length > 1) {
			for (int i = 1; i < loadFile.length; i++) {
				System.out.println("AnimationUtils:convertAndSaveAnimationFiles(): loading..." + loadFile[i]);

				cLoader.load(loadFile[i]);


				loadFileShort = FileUtils.getFileNameWithoutExtension(loadFile[i]);
				sceneBuilder.convertAnimation(node, cLoader, loadFileShort, animSet);

				// get the channels from the anim set and compact them
				animation = animSet.animationTable.get(loadFileShort);

				TransformChannel.compact((TransformChannel[]) animation.channels, 0.0f);
			}
		}

		// savePath is concatenated directly, so it needs a trailing separator. "anims/" with
		// "walk.dae" gives assets/anims/walk.anims.
		AnimationSet.saveAnimation("assets/" + savePath + saveFileShort + ".anims", animSet);
	}

	/**
	 * Builds the custom character with animation included.
	 * 
	 * @param entity
	 * @param modelFile
	 * @param animationFile
	 * @param radius
	 */
	public static void buildAnimatedCharacter(Entity entity, String modelFile, String animationFile, float radius) {
		SceneInstance model = SceneManager.getSceneCOLLADA(new CosmicResource(modelFile), false, true);
		float modelY = model.getTransform().getLocalMatrix().getTranslationY();
		// Lowers the model by radius, so a Y of 1.0 with radius 0.5 becomes 0.5.
		model.getTransform().getLocalMatrix().setTranslationY(modelY - radius);

		// Add animations..
		AnimationSet animSet = AnimationSet.loadAnimationSet("assets/" + animationFile);

		ComponentManager manager = Engine.getManager("DefaultAnimationManager");		
		AnimationComponent animComp = new AnimationComponent(manager, animSet, model);
		animComp.blender.interpB.setLoop(true);
		entity.addComponent(animComp);
		animComp.blender.BLEND_DURATION = 5;

		// Attach rig to drawable
		RenderComponent rc = new RenderComponentSceneGraph(model);
		entity.addComponent(RenderComponent.class, rc);
	}
}
