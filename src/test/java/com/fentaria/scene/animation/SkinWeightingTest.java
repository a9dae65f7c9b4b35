/*
 * These tests check linear blend skinning in SkinnedShape. Each skin point follows two joints
 * according to its weights. `deform()` fills `deformedSkin` and `deformedNormals` from the joints'
 * current poses measured against their bind poses. `loadCoordArray()` then flattens those results
 * into `vertexArray` and `normalArray`, three floats per vertex.
 */
package com.fentaria.scene.animation;

import static org.junit.Assert.assertEquals;

import com.fentaria.vecmath.Matrix4f;
import com.fentaria.vecmath.Vector3f;

import org.junit.Test;

public class SkinWeightingTest {
	private static final float EPS = 1e-5f;

	private static Joint joint(float z) {
		Joint joint = new Joint();
		// Pose and bind start equal, so a fresh joint leaves the skin in place, as the first
		// `deform` shows.
		joint.setPoseAndBind(new Matrix4f().setTranslation(new Vector3f(0, 0, z)));
		return joint;
	}

	private static VertexWeight weight(float weight0) {
		// Joint 0 takes `weight0` and joint 1 the remainder, so the two weights always sum to 1.
		return new VertexWeight((short) 0, weight0, (short) 1, 1 - weight0);
	}

	private static void assertVec(float x, float y, float z, Vector3f v) {
		assertEquals(x, v.x, EPS);
		assertEquals(y, v.y, EPS);
		assertEquals(z, v.z, EPS);
	}

	/** Three skin points along z: on joint 0, halfway, and on joint 1 at z = 2. */
	private static SkinnedShape snake(Joint[] joints) {
		Vector3f[] skin = {new Vector3f(1, 0, 0), new Vector3f(1, 0, 1), new Vector3f(1, 0, 2)};
		Vector3f[] normals = {new Vector3f(1, 0, 0), new Vector3f(1, 0, 0), new Vector3f(1, 0, 0)};
		return new SkinnedShape("snake", skin, normals, new VertexWeight[] {weight(1), weight(0.5f), weight(0)}, joints);
	}

	@Test
	public void bindPoseLeavesSkinInPlaceAndMovedJointPullsByWeight() {
		Joint[] joints = {joint(0), joint(2)};
		SkinnedShape shape = snake(joints);
		shape.deform();
		assertVec(1, 0, 1, shape.deformedSkin[1]);
		assertVec(1, 0, 0, shape.deformedNormals[1]);

		// Joint 1 lifted by 4 from where it was bound.
		joints[1].getPose().setTranslation(new Vector3f(0, 4, 2));
		shape.deform();
		assertVec(1, 0, 0, shape.deformedSkin[0]);
		assertVec(1, 2, 1, shape.deformedSkin[1]);
		assertVec(1, 4, 2, shape.deformedSkin[2]);
		assertVec(1, 0, 0, shape.deformedNormals[2]);
	}

	@Test
	public void turnedJointTurnsPointsAndNormalsAboutItself() {
		Joint[] joints = {joint(0), joint(2)};
		SkinnedShape shape = snake(joints);
		// Joint 1 turned a quarter about Y in place: its local +x becomes -z.
		joints[1].getPose().rotY((float) (Math.PI / 2)).setTranslation(new Vector3f(0, 0, 2));
		shape.deform();
		assertVec(0, 0, 1, shape.deformedSkin[2]);
		assertVec(0, 0, -1, shape.deformedNormals[2]);
		// Half of each, (1,0,1) and (-1,0,1): normals are blended, not renormalized.
		assertVec(0, 0, 1, shape.deformedSkin[1]);
		assertVec(0.5f, 0, -0.5f, shape.deformedNormals[1]);
		// The flat arrays follow the deformed points and normals, xyz per vertex.
		shape.loadCoordArray();
		// Vertex 2 starts at flat index 6, so index 8 is its z: 1 for the point and -1 for the
		// normal.
		assertEquals(1, shape.vertexArray[8], EPS);
		assertEquals(-1, shape.normalArray[8], EPS);
	}
}
