/*
 * Tests a pick ray against batches of collision triangles and gathers the hits. A caller sets the
 * ray with setRay, calls reset with the PickResult to fill (or null), then calls processTriangle
 * once per triangle batch. Each hit's point and vertices are moved by the batch's transform and
 * handed to the result. The scratch vectors and the collided flag are shared by all calls, so one
 * handler serves one pick at a time. When enabled, hit and candidate triangles are also kept in
 * parallel list pairs and later expanded into transformed vertex lists.
 */
package com.fentaria.collision;

import com.fentaria.scene.Matrix;
import com.fentaria.utils.Ray;
import com.fentaria.vecmath.Vector3f;

import java.util.ArrayList;
import java.util.List;

public final class PickingTriangleHandler { 

	/**
	 * Set on any hit and not cleared by processTriangle or reset; only setCollided clears it, so
	 * the value covers every batch since the last setCollided(false).
	 */
	private boolean collided = false;  
	
	/**
	 * Ray in the coordinate space of the cache vertices, filled by setRay and reused for every
	 * batch.
	 */
	private Ray ray = new Ray();
	/**
	 * Scratch vectors reused on every triangle to avoid allocation; their contents are overwritten
	 * on each call.
	 */
	private Vector3f v0 = new Vector3f(), v1 = new Vector3f(), v2 = new Vector3f(), loc = new Vector3f(), temp = new Vector3f();
	private PickResult result = null;
	private List<CollisionTriangle> octreeLeafScratch  = new ArrayList<CollisionTriangle>();
	
	private boolean collectHitTriangles = false;
	private boolean collectLeafTriangles = false;
	/**
	 * hitCache/hitTris and leafCache/leafTris are index-paired: entry i of each triangle list
	 * belongs to entry i of its cache list. The setters create each pair lazily, so both stay null
	 * until that kind of collection is first enabled.
	 */
	private List<CollisionTriangleCache> hitCache = null;
	private List<List<CollisionTriangle>> hitTris = null;
	private List<CollisionTriangleCache> leafCache = null;
	private List<List<CollisionTriangle>> leafTris = null;
	
	private int count = 0;
	
	/**
	 * Tests the ray against the collected triangles of a collision cache.
	 * @param ctc the collision cache holding the vertex coordinates and transform
	 * @param collectedTris the triangles to test
	 */
	boolean processTriangle(CollisionTriangleCache ctc,  List<CollisionTriangle> collectedTris) {  
		
		// A fresh list per call holds this batch's hits, so it can be stored without copying.
		List<CollisionTriangle> collectedHitTris = null;
		if(collectHitTriangles) {
			collectedHitTris = new ArrayList<CollisionTriangle>();
		}
		
		CollisionTriangle triangle = null;
		int triListSize = collectedTris.size();
		for(int i = 0; i < triListSize; i++) { 
			
			triangle = collectedTris.get(i); 
			// Each offset points at an x coordinate, with y and z in the next two slots; an offset
			// of 6 reads elements 6, 7 and 8.
			v0.set(ctc.coordFloatArray[triangle.vertexArrayOffset0], ctc.coordFloatArray[triangle.vertexArrayOffset0+1], ctc.coordFloatArray[triangle.vertexArrayOffset0+2]);  
			v1.set(ctc.coordFloatArray[triangle.vertexArrayOffset1], ctc.coordFloatArray[triangle.vertexArrayOffset1+1], ctc.coordFloatArray[triangle.vertexArrayOffset1+2]);  
			v2.set(ctc.coordFloatArray[triangle.vertexArrayOffset2], ctc.coordFloatArray[triangle.vertexArrayOffset2+1], ctc.coordFloatArray[triangle.vertexArrayOffset2+2]);  
			// On a hit, loc receives the intersection point; the vertices are still untransformed
			// here.
			if(ray.intersectWhere(v0, v1, v2, loc)) {
				count++;
				// The full cache transform is applied to the hit point and
				// vertices. The intersection itself runs in the ray's space as set by setRay.
				ctc.transform.transformPoint(loc);
				// With no result, the transformed point is computed but not recorded, and the
				// vertices are left untransformed.
				if(result != null) { 
					ctc.transform.transformPoint(v0);
					ctc.transform.transformPoint(v1);
					ctc.transform.transformPoint(v2);
					// The result keeps what it is given, so it gets copies of the scratch vectors.
					result.addPickedTriangle(new Vector3f(v0), new Vector3f(v1), new Vector3f(v2), new Vector3f(loc));
				}
				
				collided = true;
				
				if(collectHitTriangles) {
					collectedHitTris.add(triangle);
				}
			}
		} 
		
		if(collectHitTriangles && collided) {
			hitCache.add(ctc);
			hitTris.add(collectedHitTris);
		}
		
		// Every batch tested is recorded, hit or not. The list is copied because the caller's list
		// may be refilled for the next batch.
		if(collectLeafTriangles) {
			leafCache.add(ctc);
			leafTris.add(new ArrayList<CollisionTriangle>(collectedTris));
		}
		
		return collided; 
	}
	
	public void setCollided(boolean collided) {
		this.collided = collided;
	}

	/**
	 * Starts a new pick: sets the result to fill and empties the hit count and whichever
	 * collections are currently enabled. collided is left as is.
	 */
	public void reset(PickResult result) {
		this.result = result;
		if(collectHitTriangles) {
			hitCache.clear();
			hitTris.clear();
		}
		if(collectLeafTriangles) {
			leafCache.clear();
			leafTris.clear();
		}
		count = 0;
	}

	public Ray getRay() {
		return ray;
	}
	
	/**
	 * Brings origRay into the space given by mat. The origin goes through transformPoint and the
	 * direction through transformNormal, both via temp so the vectors returned by origRay are not
	 * written.
	 */
	public void setRay(Ray origRay, Matrix mat) { 
		
		temp.set(origRay.getOrigin());
		mat.transformPoint(temp);
		ray.setOrigin(temp);
		
		temp.set(origRay.getDirection());
		mat.transformNormal(temp);
		ray.setDirection(temp);
	}

	public boolean isCollectHitTriangles() {
		return collectHitTriangles;
	}

	public boolean isCollectLeafTriangles() {
		return collectLeafTriangles;
	}

	/**
	 * Enabling allocates the list pair once. Disabling keeps the lists and their contents, which
	 * reset then no longer clears.
	 */
	public void setCollectHitTriangles(boolean collectHitTriangles) {
		this.collectHitTriangles = collectHitTriangles;
		if(collectHitTriangles && hitCache == null) {
			hitCache = new ArrayList<CollisionTriangleCache>();
			hitTris = new ArrayList<List<CollisionTriangle>>();
		} 
	}

	public void setCollectLeafTriangles(boolean collectLeafTriangles) {
		this.collectLeafTriangles = collectLeafTriangles;
		if(collectLeafTriangles && leafCache == null) {
			leafCache = new ArrayList<CollisionTriangleCache>();
			leafTris = new ArrayList<List<CollisionTriangle>>();
		} 
	}

	public List<CollisionTriangleCache> getHitCache() {
		return hitCache;
	}
	
	public List<List<CollisionTriangle>> getHitTris() {
		return hitTris;
	}

	public List<CollisionTriangleCache> getLeafCache() {
		return leafCache;
	}
	
	public List<List<CollisionTriangle>> getLeafTris() {
		return leafTris;
	}
	
	/**
	 * Expands hitTris into a flat list of vertices, three per triangle in stored order, so entries
	 * 3k to 3k+2 form triangle k. Two caches with one and two hit triangles give nine vectors.
	 * Each vertex is a new vector transformed by its cache's matrix. Returns null if hit
	 * collection was never enabled.
	 */
	public List<Vector3f> getHitTriangleVertices() {
		if(hitTris == null) {
			return null;
		}
		
		List<Vector3f> triangles = new ArrayList<Vector3f>();
		for(int i = 0; i < hitTris.size(); i++) {
			List<CollisionTriangle> tris = hitTris.get(i);
			for(int j = 0; j < tris.size(); j++) {
				CollisionTriangle ct = tris.get(j);
				CollisionTriangleCache ctc = hitCache.get(i);
				Matrix mat = ctc.transform;
				float x, y, z; 
				x = ctc.coordFloatArray[ct.vertexArrayOffset0];
				y = ctc.coordFloatArray[ct.vertexArrayOffset0 + 1];
				z = ctc.coordFloatArray[ct.vertexArrayOffset0 + 2];  
				Vector3f vec = new Vector3f(x,y,z);
				mat.transformPoint(vec);
				triangles.add(vec);
				x = ctc.coordFloatArray[ct.vertexArrayOffset1];
				y = ctc.coordFloatArray[ct.vertexArrayOffset1 + 1];
				z = ctc.coordFloatArray[ct.vertexArrayOffset1 + 2]; 
				vec = new Vector3f(x,y,z);
				mat.transformPoint(vec);
				triangles.add(vec);
				x = ctc.coordFloatArray[ct.vertexArrayOffset2];
				y = ctc.coordFloatArray[ct.vertexArrayOffset2 + 1];
				z = ctc.coordFloatArray[ct.vertexArrayOffset2 + 2]; 
				vec = new Vector3f(x,y,z);
				mat.transformPoint(vec);
				triangles.add(vec);
				
			}
		}
		
		return triangles;
	}

	/**
	 * Same expansion as getHitTriangleVertices, but for every triangle passed to processTriangle
	 * while leaf collection was on, giving the candidate triangles rather than only the hits.
	 * Returns null if leaf collection was never enabled.
	 */
	public List<Vector3f> getPotentialTriangleVertices() {
		if(leafTris == null) {
			return null;
		}
		
		List<Vector3f> triangles = new ArrayList<Vector3f>();
		for(int i = 0; i < leafTris.size(); i++) {
			List<CollisionTriangle> tris = leafTris.get(i);
			for(int j = 0; j < tris.size(); j++) {
				CollisionTriangle ct = tris.get(j);
				CollisionTriangleCache ctc = leafCache.get(i);
				Matrix mat = ctc.transform;
				float x, y, z; 
				x = ctc.coordFloatArray[ct.vertexArrayOffset0];
				y = ctc.coordFloatArray[ct.vertexArrayOffset0 + 1];
				z = ctc.coordFloatArray[ct.vertexArrayOffset0 + 2];  
				Vector3f vec = new Vector3f(x,y,z);
				mat.transformPoint(vec);
				triangles.add(vec);
				x = ctc.coordFloatArray[ct.vertexArrayOffset1];
				y = ctc.coordFloatArray[ct.vertexArrayOffset1 + 1];
				z = ctc.coordFloatArray[ct.vertexArrayOffset1 + 2]; 
				vec = new Vector3f(x,y,z);
				mat.transformPoint(vec);
				triangles.add(vec);
				x = ctc.coordFloatArray[ct.vertexArrayOffset2];
				y = ctc.coordFloatArray[ct.vertexArrayOffset2 + 1];
				z = ctc.coordFloatArray[ct.vertexArrayOffset2 + 2]; 
				vec = new Vector3f(x,y,z);
				mat.transformPoint(vec);
				triangles.add(vec);
				
			}
		}
		
		return triangles;
	}

	public List<CollisionTriangle> getOctreeLeafScratch() {
		return octreeLeafScratch;
	}
}
