/*
 * Tests the keyframe animation classes layer by layer. TransformChannelInterpolator samples a
 * channel at a time and reverses or loops at the end. TransformPoseBlender fades from one
 * animation to another over BLEND_DURATION steps. Player advances a blender and then updates its
 * target. AnimationComponent writes the poses into the nodes named after the channels, and into a
 * JointNode's animationNode. Each test builds one-channel slides in which only the x translation
 * moves.
 */
package com.fentaria.cosmic.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fentaria.scene.Node;
import com.fentaria.scene.animation.JointNode;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class PoseBlendingTest {
	private static final float EPS = 1e-5f;

	/** One channel whose x runs from x0 at t = 0 to x1 at t = 1, unrotated. */
	private static Animation slide(String name, float x0, float x1) {
		TransformChannel channel = new TransformChannel();
		// Each key row is a time followed by x, y and z; here there are keys at t = 0 and t = 1.
		channel.translation = new float[][] {{0, x0, 0, 0}, {1, x1, 0, 0}};
		// Each rotation-scale row is a time followed by a 3 × 3 identity, so the pose is never
		// rotated or scaled.
		channel.rotationScale = new float[][] {{0, 1, 0, 0, 0, 1, 0, 0, 0, 1}, {1, 1, 0, 0, 0, 1, 0, 0, 0, 1}};
		return new Animation(name, new TransformChannel[] {channel}, 1);
	}

	private static AnimationSet set(Animation... animations) {
		AnimationSet set = new AnimationSet();
		// Channels are named bone0, bone1 and so on; the component test names its nodes to match.
		set.channelNames = new String[animations[0].channels.length];
		for (int i = 0; i < set.channelNames.length; i++)
			set.channelNames[i] = "bone" + i;
		set.defaultAnimation = animations[0];
		set.animationList = animations;
		return set;
	}

	private static float x(Pose pose) {
		// Reads the x translation of the first channel of a pose.
		return ((TransformPose) pose).translation[0][0];
	}

	@Test
	public void interpolatorBlendsBetweenKeysAndHoldsPastTheLast() {
		TransformChannelInterpolator interp = new TransformChannelInterpolator(set(slide("walk", 0, 10)));
		// A quarter of the way from 0 to 10 gives 2.5.
		interp.interpolate(0.25f);
		assertEquals(2.5f, x(interp.currentPose), EPS);
		assertEquals(1, ((TransformPose) interp.currentPose).rotationScale[0][0], EPS);
		// A time past the last key holds the last value, 10.
		interp.interpolate(3f);
		assertEquals(10f, x(interp.currentPose), EPS);
	}

	@Test
	public void crossingTheEndReversesUnlessLooping() {
		TransformChannelInterpolator interp = new TransformChannelInterpolator(set(slide("walk", 0, 10)));
		// interpolateDelta answers true only when the step crosses the end; 0.5 does not.
		assertFalse(interp.interpolateDelta(0.5f));
		assertEquals(5f, x(interp.currentPose), EPS);
		// 1.25 passes the end: turn back one step inside it, to 0.25.
		assertTrue(interp.interpolateDelta(0.75f));
		assertEquals(2.5f, x(interp.currentPose), EPS);
		// After turning back, time runs downward, so another 0.25 goes from 0.25 to 0.
		interp.interpolateDelta(0.25f);
		assertEquals(0f, x(interp.currentPose), EPS);

		interp = new TransformChannelInterpolator(set(slide("walk", 0, 10)));
		// With looping on, the crossing step still answers true but leaves x at 0.
		interp.setLoop(true);
		interp.interpolateDelta(0.5f);
		assertTrue(interp.interpolateDelta(0.75f));
		assertEquals(0f, x(interp.currentPose), EPS);
	}

	@Test
	public void blenderFadesToTheNewAnimationOverBlendDurationSteps() {
		Animation walk = slide("walk", 0, 10), run = slide("run", 100, 100);
		TransformPoseBlender blender = new TransformPoseBlender(set(walk, run));
		// A short fade of four steps keeps the expected values below easy to trace.
		blender.BLEND_DURATION = 4;
		blender.interpolateDelta(0.5f);
		assertEquals(5f, x(blender.currentPose), EPS);

		// This starts the fade toward the second animation, "run", which holds x at 100.
		blender.setAnimation(1, 1);
		assertTrue(blender.blending);
		// A delta of 0 keeps walk at 5, so step k of 4 gives 5 + 95 × k / 4: 28.75, 52.5, 76.25
		// and then 100.
		float[] expected = {28.75f, 52.5f, 76.25f, 100f};
		for (int i = 0; i < expected.length; i++) {
			blender.interpolateDelta(0f);
			assertEquals(expected[i], x(blender.currentPose), EPS);
		}
		// The fifth step ends the fade and the new animation becomes the main one.
		blender.interpolateDelta(0f);
		assertFalse(blender.blending);
		assertTrue(blender.mainInterp.animation == run);
		blender.interpolateDelta(0f);
		assertEquals(100f, x(blender.currentPose), EPS);
	}

	@Test
	public void playerAdvancesTheBlenderThenUpdatesTheTarget() {
		final TransformPoseBlender blender = new TransformPoseBlender(set(slide("walk", 0, 10)));
		final List<Float> seen = new ArrayList<Float>();
		Player player = new Player(blender, new AnimationTarget() {
			@Override
			public void update() {
				seen.add(x(blender.currentPose));
			}
		});
		// Each play advances the blender by 0.25 before calling the target, so the target sees 2.5
		// and then 5.
		player.play(0.25f);
		player.play(0.25f);
		assertEquals(2, seen.size());
		assertEquals(2.5f, seen.get(0), EPS);
		assertEquals(5f, seen.get(1), EPS);
	}

	@Test
	public void componentMovesTheChannelsNodesAndAJointsAnimationNode() {
		Animation walk = slide("walk", 0, 30);
		// Both channels share one slide, so the plain node and the joint move alike.
		walk.channels = new TransformChannel[] {(TransformChannel) walk.channels[0], (TransformChannel) walk.channels[0]};
		Node root = new Node("root");
		Node plain = new Node("bone0");
		JointNode joint = new JointNode("bone1");
		root.addChild(plain);
		root.addChild(joint);
		AnimationComponent component = new AnimationComponent(null, set(walk), root);
		// Each update plays one 1/30 s step.
		component.update(5f);
		// After one step of 1/30 s along a slide to 30, x is 30 × 1/30 = 1, whatever time was
		// passed in.
		assertEquals(1f, plain.transform.getLocalMatrix().getTranslationX(), EPS);
		assertTrue(plain.transform.dirty);
		// On a JointNode the pose goes to its animationNode; the joint's own transform keeps x =
		// 0.
		assertEquals(1f, joint.animationNode.transform.getLocalMatrix().getTranslationX(), EPS);
		assertEquals(0f, joint.transform.getLocalMatrix().getTranslationX(), EPS);
		// With playState false, update leaves the pose where it was.
		component.playState = false;
		component.update(1f);
		assertEquals(1f, plain.transform.getLocalMatrix().getTranslationX(), EPS);
	}
}
