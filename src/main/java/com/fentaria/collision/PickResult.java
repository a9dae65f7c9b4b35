/*
 * Declares the record of one pick on one collision component: the pick fills it through the add
 * methods as triangles, spheres and joints are hit, getDistance and getPosition give the closest
 * hit, and the results for all components reach listeners in a PickResultCollection.
 */
package com.fentaria.collision;

import com.fentaria.cosmic.CollisionComponent;
import com.fentaria.scene.animation.JointNode;
import com.fentaria.scene.SphereBounds;
import com.fentaria.vecmath.Vector3f;

import java.util.List;

/**
 * What a pick ray hit on one collision component: the triangles, spheres and joints it hit and
 * the hit closest to the ray origin.
 */
public interface PickResult {

	/** The results of one pick, one per component hit. */
	public interface PickResultCollection {
		public void addPickResult(PickResult pd);
		public void addPickResult(int index, PickResult pd);
		public void removePickResult(PickResult pd);
		public int size();
		public PickResult get(int i);
		public void clear();
	}

	/** Told the result of Cosmic.pickEnvironment, null when the environment was not hit. */
	public interface PickResultListener {
		public void onPick(PickResult result);
	}

	/** Told the results of Cosmic.pick. */
	public interface PickResultsListener {
		public void onPick(PickResultCollection results);
	}

	/**
	 * Each call records one triangle hit, given by its three corners and the hit location.
	 */
	public void addPickedTriangle(Vector3f v0, Vector3f v1, Vector3f v2, Vector3f loc);
	public void addPickedSphere(SphereBounds sphere);
	public SphereBounds getPickedSphere();
	public void getPickedSphere(SphereBounds sphere);
	public List<SphereBounds> getPickedSpheres();
	public List<Vector3f> getPickedTriangles();
	public List<Vector3f> getPickedTriangleLocations();
	public void addPickedJoint(JointNode joint);
	public List<JointNode> getPickedJoints();
	/** @return distance of the closest hit from the ray origin, -1 before any hit */
	public float getDistance();
	/** @return position of the closest hit */
	public Vector3f getPosition();
	public CollisionComponent getCollisionComponent();
}
