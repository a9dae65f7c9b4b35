/*
 * Holds a polygon as a vertex array, an index list giving the polygon's vertex order, a face
 * normal and a color. computeNormal derives the face normal from the first three indexed vertices,
 * and setVertexNormals then copies it into the indexed vertices. populateMesh walks the indices in
 * order, turning each vertex into a mesh vertex added to a new MeshPolygon, which is then added to
 * the mesh.
 */
package com.fentaria.scene.geometry;

import com.fentaria.vecmath.Vector2f;
import com.fentaria.vecmath.Vector3f;

public class GeometryPolygon
{
	/**
	 * Final and updated in place: computeNormal and set(EdgeSet) overwrite its components rather
	 * than replacing the object.
	 */
	final Vector3f normal = new Vector3f();
	GeometryVertex[] vertexArray = null;
	int[] vertexIndices = null;
	int color = 0;

	public GeometryPolygon(){}
	
	/**
	 * The normal is computed at once, so vertexIndices needs at least three entries here; both
	 * arrays are kept by reference.
	 */
	public GeometryPolygon( GeometryVertex[] vertexArray, int[] vertexIndices, int color )
	{
		this.vertexArray = vertexArray;
		this.vertexIndices = vertexIndices;
		this.color = color;
		
		// calc normal automatically and set that normal for each vert 
		computeNormal();
		setVertexNormals();
	}
	
	public void set(float[] coords, float[] normals, float[] uv, float[] colors)
	{
		System.out.println("coords");
		System.out.println(coords);
		System.out.println("normals");
		System.out.println(normals);
		System.out.println("uv");
		System.out.println(uv);
		System.out.println("colors");
		System.out.println(colors);
	}
	
	
	public void set( EdgeSet poly )
	{
		normal.set( poly.normal );
		// The arrays are shared with the EdgeSet, not copied, so vertex edits through either
		// object are seen by both.
		vertexArray = poly.vertexArray;
		vertexIndices = poly.vertexIndices;
		color = poly.color;
	}
	
	public void populateMesh( PolygonMesh mesh )
	{
		// main polygon creation 
		MeshPolygon poly = new MeshPolygon( mesh );
		for( int i=0; i < vertexIndices.length; ++i )
		{
			poly.addVertex( vertexArray[vertexIndices[i]].populateMesh(mesh) );
		}	
		// The MeshPolygon works out its own normal and middle from the vertices just added.
		poly.calculateNormal();
		poly.calculateMiddle();
		poly.setColor(color);
		mesh.addPolygon(poly);
	}

	private Vector2f[] getNewInitializedTextureCoordsArray()
	{
		final int length = 8;
		Vector2f[] texCoords = new Vector2f[length];
		
		// slot 0 is left empty for the caller to fill
		for( int i=1; i < length; ++i )
		{
			texCoords[i] = new Vector2f();
		}
		return texCoords;
	}

	/**
	 * Uses the current color field, so set color first; texture coordinates equal the positions,
	 * so U runs 0 to width and V 0 to height.
	 */
	public void makeQuad( float width, float hieght )
	{
		Vector2f[] texCoords;
		vertexArray = new GeometryVertex[4];
		
		texCoords = getNewInitializedTextureCoordsArray();
		texCoords[0] = new Vector2f( 0,0 );
		vertexArray[0] = new GeometryVertex( new Vector3f( 0,0,0 ), new Vector3f(0,0,1), color, texCoords );
		
		texCoords = getNewInitializedTextureCoordsArray();
		texCoords[0] = new Vector2f( width,0 );
		vertexArray[1] = new GeometryVertex( new Vector3f( width,0,0 ), new Vector3f(0,0,1), color, texCoords );
		
		texCoords = getNewInitializedTextureCoordsArray();
		texCoords[0] = new Vector2f( width,hieght );
		vertexArray[2] = new GeometryVertex( new Vector3f( width,hieght,0 ), new Vector3f(0,0,1), color, texCoords );
		
		texCoords = getNewInitializedTextureCoordsArray();
		texCoords[0] = new Vector2f( 0,hieght );
		vertexArray[3] = new GeometryVertex( new Vector3f( 0,hieght,0 ), new Vector3f(0,0,1), color, texCoords );
		
		vertexIndices = new int[]{ 0,1,2,3 };
		
		computeNormal();
		setVertexNormals();
	}

	public void computeNormal()
	{
		if( vertexArray != null && vertexIndices != null )
		{
			// computes a cross product from edges of the poly
			Vector3f eVec0 = new Vector3f( vertexArray[vertexIndices[0]].getPosition() );
			eVec0.sub( vertexArray[vertexIndices[1]].getPosition() );
			Vector3f eVec1 = new Vector3f( vertexArray[vertexIndices[1]].getPosition() );
			eVec1.sub( vertexArray[vertexIndices[2]].getPosition() );
			// Computes (v0-v1) x (v1-v2); for the quad, (-w,0,0) x (0,-h,0) = (0,0,wh), which
			// normalizes to (0,0,1).
			normal.cross( eVec0, eVec1 );
			normal.normalize();
		}
		else
		{  
			System.out.println("can't computeNormal(), no vertices available.");  
		}
	}

	/**
	 * setVertexNormals
	 * copies the polygon normal to every indexed vertex
	 */
	public void setVertexNormals()
	{
		// Only vertices referred to by vertexIndices are set.
		for( int index : vertexIndices )
			vertexArray[index].setNormal( normal );
	}
	
	/**
	 * Neither setter recomputes the normal; call computeNormal and setVertexNormals after changing
	 * vertices.
	 */
	public void setVertexArray( GeometryVertex[] vertexArray )
	{  this.vertexArray = vertexArray;  }
	
	public void setVertexIndices( int[] vertexIndices )
	{  this.vertexIndices = vertexIndices;  }

	public void setVertex( int index, GeometryVertex vert )
	{  vertexArray[index] = vert;  }	
	
}
