/*
 * Carries one corner's data while polygons are built, and copies that data into a PolygonMesh's
 * lists when the mesh is filled. Position and texture coordinates are held by reference and edited
 * in place, for example by EdgeSet. The normal reference can be replaced, so several corners can
 * share one polygon normal.
 */
package com.fentaria.scene.geometry;

import com.fentaria.vecmath.Vector2f;
import com.fentaria.vecmath.Vector3f;

/**
 * A polygon corner: position, normal, packed ARGB color and up to eight texture coordinate sets,
 * of which a null slot is unused.
 */
public final class GeometryVertex
{
	final Vector3f position;
	Vector3f normal;
	final int color;
	final Vector2f[] texCoords;

	/**
	 * Keeps the given objects as they are, so passing the same vector to two vertices makes them
	 * share it.
	 */
	public GeometryVertex( Vector3f position, Vector3f normal, int color, Vector2f[] texCoords )
	{
		this.position = position;
		this.normal = normal;
		this.color = color;
		this.texCoords = texCoords;
	}

	/**
	 * A deep copy: position, normal and texture coordinates are new objects, so changing the copy
	 * leaves the original as it was.
	 */
	public GeometryVertex( GeometryVertex other )
	{
		position = new Vector3f( other.position );
		normal = new Vector3f( other.normal );
		color = other.color;
		texCoords = new Vector2f[ other.texCoords.length ];
		// A null set stays null in the copy.
		for( int i=0; i < texCoords.length; ++i )
		{
			if( other.texCoords[i] != null )
				texCoords[i] = new Vector2f( other.texCoords[i] );
		}
	}

	public Vector3f getPosition()
	{  return position;  }

	public Vector3f getNormal()
	{  return normal;  }

	public Vector2f getTexCoord( int set )
	{  return texCoords[set];  }

	/**
	 * Keeps the given object rather than copying it, so a polygon normal set here stays shared.
	 */
	public void setNormal( Vector3f normal )
	{  this.normal = normal;  }

	/**
	 * Adds a copy of this vertex's data to the mesh and returns where it went there.
	 */
	public MeshVertexIndices populateMesh( PolygonMesh mesh )
	{
		MeshVertexIndices indices = new MeshVertexIndices();
		// Each call appends new entries, so populating the same vertex twice stores its data
		// twice; texture sets left null keep index -1.
		indices.positionIndex = mesh.addPosition( position );
		indices.normalIndex = mesh.addNormal( normal );
		indices.colorIndex = mesh.addColor( PolygonMesh.toRGBA( color ) );
		for( int i=0; i < texCoords.length; ++i )
		{
			if( texCoords[i] != null )
				indices.texCoordIndex[i] = mesh.addTexCoord( i, texCoords[i] );
		}
		return indices;
	}
}
