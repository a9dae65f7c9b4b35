/*
 * Collects mesh data in growing lists and flattens it into the renderer's VertexGeometry. The add
 * methods append an entry (a copy, except for color arrays) and return its index, which
 * MeshVertexIndices stores; polygons reach the lists only through those indices. Each addPolygon
 * rebuilds the whole geometry unless a batch is open. Indices are cast to short, so the flattened
 * mesh must stay below 32768 corners.
 */
package com.fentaria.scene.geometry;

import com.fentaria.jist3d.render.VertexGeometry;
import com.fentaria.jist3d.util.DataBuffer;
import com.fentaria.vecmath.Vector2f;
import com.fentaria.vecmath.Vector3f;

import java.util.ArrayList;

/**
 * A mesh of polygons over shared lists of positions, normals, colors and eight texture coordinate
 * sets. submit() turns it into the triangle geometry that its MeshInstances draw.
 */
public final class PolygonMesh
{
	public final String name;
	final ArrayList<Vector3f> positions = new ArrayList<Vector3f>();
	final ArrayList<Vector3f> normals = new ArrayList<Vector3f>();
	final ArrayList<float[]> colors = new ArrayList<float[]>();
	final ArrayList<ArrayList<Vector2f>> texCoords = new ArrayList<ArrayList<Vector2f>>();
	final ArrayList<MeshPolygon> polygons = new ArrayList<MeshPolygon>();

	/** Shared by every MeshInstance of this mesh; filled by submit(). */
	public final VertexGeometry geometry = new VertexGeometry();
	/** The vertex coordinates of the last submit, three per vertex. */
	float[] coords = new float[0];

	/** While set, addPolygon leaves the geometry to endBatch instead of submitting each time. */
	private boolean batch = false;

	public PolygonMesh( String name )
	{
		this.name = name;
		// Eight empty sets, matching the eight slots of MeshVertexIndices.texCoordIndex.
		for( int i=0; i < 8; ++i )
			texCoords.add( new ArrayList<Vector2f>() );
	}

	/**
	 * A triangle mesh from flat arrays: three coordIndices per triangle, each indexing one vertex
	 * of coords (xyz), and of normals (xyz), colors (rgb) and texCoords (uv) where those are not
	 * null. Triangles without normals get their face normal. Call submit() to build the geometry.
	 */
	public PolygonMesh( String name, int[] coordIndices, float[] coords, float[] normals, float[] colors, float[] texCoords )
	{
		this( name );
		// Vertex i of every array shares index i, so normals, colors and texCoords need at least
		// as many vertices as coords.
		for( int i=0; i < coords.length / 3; ++i )
		{
			addPosition( new Vector3f( coords[i*3], coords[i*3+1], coords[i*3+2] ) );
			if( normals != null )
				addNormal( new Vector3f( normals[i*3], normals[i*3+1], normals[i*3+2] ) );
			if( colors != null )
				addColor( new float[]{ colors[i*3], colors[i*3+1], colors[i*3+2], 1 } );
			if( texCoords != null )
				addTexCoord( 0, new Vector2f( texCoords[i*2], texCoords[i*2+1] ) );
		}
		// The batch ends without a submit, so the geometry stays empty until the caller submits.
		batch = true;
		for( int i=0; i < coordIndices.length; i += 3 )
		{
			MeshPolygon poly = new MeshPolygon( this );
			for( int k=0; k < 3; ++k )
			{
				MeshVertexIndices vert = new MeshVertexIndices();
				vert.positionIndex = coordIndices[i+k];
				// The arrays are parallel, so every index equals the position index; -1 makes
				// submit use the face normal or polygon color.
				vert.normalIndex = normals != null ? vert.positionIndex : -1;
				vert.colorIndex = colors != null ? vert.positionIndex : -1;
				vert.texCoordIndex[0] = texCoords != null ? vert.positionIndex : -1;
				poly.addVertex( vert );
			}
			poly.calculateNormal();
			poly.calculateMiddle();
			addPolygon( poly );
		}
		batch = false;
	}

	int addPosition( Vector3f position )
	{
		positions.add( new Vector3f( position ) );
		return positions.size() - 1;
	}

	int addNormal( Vector3f normal )
	{
		normals.add( new Vector3f( normal ) );
		return normals.size() - 1;
	}

	int addColor( float[] rgba )
	{
		colors.add( rgba );
		return colors.size() - 1;
	}

	int addTexCoord( int set, Vector2f texCoord )
	{
		texCoords.get( set ).add( new Vector2f( texCoord ) );
		return texCoords.get( set ).size() - 1;
	}

	/** Unpacks 0xAARRGGBB into r, g, b, a from 0 to 1. */
	static float[] toRGBA( int argb )
	{
		// Example: 0x80FF0000 gives 1, 0, 0 and 128/255 ≈ 0.5. The unsigned shift keeps alpha
		// positive, where >> would sign-extend.
		return new float[]{ (argb >> 16 & 255) / 255f, (argb >> 8 & 255) / 255f, (argb & 255) / 255f, (argb >>> 24) / 255f };
	}

	public void beginBatch()
	{  batch = true;  }

	/** Ends a batch of addPolygon calls and submits once for all of them. */
	public void endBatch()
	{
		batch = false;
		submit();
	}

	public void addPolygon( MeshPolygon polygon )
	{
		polygons.add( polygon );
		// Outside a batch every call flattens all polygons again, so adding n polygons one by one
		// costs work growing with n squared.
		if( !batch )
			submit();
	}

	/**
	 * Rebuilds the geometry: every polygon corner becomes its own vertex and each polygon is split
	 * into a triangle fan around its first corner, so a quad 0,1,2,3 gives 0,1,2 and 0,2,3.
	 * Colors are written only if some corner has one; the others then take their polygon's color.
	 */
	public void submit()
	{
		int vertexCount = 0, indexCount = 0, texSets = 0;
		boolean colored = false;
		for( MeshPolygon poly : polygons )
		{
			vertexCount += poly.vertices.size();
			// A polygon with n corners yields n-2 triangles: 3 corners give 1, and 4 give 2.
			indexCount += ( poly.vertices.size() - 2 ) * 3;
			for( MeshVertexIndices vert : poly.vertices )
				colored |= vert.colorIndex >= 0;
		}
		for( int set=0; set < 8; ++set )
		{
			// texSets is one past the highest non-empty set, so an empty set below it still gets a
			// zero-filled buffer.
			if( !texCoords.get(set).isEmpty() )
				texSets = set + 1;
		}
		coords = new float[ vertexCount * 3 ];
		float[] normalArray = new float[ vertexCount * 3 ];
		float[] colorArray = new float[ vertexCount * 4 ];
		float[][] uv = new float[ texSets ][ vertexCount * 2 ];
		short[] indices = new short[ indexCount ];
		int v = 0, index = 0;
		for( MeshPolygon poly : polygons )
		{
			for( int k=0; k < poly.vertices.size(); ++k, ++v )
			{
				if( k >= 2 )
				{
					// Fan triangle over local corners 0, k-1 and k, where v-k is the polygon's
					// first flattened vertex. Example: a quad starting at v 10 gives 10,11,12 for
					// k=2 and 10,12,13 for k=3.
					indices[index++] = (short)( v - k );
					indices[index++] = (short)( v - 1 );
					indices[index++] = (short)v;
				}
				MeshVertexIndices vert = poly.vertices.get(k);
				Vector3f p = positions.get( vert.positionIndex );
				Vector3f n = vert.normalIndex >= 0 ? normals.get( vert.normalIndex ) : poly.normal;
				coords[v*3] = p.x;  coords[v*3+1] = p.y;  coords[v*3+2] = p.z;
				normalArray[v*3] = n.x;  normalArray[v*3+1] = n.y;  normalArray[v*3+2] = n.z;
				// Uncolored corners take the polygon color, but colorArray reaches the geometry
				// only when some corner is colored.
				System.arraycopy( vert.colorIndex >= 0 ? colors.get( vert.colorIndex ) : toRGBA( poly.color ), 0, colorArray, v*4, 4 );
				for( int set=0; set < texSets; ++set )
				{
					if( vert.texCoordIndex[set] >= 0 )
					{
						Vector2f t = texCoords.get(set).get( vert.texCoordIndex[set] );
						uv[set][v*2] = t.x;
						uv[set][v*2+1] = t.y;
					}
				}
			}
		}
		geometry.vertexBuffer.allocateBuffer( coords, false );
		geometry.normalBuffer.allocateBuffer( normalArray, false );
		// colorBuffer is left untouched when no corner has a color.
		if( colored )
			geometry.colorBuffer.allocateBuffer( colorArray, false );
		geometry.indicesBuffer.allocateBuffer( indices );
		// Each submit creates new texture buffers; with no texture data the array is null, not
		// empty.
		geometry.textureCoordArray = texSets == 0 ? null : new DataBuffer[ texSets ];
		for( int set=0; set < texSets; ++set )
		{
			geometry.textureCoordArray[set] = new DataBuffer();
			geometry.textureCoordArray[set].allocateBuffer( uv[set], false );
		}
	}
}
