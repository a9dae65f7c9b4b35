/*
 * Records a face as index sets into its owning mesh and derives a face normal and a center from
 * the mesh's positions. PolygonMesh.submit uses this normal and color for corners that lack their
 * own. Call calculateNormal and calculateMiddle after all corners are added, because they read the
 * positions at call time.
 */
package com.fentaria.scene.geometry;

import com.fentaria.vecmath.Vector3f;

import java.util.ArrayList;

/**
 * One face of a PolygonMesh: its corners in winding order, as indices into the mesh's data.
 */
public final class MeshPolygon
{
	final PolygonMesh mesh;
	final ArrayList<MeshVertexIndices> vertices = new ArrayList<MeshVertexIndices>();
	/** Used for corners that carry no normal of their own. */
	public final Vector3f normal = new Vector3f();
	/** The mean of the corner positions. */
	public final Vector3f middle = new Vector3f();
	/** Packed ARGB, used for corners that carry no color of their own. */
	int color = 0;

	public MeshPolygon( PolygonMesh mesh )
	{  this.mesh = mesh;  }

	public void addVertex( MeshVertexIndices vertex )
	{  vertices.add( vertex );  }

	/**
	 * Same rule as GeometryPolygon: (p0-p1)×(p1-p2) of the first three corners, normalized, so
	 * counter-clockwise corners give a normal facing the viewer.
	 */
	public void calculateNormal()
	{
		// Needs three corners. Example: (0,0,0), (1,0,0), (1,1,0) give (-1,0,0)×(0,-1,0) =
		// (0,0,1).
		Vector3f eVec0 = new Vector3f( position(0) );
		eVec0.sub( position(1) );
		Vector3f eVec1 = new Vector3f( position(1) );
		eVec1.sub( position(2) );
		normal.cross( eVec0, eVec1 );
		normal.normalize();
	}

	public void calculateMiddle()
	{
		middle.set( 0, 0, 0 );
		for( int i=0; i < vertices.size(); ++i )
			middle.add( position(i) );
		middle.scale( 1.0f / vertices.size() );
	}

	public void setColor( int color )
	{  this.color = color;  }

	private Vector3f position( int corner )
	{  return mesh.positions.get( vertices.get(corner).positionIndex );  }
}
