package com.fentaria.geometry;

import com.fentaria.vecmath.Vector3f;

import java.util.ArrayList;

/**
 * Builds an average vertex normal from multiple surface normals.
 */
public final class NormalBuilder
{
	/** Internal table for storing vector values. */
	ArrayList[] ctTable = null;

	/** 
	 * Constructs a NormalBuilder.
	 * 
	 * @param size builder table size (number of vertices)
	 */
	public NormalBuilder(int size)
	{
		// One list per vertex index, so add() indices must lie in 0..size-1.
		ctTable = new ArrayList[size];
		for(int i=0;i<ctTable.length;i++)
			ctTable[i] = new ArrayList(6);
	}
	
	/**
	 * Adds the given normal to the vertex index.
	 * Note: zero length normals add to a zero average
	 * 
	 * @param index vertex index
	 * @param normal surface normal
	 */
	public void add(int index, Vector3f normal)
	{
		// Keeps the vector reference, so changing the normal after adding it changes the average.
		ctTable[index].add(normal);
	}

	/**
	 * Converts the normals for each vertex to an average array.
	 * 
	 * @return an array of normals
	 */
	public Vector3f[] buildAverageNormals()
	{
		Vector3f normal = new Vector3f();
		Vector3f[] normals = new Vector3f[ctTable.length];
		for(int i=0; i<ctTable.length; i++)
		{
			averageNormals(ctTable[i],normal);
			// The scratch vector is reused for every vertex, so each entry gets its own copy.
			normals[i] = new Vector3f(normal);
		}
		return normals;
	}

	/**
	 * Build an array of normals from the internal table stored at each vertex.
	 */
	public void buildAverageNormals(float[] normalArray)
	{
		Vector3f normal = new Vector3f();
		for(int i=0; i<ctTable.length; i++)
		{
			averageNormals(ctTable[i],normal);
			// normalArray must hold at least 3 * size floats, laid out x,y,z per vertex.
			normalArray[i*3  ] = normal.x;
			normalArray[i*3+1] = normal.y;
			normalArray[i*3+2] = normal.z;
		}
	}

	/**
	 * Find the average normal of the vector3f objects.
	 *
	 * @param alist list of Vector3f objects
	 * @param normalOut normalized averaged vector
	 */
	public static void averageNormals(ArrayList alist, Vector3f normalOut)
	{
		// Sums then normalizes, so every normal counts equally: (1,0,0) and (0,1,0) give about
		// (0.707,0.707,0).
		normalOut.set(0,0,0);
		for(int i=0; i<alist.size(); i++)
		{
			Vector3f normal = (Vector3f)alist.get(i);
			normalOut.add(normal);
		}
		normalOut.normalize();
	}
}
