/*
 * A pair of vertex indices plus the array they index; EdgeSet creates and reorders these.
 */
package com.fentaria.scene.geometry;

/**
 * One side of an EdgeSet outline: two indices into the vertex array the edge shares with its
 * EdgeSet, so moving a vertex moves every edge that uses it.
 */
public final class Edge
{
	int vert0;
	int vert1;
	final GeometryVertex[] vertexArray;

	public Edge( int vert0, int vert1, GeometryVertex[] vertexArray )
	{
		this.vert0 = vert0;
		this.vert1 = vert1;
		this.vertexArray = vertexArray;
	}
}
