package com.fentaria.collision;

import com.fentaria.jist3d.render.Shape;
import com.fentaria.jist3d.render.VertexGeometry;
import com.fentaria.scene.Matrix;
import com.fentaria.vecmath.Vector3f;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * A pre-processed collision triangle structure
 *
 */
public class CollisionTriangleCache
{	
	// shared static array of caches
	public static CollisionTriangleCache[] ctcArray = new CollisionTriangleCache[100];
	
	// reference to the original shape's geometry
	protected VertexGeometry geometry = null;

	// vertex coordinates cache for internal usage
	public float[] coordFloatArray = null;
	
	// root of the octree built from the triangles
	public CollisionGroup collisionGroup = null;

	// inverse transform - used to transform the collision item into local space
	public Matrix transformInverse = new Matrix();

	// keep a local transform for transforming hit results
	public Matrix transform = new Matrix();

	// running memory
	protected static Vector3f tmpVec1 = new Vector3f();
	protected static Vector3f tmpVec2 = new Vector3f();

	/*------------------------------------------------------------------------------------------------*/
	/**
	 * Create an empty collision triangle cache
	 */
	public CollisionTriangleCache()
	{

	}

	/*------------------------------------------------------------------------------------------------*/
	/**
	 * Creates a collision cache from a shapes VertexGeometry. This should typically
	 * not fail, unless you have created a shape with an invalid VertexGeometry setup,
	 * which implies the original 3D authoring program generated bad data.
	 * 
	 * @param mesh
	 */
	public CollisionTriangleCache(Shape mesh)
	{
		// set local reference to the original renderable structure
		this.geometry = mesh.getGeometry();
		
		// Save both buffer positions so they can be restored at the end; the rewinds below move
		// them, and other users of the shared buffers would otherwise see changed positions.
		int vertIndex = geometry.vertexBuffer.getBuffer().position();
		int indexIndex = geometry.indicesBuffer.getBuffer().position();
		
		// copy the vertex coordinates out of the buffer
		coordFloatArray = new float[geometry.vertexBuffer.getBuffer().limit()];
		geometry.vertexBuffer.getBuffer().rewind();
		((FloatBuffer)geometry.vertexBuffer.getBuffer()).get(coordFloatArray);
		
		// create a triangle list from the mesh vertex buffer
		int indexCount = geometry.indicesBuffer.getBuffer().limit();
		// Whole triangles only: leftover indices are ignored, so 10 indices give 3 triangles and
		// the last index is never read.
		int size = indexCount / 3;
		List<CollisionTriangle> triangleList = null;

		// read the indices as shorts
		short[] trianlgeIndices = new short[indexCount];
		geometry.indicesBuffer.getBuffer().rewind();
		((ShortBuffer)geometry.indicesBuffer.getBuffer()).get(trianlgeIndices);
		triangleList = makeTriangleList(size ,trianlgeIndices);

		// build the triangle array into a collision geometry structure
		collisionGroup = buildOctoTree(this, triangleList);

		// bake the geometry - this sets up proper array size for collision iteration
		bakeTree(collisionGroup);
		
		geometry.vertexBuffer.getBuffer().position(vertIndex);
		geometry.indicesBuffer.getBuffer().position(indexIndex);
	}

	/*------------------------------------------------------------------------------------------------*/
	/**
	 * Translate a renderable indices array into a CollisionTriangleList
	 * 
	 * @param size
	 * @param trianlgeIndices
	 * @return
	 */
	private List<CollisionTriangle> makeTriangleList(int size, short[] trianlgeIndices)
	{	
		// set up a triangle list from the mesh
		List<CollisionTriangle> triangleList = new ArrayList<>();
		float length = 0;
		for (int k = 0; k < size; k++)
		{
			CollisionTriangle ct = new CollisionTriangle();

			// Vertex index times three gives the float offset of x, so the vertex data must be
			// tightly packed xyz; index 5 gives offset 15, with y at 16 and z at 17.
			ct.vertexArrayOffset0 = (trianlgeIndices[k * 3] & 0xFFFF) * 3;
			ct.vertexArrayOffset1 = (trianlgeIndices[k * 3 + 1] & 0xFFFF) * 3;
			ct.vertexArrayOffset2 = (trianlgeIndices[k * 3 + 2] & 0xFFFF) * 3;			

			length = makeNormal(ct);
			// Only triangles whose makeNormal result exceeds 0.9 are kept, so the returned list
			// can be shorter than size and may be empty.
			if (length > 0.9f)
			{
				// add to array
				triangleList.add(ct);
			}
			else
				System.out.println("ERROR BAD TRI IN COLLISION GEOMETRY - DROPPING");
		}
		return triangleList;
	}

	/*------------------------------------------------------------------------------------------------*/
	/**
	 * Translate a renderable indices array into a CollisionTriangleList
	 * 
	 * @param size
	 * @param trianlgeIndices
	 * @return
	 */
	private List<CollisionTriangle> makeTriangleList(int size, int[] trianlgeIndices)
	{	
		// set up a triangle list from the mesh
		List<CollisionTriangle> triangleList = new ArrayList<>();
		float length = 0;
		for (int k = 0; k < size; k++)
		{
			CollisionTriangle ct = new CollisionTriangle();

			ct.vertexArrayOffset0 = trianlgeIndices[k * 3] * 3;
			ct.vertexArrayOffset1 = trianlgeIndices[k * 3 + 1] * 3;
			ct.vertexArrayOffset2 = trianlgeIndices[k * 3 + 2] * 3;

			length = makeNormal(ct);
			if (length > 0.9f)
			{
				// add to array
				triangleList.add(ct);
			}
			else
				System.out.println("ERROR BAD TRI IN COLLISION GEOMETRY - DROPPING");
		}
		return triangleList;
	}
	
	/*------------------------------------------------------------------------------------------------*/
	/**
	 * Gets the original shapes VertexGeometry
	 * 
	 * @return
	 */
	public VertexGeometry getGeometry()
	{
		return geometry;
	}
	
	/*------------------------------------------------------------------------------------------------*/
	/**
	 * Computes the normal vector of a collision triangle.
	 * @param ct
	 * @return
	 */
	public final float makeNormal(CollisionTriangle ct)
	{
		// Edges from vertex 0 to vertices 1 and 2; the normal is their cross product, so the
		// winding order sets its direction.
		tmpVec1.x = coordFloatArray[ct.vertexArrayOffset1] - coordFloatArray[ct.vertexArrayOffset0];
		tmpVec1.y = coordFloatArray[ct.vertexArrayOffset1 + 1]
				- coordFloatArray[ct.vertexArrayOffset0 + 1];
		tmpVec1.z = coordFloatArray[ct.vertexArrayOffset1 + 2]
				- coordFloatArray[ct.vertexArrayOffset0 + 2];

		tmpVec2.x = coordFloatArray[ct.vertexArrayOffset2] - coordFloatArray[ct.vertexArrayOffset0];
		tmpVec2.y = coordFloatArray[ct.vertexArrayOffset2 + 1]
				- coordFloatArray[ct.vertexArrayOffset0 + 1];
		tmpVec2.z = coordFloatArray[ct.vertexArrayOffset2 + 2]
				- coordFloatArray[ct.vertexArrayOffset0 + 2];

		ct.normal.cross(tmpVec1, tmpVec2);
		return ct.normal.normalizeMag();
	}

	/*------------------------------------------------------------------------------------------------*/
	/**
	 * Computes the bounds of a collision triangle.
	 * @param ct
	 */
	public void computeBounds(CollisionTriangle ct)
	{
		// Start from vertex 0 and widen per axis by vertices 1 and 2; x values 1, 4 and -2 give
		// minX -2 and maxX 4.
		ct.minX = coordFloatArray[ct.vertexArrayOffset0];
		ct.minY = coordFloatArray[ct.vertexArrayOffset0 + 1];
		ct.minZ = coordFloatArray[ct.vertexArrayOffset0 + 2];

		ct.maxX = coordFloatArray[ct.vertexArrayOffset0];
		ct.maxY = coordFloatArray[ct.vertexArrayOffset0 + 1];
		ct.maxZ = coordFloatArray[ct.vertexArrayOffset0 + 2];

		if (coordFloatArray[ct.vertexArrayOffset1] < ct.minX)
			ct.minX = coordFloatArray[ct.vertexArrayOffset1];
		if (coordFloatArray[ct.vertexArrayOffset2] < ct.minX)
			ct.minX = coordFloatArray[ct.vertexArrayOffset2];

		if (coordFloatArray[ct.vertexArrayOffset1 + 1] < ct.minY)
			ct.minY = coordFloatArray[ct.vertexArrayOffset1 + 1];
		if (coordFloatArray[ct.vertexArrayOffset2 + 1] < ct.minY)
			ct.minY = coordFloatArray[ct.vertexArrayOffset2 + 1];

		if (coordFloatArray[ct.vertexArrayOffset1 + 2] < ct.minZ)
			ct.minZ = coordFloatArray[ct.vertexArrayOffset1 + 2];
		if (coordFloatArray[ct.vertexArrayOffset2 + 2] < ct.minZ)
			ct.minZ = coordFloatArray[ct.vertexArrayOffset2 + 2];


		if (coordFloatArray[ct.vertexArrayOffset1] > ct.maxX)
			ct.maxX = coordFloatArray[ct.vertexArrayOffset1];
		if (coordFloatArray[ct.vertexArrayOffset2] > ct.maxX)
			ct.maxX = coordFloatArray[ct.vertexArrayOffset2];

		if (coordFloatArray[ct.vertexArrayOffset1 + 1] > ct.maxY)
			ct.maxY = coordFloatArray[ct.vertexArrayOffset1 + 1];
		if (coordFloatArray[ct.vertexArrayOffset2 + 1] > ct.maxY)
			ct.maxY = coordFloatArray[ct.vertexArrayOffset2 + 1];

		if (coordFloatArray[ct.vertexArrayOffset1 + 2] > ct.maxZ)
			ct.maxZ = coordFloatArray[ct.vertexArrayOffset1 + 2];
		if (coordFloatArray[ct.vertexArrayOffset2 + 2] > ct.maxZ)
			ct.maxZ = coordFloatArray[ct.vertexArrayOffset2 + 2];
	}

	/*------------------------------------------------------------------------------------------------*/
	/**
	 * Computes the center point of a collision triangle.
	 * @param ct
	 * @param center
	 */
	public void getCenterPoint(CollisionTriangle ct, Vector3f center)
	{
		// Centroid of the three vertices; (0,0,0), (3,0,0) and (0,3,0) give (1,1,0).
		center.x = (coordFloatArray[ct.vertexArrayOffset0] + coordFloatArray[ct.vertexArrayOffset1] + coordFloatArray[ct.vertexArrayOffset2]) / 3;
		center.y = (coordFloatArray[ct.vertexArrayOffset0 + 1] + coordFloatArray[ct.vertexArrayOffset1 + 1] + coordFloatArray[ct.vertexArrayOffset2 + 1]) / 3;
		center.z = (coordFloatArray[ct.vertexArrayOffset0 + 2] + coordFloatArray[ct.vertexArrayOffset1 + 2] + coordFloatArray[ct.vertexArrayOffset2 + 2]) / 3;
	}

	/*------------------------------------------------------------------------------------------------*/
	/**
	 * Print information about a collision triangle.
	 * @param ct
	 * @return
	 */
	public String print(CollisionTriangle ct)
	{
		return "V0 =" + coordFloatArray[ct.vertexArrayOffset0] + " " + coordFloatArray[ct.vertexArrayOffset0 + 1] + " " + coordFloatArray[ct.vertexArrayOffset0 + 2] + " "
				+ "V1 =" + coordFloatArray[ct.vertexArrayOffset1] + " " + coordFloatArray[ct.vertexArrayOffset1 + 1] + " " + coordFloatArray[ct.vertexArrayOffset1 + 2] + " "
				+ "V2 =" + coordFloatArray[ct.vertexArrayOffset2] + " " + coordFloatArray[ct.vertexArrayOffset2 + 1] + " " + coordFloatArray[ct.vertexArrayOffset2 + 2];
	}

	/*------------------------------------------------------------------------------------------------*/
	/**
	 * Build an octo-tree from a CollisionTriangleList
	 * 
	 * @param ctc
	 * @param triangleArray
	 * @return
	 */
	public static CollisionGroup buildOctoTree(CollisionTriangleCache ctc, List triangleArray)
	{
		CollisionGroup og = new CollisionGroup();

		// build initial grouping
		int size = triangleArray.size();
		// Bounds must be set before the octree build, which sorts each leaf by the center of its
		// min and max.
		for (int i = 0; i < size; i++)
		{
			CollisionTriangle ct = (CollisionTriangle) triangleArray.get(i);

			// compute bounds for this collision primitive
			ctc.computeBounds(ct);

			// add to collision group
			og.addChild(ct);
		}

		// build the octree
		buildOctoTree(og);
		return og;
	}

	/*------------------------------------------------------------------------------------------------*/
	/**
	 * Does the actual processing and sorting of leaves into branches on an octo tree.
	 * @param og
	 */
	private static void buildOctoTree(CollisionGroup og)
	{
		// Captured before clearChildren, because the sorting loop reads the original children.
		int size = og.getChildrenListSize();
		if (og.getChildrenListSize() == 0) return;

		// set bounds equal to the first primitive and then
		// recompute bounds to account for merging
		og.setBounds(og.getChild(0));
		og.recomputeBounds();

		// Groups of eight or fewer children stay flat and end the recursion.
		if (og.getChildrenListSize() < 9) return;

		// Kept so that no progress can be detected below: if every child lands in one octant,
		// splitting it again would repeat the same split.
		int childCount = og.getChildrenListSize();

		CollisionGroup og1 = new CollisionGroup();
		CollisionGroup og2 = new CollisionGroup();
		CollisionGroup og3 = new CollisionGroup();
		CollisionGroup og4 = new CollisionGroup();
		CollisionGroup og5 = new CollisionGroup();
		CollisionGroup og6 = new CollisionGroup();
		CollisionGroup og7 = new CollisionGroup();
		CollisionGroup og8 = new CollisionGroup();

		// hone in on center point
		float x = (og.minX + og.maxX) / 2;
		float y = (og.minY + og.maxY) / 2;
		float z = (og.minZ + og.maxZ) / 2;

		for (int i = 0; i < size; i++)
		{
			CollisionTriangle leaf = (CollisionTriangle) og.getChild(i);

			// sort the leaf into an octant by its bounds center
			float centerX = (leaf.minX + leaf.maxX) / 2;
			float centerY = (leaf.minY + leaf.maxY) / 2;
			float centerZ = (leaf.minZ + leaf.maxZ) / 2;
			// og1 is +x +y +z and og8 is the side at or below the midpoint on every axis; the
			// numbering only appears in the error messages.
			if (centerX > x)
			{
				if (centerY > y)
				{
					if (centerZ > z)
						og1.addChild(leaf);
					else
						og2.addChild(leaf);
				}
				else
				{
					if (centerZ > z)
						og3.addChild(leaf);
					else
						og4.addChild(leaf);
				}
			}
			else
			{
				if (centerY > y)
				{
					if (centerZ > z)
						og5.addChild(leaf);
					else
						og6.addChild(leaf);
				}
				else
				{
					if (centerZ > z)
						og7.addChild(leaf);
					else
						og8.addChild(leaf);
				}
			}
		}

		// clear all the leafs and start reassembling
		og.clearChildren();

		if (og1.getChildrenListSize() > 0)
		{
			og.addChild(og1);
			if (childCount == og1.getChildrenListSize())
			{
				System.out.println("Error: entire set 1 passed through!");
				finishCollisionGroup(og1);
			}
			else
				buildOctoTree(og1);
		}
		if (og2.getChildrenListSize() > 0)
		{
			og.addChild(og2);
			if (childCount == og2.getChildrenListSize())
			{
				System.out.println("Error: entire set 2 passed through!");
				finishCollisionGroup(og2);
			}
			else
				buildOctoTree(og2);
		}

		if (og3.getChildrenListSize() > 0)
		{
			og.addChild(og3);
			if (childCount == og3.getChildrenListSize())
			{
				System.out.println("Error: entire set 3 passed through!");
				finishCollisionGroup(og3);
			}
			else
				buildOctoTree(og3);
		}
		if (og4.getChildrenListSize() > 0)
		{
			og.addChild(og4);
			if (childCount == og4.getChildrenListSize())
			{
				System.out.println("Error: entire set 4 passed through!");
				finishCollisionGroup(og4);
			}
			else
				buildOctoTree(og4);
		}
		if (og5.getChildrenListSize() > 0)
		{
			og.addChild(og5);
			if (childCount == og5.getChildrenListSize())
			{
				System.out.println("Error: entire set 5 passed through!");
				finishCollisionGroup(og5);
			}
			else
				buildOctoTree(og5);
		}
		if (og6.getChildrenListSize() > 0)
		{
			og.addChild(og6);
			if (childCount == og6.getChildrenListSize())
			{
				System.out.println("Error: entire set 6 passed through!");
				finishCollisionGroup(og6);
			}
			else
				buildOctoTree(og6);
		}
		if (og7.getChildrenListSize() > 0)
		{
			og.addChild(og7);
			if (childCount == og7.getChildrenListSize())
			{
				System.out.println("Error: entire set 7 passed through!");
				finishCollisionGroup(og7);
			}
			else
				buildOctoTree(og7);
		}
		if (og8.getChildrenListSize() > 0)
		{
			og.addChild(og8);
			if (childCount == og8.getChildrenListSize())
			{
				System.out.println("Error: entire set 8 passed through! ");
				finishCollisionGroup(og8);
			}
			else
				buildOctoTree(og8);
		}
	}

	/*------------------------------------------------------------------------------------------------*/
	/**
	 * Perfoms final processing on the octo leaves
	 * @param og
	 */
	private static void finishCollisionGroup(CollisionGroup og)
	{
		// The set is left flat, but buildOctoTree never ran on it, so its bounds are computed
		// here.
		og.recomputeBounds();
		System.out.println("Error: set size = " + og.getChildrenListSize());		
	}

	/*------------------------------------------------------------------------------------------------*/
	/**
	 * Optimizes the octo tree into a runtime format.
	 * 
	 * @param og
	 */
	public static void bakeTree(CollisionGroup og)
	{
		int size = og.getChildrenListSize();
		// Depth first, so every sub-group is baked before its parent.
		for (int i = 0; i < size; i++)
		{
			CollisionNode node = og.getChild(i);			
			// type 0 marks a group node
			if (node.type == 0)
				bakeTree((CollisionGroup) node);			
		}

		// clean the array out 
		og.bake();
	}
}
