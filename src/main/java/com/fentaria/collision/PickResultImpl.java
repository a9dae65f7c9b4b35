/*
 * Records what a pick ray hit for one collision component. Triangles, spheres and joints each go
 * into their own list. Every add method passes a point to checkClosest, which tracks the hit
 * nearest the ray origin. The closest range stays -1 until the first hit.
 */
package com.fentaria.collision;

import com.fentaria.cosmic.CollisionComponent;
import com.fentaria.scene.animation.JointNode;
import com.fentaria.scene.SphereBounds;
import com.fentaria.vecmath.Vector3f;

import java.util.ArrayList;
import java.util.List;

/**
 * Data structure holding the distance and information about an intersection of a pick ray with scene geometry.  
 */
public final class PickResultImpl implements PickResult {
	/**
	 * -1 means no hit has been recorded yet, and getDistance returns -1 in that case.
	 */
	private float closestRange = -1;
	private Vector3f closestPosition = new Vector3f();
	private Vector3f rayOrigin = new Vector3f();
	private CollisionComponent cc = null;
	private List<Vector3f> pickedTriangles = new ArrayList<Vector3f>(); // 3 vertices per triangle
	private List<Vector3f> pickedTriangleLocations = new ArrayList<Vector3f>(); // 1 location per triangle
	private List<SphereBounds> pickedSpheres = new ArrayList<SphereBounds>();
	private List<JointNode> pickedJoints = new ArrayList<JointNode>();
	
	/**
	 * 
	 * @param cc
	 * @param rayOrigin
	 */
	public PickResultImpl(CollisionComponent cc, Vector3f rayOrigin) {
		this.cc = cc;
		// The origin is copied into a vector this object owns, so later changes to the caller's
		// vector do not move the distance reference.
		this.rayOrigin.set(rayOrigin);
	}
	
	/**
	 * 
	 * @param cc
	 * @param rayOrigin
	 * @param sphere
	 */
	public PickResultImpl(CollisionComponent cc, Vector3f rayOrigin, SphereBounds sphere) {
		this.cc = cc;
		this.rayOrigin.set(rayOrigin);
		addPickedSphere(sphere);
	}
	
	@Override
	public void addPickedTriangle(Vector3f v0, Vector3f v1, Vector3f v2, Vector3f loc) {
		pickedTriangles.add(v0);
		pickedTriangles.add(v1);
		pickedTriangles.add(v2);
		pickedTriangleLocations.add(loc);
		checkClosest(loc);
	}

	@Override
	public void addPickedSphere(SphereBounds sphere) {
		pickedSpheres.add(sphere);
		checkClosest(sphere.getCenter(new Vector3f()));
	}
	
	@Override
	public SphereBounds getPickedSphere() {
		if (!pickedSpheres.isEmpty()) {
			return pickedSpheres.get(0);
		}
		return null;
	}
	
	@Override
	public void getPickedSphere(SphereBounds sphere) {
		if (!pickedSpheres.isEmpty()) {
			// Copies the first picked sphere's center and radius into the caller's sphere. If no
			// sphere was picked, the caller's sphere is left untouched.
			sphere.setCenter(pickedSpheres.get(0).center);
			sphere.setRadius(pickedSpheres.get(0).radius);
		}
	}
	
	@Override
	public List<SphereBounds> getPickedSpheres() {
		return pickedSpheres;
	}

	@Override
	public List<Vector3f> getPickedTriangles() {
		return pickedTriangles;
	}
	
	@Override
	public List<Vector3f> getPickedTriangleLocations() {
		return pickedTriangleLocations;
	}
	
	Vector3f tmpVec = new Vector3f();
	
	@Override
	public void addPickedJoint(JointNode joint) {
		pickedJoints.add(joint);
		// The joint's world translation goes into the shared tmpVec. checkClosest copies it into
		// closestPosition, so reusing tmpVec later does not alter the stored position.
		checkClosest(joint.getTransform().getWorldMatrix().getTranslation(tmpVec));
	}

	@Override
	public List<JointNode> getPickedJoints() {
		return pickedJoints;
	}

	@Override
	public float getDistance() {
		return closestRange;
	}
	
	@Override
	public Vector3f getPosition() {
		return closestPosition;
	}
	
	@Override
	public CollisionComponent getCollisionComponent() {
		return cc;
	}
	
	/**
	 * Keep the pos as the pick location if it is the first one or closer to the ray origin.
	 * 
	 * @param pos
	 */
	private void checkClosest(Vector3f pos) {
		// For example, with the origin at (0,0,0), a first hit at (3,4,0) sets the range to 5. A
		// later hit at distance 7 is ignored, and one at distance 2 replaces it. A hit at an equal
		// distance keeps the earlier point.
		if (closestRange == -1f) {
			this.closestRange = pos.distance(rayOrigin);
			closestPosition.set(pos);
		} else {
			float range = pos.distance(rayOrigin);
			if (range < closestRange) {
				this.closestRange = range;
				closestPosition.set(pos);
			}
		}
	}
}
