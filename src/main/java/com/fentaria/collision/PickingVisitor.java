/*
 * Culls a scene graph against a pick ray by bounding spheres and gathers collision caches from
 * shape nodes whose sphere the ray crosses. Group nodes that miss return false from visitEnter, so
 * their children are skipped. Hits accumulate in hitList across traversals until reset.
 */
package com.fentaria.collision;

import com.fentaria.scene.Node;
import com.fentaria.scene.SphereBounds;
import com.fentaria.scene.geometry.ShapeNode;
import com.fentaria.utils.Ray;
import com.fentaria.vecmath.Vector3f;

import java.util.ArrayList;
import java.util.List;

public final class PickingVisitor implements NodeVisitor {

	private Ray ray = new Ray();
	
	private boolean collided = false;
	
	/**
	 * Counts group and shape nodes whose bounds were tested, hit or miss.
	 */
	private int totalNodesVisited = 0;
		
	private List<CollisionTriangleCache> hitList = new ArrayList<CollisionTriangleCache>();

	@Override
	public boolean visitEnter(Node node) {

		totalNodesVisited++;
		 
		SphereBounds bounds = node.getBounds();
		if( ray.intersects(bounds.center, bounds.radius) ){
			return true;
		}
		return false;
	}
	
	@Override
	public boolean visitLeave(final Node node) {
		return true;
	}
	
	@Override
	public boolean visit(ShapeNode meshNode) {  

		totalNodesVisited++;
		 
		SphereBounds bounds = meshNode.getBounds();
		if( ray.intersects(bounds.center, bounds.radius) ){ 
			
			// Adds this shape's collision cache data to hitList; nothing is cleared here, so
			// repeated visits append.
			CollisionUtil.getCollisionCache(meshNode, hitList);
			
			collided = true;
			
			return true;
		}
		 
		return false;
		
	}
	
	/**
	 * reset
	 */
	public void reset() {   
		collided = false;
		totalNodesVisited = 0;
		hitList.clear();
	}
	
	/**
	 * @return the hitList
	 */
	public List<CollisionTriangleCache> getHitList() {
		return hitList;
	}

	/**
	 * setRay
	 * 
	 * @param origin
	 * @param direction
	 */
	public void setRay(final Vector3f origin, final Vector3f direction) {
		ray.setOrigin(origin);
		ray.setDirection(direction);
	}

	public boolean isCollided() { 
		return collided;
	}

	/**
	 * @return the ray
	 */
	public Ray getRay() {
		return ray;
	}

	/**
	 * @return [totalNodesVisited].
	 */
	public int getTotalNodesVisited() {
		return totalNodesVisited;
	}

}
