package com.fentaria.scene.geometry;

import com.fentaria.scene.Matrix;
import com.fentaria.vecmath.Vector3f;

/**
 * A polygon outline given by its edges, which share the polygon's vertex array. EdgeUtils
 * extrudes these into meshes.
 */
public final class EdgeSet extends GeometryPolygon
{
	Edge[] edge;
	/** Outline length from the first vertex to the last, as EdgeUtils.generateUs measured it. */
	float totalLength = 0;

	/** The edges and the vertex array are left for the caller to fill. */
	public EdgeSet( int edgeCount )
	{  edge = new Edge[ edgeCount ];  }

	/**
	 * A deep copy: the vertices are copied and the copied edges index into the copies.
	 */
	public EdgeSet( EdgeSet other )
	{
		normal.set( other.normal );
		color = other.color;
		totalLength = other.totalLength;
		vertexIndices = other.vertexIndices.clone();
		vertexArray = new GeometryVertex[ other.vertexArray.length ];
		for( int i=0; i < vertexArray.length; ++i )
			vertexArray[i] = new GeometryVertex( other.vertexArray[i] );
		edge = new Edge[ other.edge.length ];
		for( int i=0; i < edge.length; ++i )
			edge[i] = new Edge( other.edge[i].vert0, other.edge[i].vert1, vertexArray );
	}

	/**
	 * Same rule as GeometryPolygon, taken from the first two edges: (e0.v0-e0.v1)×(e1.v0-e1.v1).
	 * Edges carry their own vertex array, so this works before vertexArray is set.
	 */
	@Override
	public void computeNormal()
	{
		Vector3f eVec0 = new Vector3f( edge[0].vertexArray[edge[0].vert0].getPosition() );
		eVec0.sub( edge[0].vertexArray[edge[0].vert1].getPosition() );
		Vector3f eVec1 = new Vector3f( edge[1].vertexArray[edge[1].vert0].getPosition() );
		eVec1.sub( edge[1].vertexArray[edge[1].vert1].getPosition() );
		normal.cross( eVec0, eVec1 );
		normal.normalize();
	}

	/**
	 * Reverses the outline: the indices run backwards, and the edges come in reverse order with
	 * their ends swapped. The normal is left for the caller to negate.
	 */
	public void flipWindingOrder()
	{
		for( int i=0, j=vertexIndices.length-1; i < j; ++i, --j )
		{
			int index = vertexIndices[i];
			vertexIndices[i] = vertexIndices[j];
			vertexIndices[j] = index;
		}
		Edge[] flipped = new Edge[ edge.length ];
		for( int i=0; i < edge.length; ++i )
			flipped[ edge.length-1-i ] = new Edge( edge[i].vert1, edge[i].vert0, edge[i].vertexArray );
		edge = flipped;
	}

	public int getVertextArrayLength()
	{  return vertexArray.length;  }

	public boolean sameNumberOfVertsAndEdges( EdgeSet other )
	{  return vertexArray.length == other.vertexArray.length && edge.length == other.edge.length;  }

	/**
	 * Scales each axis about the mean of the vertex positions, so the outline keeps its place.
	 */
	public void scale( Vector3f scale )
	{
		Vector3f middle = new Vector3f();
		for( GeometryVertex vert : vertexArray )
			middle.add( vert.getPosition() );
		middle.scale( 1.0f / vertexArray.length );
		for( GeometryVertex vert : vertexArray )
		{
			Vector3f p = vert.getPosition();
			p.set( middle.x + (p.x - middle.x) * scale.x, middle.y + (p.y - middle.y) * scale.y, middle.z + (p.z - middle.z) * scale.z );
		}
	}

	/** Sets the V of texture coordinate set 0 on every vertex. */
	public void setVs( float v )
	{
		for( GeometryVertex vert : vertexArray )
			vert.getTexCoord(0).y = v;
	}

	/**
	 * Moves the vertices by the matrix and turns the normal with it; the vertices then share that
	 * normal again.
	 */
	public void transform( Matrix matrix )
	{
		for( GeometryVertex vert : vertexArray )
			matrix.transformPoint( vert.getPosition() );
		matrix.transformNormal( normal );
		setVertexNormals();
	}

	public void translate( Vector3f translation )
	{
		for( GeometryVertex vert : vertexArray )
			vert.getPosition().add( translation );
	}
}
