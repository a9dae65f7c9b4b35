package com.fentaria.collision;

import com.fentaria.scene.Matrix;
import com.fentaria.scene.SphereBounds;
import com.fentaria.vecmath.Vector3f;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 *
 * The result of a collision test
 *
 */
public final class CollisionTriangleResult implements Serializable
{
	/**
	 * Scratch shared by every result, so collectTriangles must not run on several threads at once.
	 */
	private static Vector3f sphereCenter = new Vector3f();
	private static Vector3f sphereCorner = new Vector3f();
	private static float sphereRadius;
	private static List<CollisionTriangle> collectedOctreeLeafs = new ArrayList<>();
	private static CollisionNode collisionNode = new CollisionNode();

	// whether collision occured
	private transient boolean collided = false;

	public static class HitCache
	{
		// keep a reference to the collided triangle cache
		public CollisionTriangleCache hitCache = null;

		// an array of hit triangles collected on a collision
		public CollisionTriangle[] hitTris = null;
	}

	// an array of hit caches
	public transient HitCache[] hitCacheArray = null;
	public transient int hitCacheArrayCount = 0;

	// small cache for collision testing
	private ArrayList<CollisionTriangle> collectedHitTris = new ArrayList<>();

	/*------------------------------------------------------------------------------------------------*/
	/**
	 * Collect all the hit triangles
	 * 
	 * @param hitList
	 * @param sphereBounds
	 */
	public boolean collectTriangles(List hitList, SphereBounds sphereBounds)
	{
		// Only the flag is cleared here; call reset first, or the hits from this call are added
		// after the earlier ones.
		this.collided = false;
		int listSize = hitList.size();
		boolean repeat = true;
		int loopCount = 0;

		loopCount++;
		repeat = false;
		for (int listCount = 0; listCount < listSize; listCount++)
		{
			CollisionTriangleCache ctc = (CollisionTriangleCache) hitList.get(listCount);
			CollisionGroup cg = ctc.collisionGroup;

			// convert sphere bound into local space 
			sphereCenter.set(sphereBounds.center);
			sphereCorner.set(sphereBounds.getMax());
			ctc.transformInverse.transformPoint(sphereCenter);
			ctc.transformInverse.transformPoint(sphereCorner);
			sphereCorner.sub(sphereCenter);

			// setup search node
			collisionNode.setExtents(sphereCenter, sphereCorner.getMaxAbs());

			// reset pools
			collectedOctreeLeafs.clear();
			CollisionUtil.collectOctreeLeafs(collisionNode, cg, collectedOctreeLeafs);

			if (collectedOctreeLeafs.size() > 0)
			{
				// Needs setCollectHitTriangles to have run first; hits are appended after
				// hitCacheArrayCount, and the slot array grows when it is full.
				if (hitCacheArrayCount == hitCacheArray.length)
					growHitCacheArray();
				hitCacheArray[hitCacheArrayCount].hitCache = ctc;
				// toArray reuses the slot's array when it is large enough and then writes null
				// just past the last hit, which is why readers stop at the first null. The copy is
				// needed because collectedOctreeLeafs is cleared for the next cache.
				hitCacheArray[hitCacheArrayCount].hitTris = collectedOctreeLeafs.toArray(hitCacheArray[hitCacheArrayCount].hitTris);
				hitCacheArrayCount++;
				this.collided = true;
			}
		}

		return collided;
	}

	/*------------------------------------------------------------------------------------------------*/
	/**
	 * Set whether a collision has occurred
	 * @param collided
	 */
	public void setCollided(boolean collided)
	{
		this.collided = collided;
	}

	/*------------------------------------------------------------------------------------------------*/
	/**
	 * Get whether a collision occures
	 * 
	 * @return
	 */
	public boolean isCollided()
	{
		return collided;
	}

	/*------------------------------------------------------------------------------------------------*/
	/** Reset this result to a pristene state.  reset should be called prior to every reuse */
	public void reset()
	{
		// Only the count is cleared; slot arrays are kept for reuse and the collided flag is
		// unchanged.
		hitCacheArrayCount = 0;
	}

	/*------------------------------------------------------------------------------------------------*/
	/**
	 * Sets up the hit cache array used to collect triangles; the flag itself is not used.
	 * @param collectHitTriangles
	 */
	public void setCollectHitTriangles(boolean collectHitTriangles)
	{
		// set up the array for cache structures
		if (hitCacheArray == null)
		{
			hitCacheArray = fillEmptySlots(new HitCache[100], 0);
		}
	}

	private void growHitCacheArray()
	{
		hitCacheArray = fillEmptySlots(Arrays.copyOf(hitCacheArray, hitCacheArray.length * 2), hitCacheArray.length);
	}

	/** Every slot from index from on gets an empty array so toArray always has an array to size against. */
	private static HitCache[] fillEmptySlots(HitCache[] slots, int from)
	{
		for (int i = from; i < slots.length; i++)
		{
			slots[i] = new HitCache();
			slots[i].hitTris = new CollisionTriangle[0];
		}
		return slots;
	}

	/*------------------------------------------------------------------------------------------------*/
	/**
	 * Method getHitTriangleVertices.
	 * @return List<Vector3f>
	 */
	public List<Vector3f> getHitTriangleVertices(List<Vector3f> triangles)
	{
		// Returns null without touching the list when no slots were ever created.
		if (hitCacheArray == null)
			return null;

		triangles.clear();
		for (int i = 0; i < hitCacheArrayCount; i++)
		{
			CollisionTriangle tris[] = hitCacheArray[i].hitTris;
			if (tris == null) break;
			for (int j = 0; j < tris.length; j++)
			{
				CollisionTriangle ct = tris[j];
				// Null marks the end of the valid hits written by toArray; later entries may be
				// left over from an earlier, longer fill.
				if (ct == null) break;
				CollisionTriangleCache ctc = hitCacheArray[i].hitCache;

				// Hits are mapped out through transform while the search used transformInverse, so
				// the two must be kept consistent.
				Matrix mat = ctc.transform;

				float x = ctc.coordFloatArray[ct.vertexArrayOffset0];
				float y = ctc.coordFloatArray[ct.vertexArrayOffset0 + 1];
				float z = ctc.coordFloatArray[ct.vertexArrayOffset0 + 2];
				// Three new vectors per triangle, appended in vertex order 0, 1, 2.
				Vector3f vec = new Vector3f(x, y, z);
				mat.transformPoint(vec);
				triangles.add(vec);


				x = ctc.coordFloatArray[ct.vertexArrayOffset1];
				y = ctc.coordFloatArray[ct.vertexArrayOffset1 + 1];
				z = ctc.coordFloatArray[ct.vertexArrayOffset1 + 2];
				vec = new Vector3f(x, y, z);
				mat.transformPoint(vec);
				triangles.add(vec);


				x = ctc.coordFloatArray[ct.vertexArrayOffset2];
				y = ctc.coordFloatArray[ct.vertexArrayOffset2 + 1];
				z = ctc.coordFloatArray[ct.vertexArrayOffset2 + 2];
				vec = new Vector3f(x, y, z);
				mat.transformPoint(vec);
				triangles.add(vec);
			}
		}
		return triangles;
	}

	private void writeObject(ObjectOutputStream out) throws IOException
	{
		out.defaultWriteObject();
	}


	/**
	 * Transient fields are not restored, so rebuild the empty slots; the count comes back as 0 and
	 * collided as false.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		in.defaultReadObject();
		setCollectHitTriangles(true);
	}
}
