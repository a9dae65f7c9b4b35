package com.fentaria.scene.geometry;

import com.fentaria.scene.Matrix;
import com.fentaria.utils.curve.CatmullRomCurve;
import com.fentaria.vecmath.Vector2f;
import com.fentaria.vecmath.Vector3f;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class EdgeUtils
{

	/**
	 * Create smooth, evenly spaced point in a linear path via Catmull Rom Spline
	 * 
	 * Provide the number of evenly spaced points to create for the new path.
	 * Number should be greater than the original path list, or it really won't do much to help.
	 * 
	 * @param originalPath original list of abitrary points 
	 * @param numberOfPointsAlongTheCurve number of evenly spaced points to create for new path
	 */
	public static void smoothPathCurve( List<Vector3f> originalPath, int numberOfPointsAlongTheCurve )
	{
		// make an array from the path list
		Vector3f[] vList = new Vector3f[ originalPath.size() ];
		// The loop keeps the list's references in vList, so clearing the list below does not lose
		// the points the curve is built from.
		for( int i=0; i < originalPath.size(); ++i )
		{  vList[i] = originalPath.get(i);  }
		
		// create smooth path curve
		CatmullRomCurve curve = new CatmullRomCurve(vList);
		
		originalPath.clear();  // toss out old data
		
		// put the points from the smoothed curve into the originalPath List
		for( int i=0; i < numberOfPointsAlongTheCurve; ++i )
		{
			// u runs over [0,1] and ends at 1; for 4 points u is 0, 1/3, 2/3 and 1.
			float u = (float)i / (float)Math.max( 1, numberOfPointsAlongTheCurve - 1 );
			originalPath.add( curve.getPoint(u) );
		}
	}
	
	/**
	 * extrudeAlongPath
	 * extrude the supplied poly-line along the supplied path,
	 * creating a smooth mesh. 
	 */
	public static PolygonMesh extrudeAlongPath( EdgeSet crossSection, List<Vector3f> path )
	{
		return extrudeAlongPath(crossSection,path,null,null,new Vector3f(0,1,0));
	}
	
	/**
	 * extrudeAlongPath
	 * extrude the supplied poly-line along the supplied path,
	 * scaling the cross-section each segment.
	 * creating a smooth mesh. 
	 */
	public static PolygonMesh extrudeAlongPath( EdgeSet crossSection, List<Vector3f> path, List<Vector3f> scale )
	{
		return extrudeAlongPath(crossSection,path,scale,null,new Vector3f(0,1,0));
	}	
	
	/**
	 * extrudeAlongPath
	 * extrude the supplied poly-line along the supplied path, 
	 * scaling the cross-section each segment.  The cross-section
	 * is oriented at each path point using the supplied world up
	 * vector and the direction of the path.
	 * 
	 * @param crossSection
	 * @param path
	 * @param scale (can be null)
	 * @param mesh mesh to fill, a new one is created if null
	 * @param worldUp 
	 * @return the filled mesh, or null on invalid arguments
	 */
	public static PolygonMesh extrudeAlongPath( EdgeSet crossSection, List<Vector3f> path, List<Vector3f> scale, PolygonMesh mesh, Vector3f worldUp )
	{
		// At least two path points and two outline vertices are needed to make one segment;
		// otherwise this logs and returns null without touching the mesh.
		if( path.size() < 2 || crossSection.getVertextArrayLength() < 2 )
		{
			Logger.getLogger(EdgeUtils.class.getName()).log(
				Level.SEVERE, "Invalid arguments, cross section vertex array length: {0}, path length: {1}", 
					new Object[]{crossSection.getVertextArrayLength(),path.size()} );
			return null;
		}
		
		if( scale != null )
		{
			// Scale is read with path indices, so it needs one entry per path point.
			if( scale != null && scale.size() != path.size() )
			{
				Logger.getLogger(EdgeUtils.class.getName()).log(
					Level.SEVERE, "Invalid arguments, scale collection size: {0}, path collection size: {1}", 
						new Object[]{scale.size(),path.size()} );
				return null;
			}
		}

		// This writes U coordinates and totalLength into crossSection itself, so every copy taken
		// below carries them.
		generateUs(crossSection);
		
		// pathLength[i] is the distance along the path up to point i; for points (0,0,0), (3,4,0)
		// and (3,4,12) it holds 0, 5 and 17.
		float[] pathLength = new float[path.size()];

		pathLength[0] = 0;
		float pathTotalLength = 0;
		Vector3f prev = null;
		for (int i=0;i<path.size();i++)
		{
			if (prev==null)
			{	
				prev = path.get(i);
			}
			else
			{	
				pathTotalLength += prev.distance(path.get(i));
				pathLength[i] = pathTotalLength;
				prev = path.get(i);
			}
		}
		
		float vFinder = pathTotalLength/crossSection.totalLength;
		vFinder = 5;
		
		if ( mesh == null) mesh = new PolygonMesh("extrudedAlongPath");
		mesh.beginBatch();
		
		List<EdgeSet[]> shapes = new ArrayList<EdgeSet[]>(path.size());
		
		float vs =0;

		// A two point path is a single segment with both caps. Longer paths put the bottom cap on
		// the first segment and the top cap on the last.
		if (path.size()==2)
		{
			EdgeSet one = new EdgeSet(crossSection);
			Vector3f z = new Vector3f(path.get(1));
			z.sub(path.get(0));
			z.normalize();
			Vector3f x = new Vector3f();
			// worldUp must not be parallel to the segment, or this cross product is zero.
			x.cross(worldUp,z);
			x.normalize();
			Matrix transformation = new Matrix(path.get(0));
			transformation.setLocalX(x);
			transformation.setLocalY(worldUp);
			transformation.setLocalZ(z);		
			one.transform(transformation);
			one.setVs(0);

			EdgeSet two = new EdgeSet(crossSection);
			x = new Vector3f();
			x.cross(worldUp,z);
			x.normalize();
			transformation = new Matrix(path.get(1));
			transformation.setLocalX(x);
			transformation.setLocalY(worldUp);
			transformation.setLocalZ(z);		
			two.transform(transformation);
// V grows with distance along the path; with vFinder 5, a distance of 17 gives V 3.4.
vs = pathLength[1]/vFinder;
			two.setVs(vs);
			
			if (scale!=null)
			{
				one.scale(scale.get(0));
				two.scale(scale.get(1));
			}
			shapes.add(extrude(one,two,true,true));
		}
		else
		{
			EdgeSet one = new EdgeSet(crossSection);
			Vector3f z = new Vector3f(path.get(1));
			z.sub(path.get(0));
			z.normalize();
			Vector3f x = new Vector3f();
			x.cross(worldUp,z);
			x.normalize();
			Matrix transformation = new Matrix(path.get(0));
			transformation.setLocalX(x);
			transformation.setLocalY(worldUp);
			transformation.setLocalZ(z);		
			one.transform(transformation);		
			one.setVs(vs);
			
			EdgeSet two = new EdgeSet(crossSection);
			z.add(path.get(2));
			z.sub(path.get(1));
			z.normalize();
			x = new Vector3f();
			x.cross(worldUp,z);
			x.normalize();
			transformation = new Matrix(path.get(1));
			transformation.setLocalX(x);
			transformation.setLocalY(worldUp);
			transformation.setLocalZ(z);		
			two.transform(transformation);
vs = pathLength[1]/vFinder;
			two.setVs(vs);
			
			if (scale!=null)
			{
				one.scale(scale.get(0));
				two.scale(scale.get(1));
			}
			shapes.add(extrude(one,two,true,false));

			


			// Runs for i = 1 to size-3 and adds nothing for a three point path. Each ring reuses
			// the previous ring's transformation and V, so neighbouring segments share the same
			// end loop.
			for(int i=1;i<path.size()-2;i++)
			{
				one = new EdgeSet(crossSection);
				one.transform(transformation);
				one.setVs(vs);
				
				two = new EdgeSet(crossSection);

				z.add(path.get(i+2));
				z.sub(path.get(i+1));
				z.normalize();
				x = new Vector3f();
				x.cross(worldUp,z);
				x.normalize();
				transformation = new Matrix(path.get(i+1));
				transformation.setLocalX(x);
				transformation.setLocalY(worldUp);
				transformation.setLocalZ(z);		
				two.transform(transformation);
vs = pathLength[i+1]/vFinder;
				two.setVs(vs);
				
				if (scale!=null)
				{
					one.scale(scale.get(i));
					two.scale(scale.get(i+1));
				}
				shapes.add(extrude(one,two,false,false));
			}
			
			one = new EdgeSet(crossSection);
			one.transform(transformation);
			one.setVs(vs);
			
			two = new EdgeSet(crossSection);
			
			// The last ring faces along the final segment.
			z = new Vector3f(path.get(path.size()-1));
			z.sub(path.get(path.size()-2));
			z.normalize();
			x = new Vector3f();
			x.cross(worldUp,z);
			x.normalize();
			transformation = new Matrix(path.get(path.size()-1));
			transformation.setLocalX(x);
			transformation.setLocalY(worldUp);
			transformation.setLocalZ(z);		
			two.transform(transformation);
vs = pathLength[path.size()-1]/vFinder;
			two.setVs(vs);
			
			if (scale!=null)
			{
				// Because scale has the same size as path, these are the entries for the last two
				// path points.
				one.scale(scale.get(scale.size()-2));
				two.scale(scale.get(scale.size()-1));
			}
			shapes.add(extrude(one,two,false,true));
			
		}

		
		// Mesh polygons are added only here, after all rings are built, between beginBatch and
		// endBatch.
		for (int i=0;i<shapes.size();i++)
		{
			EdgeSet[] polys = shapes.get(i);
			for (int j=0;j<polys.length;j++)
			{	
				polys[j].populateMesh(mesh);
			}	
		}
		
		mesh.endBatch();
		return mesh;
	}

	/**
	 * extrude
	 * extrude between two equal sized loops of vertices
	 * @param bottomPolygon
	 * @param topPolygon
	 * @param bottomCap
	 * @param topCap
	 * @return the side polygons plus the requested caps, or null if the loops differ in size
	 */
	public static EdgeSet[] extrude( EdgeSet bottomPolygon, EdgeSet topPolygon, boolean bottomCap, boolean topCap )
	{
		
		// you must supply polygons with an equal number of vertices and edges 
		if( !bottomPolygon.sameNumberOfVertsAndEdges(topPolygon) )
			return null;  
						
		// Caps come first in the result: bottom at 0, top at 0 or 1, then one quad per edge. With
		// 4 edges and both caps the array has 6 slots and the quads are at 2 to 5.
		int caps = 0;
		if(bottomCap) caps++;
		if(topCap) caps++;
		
		bottomPolygon.computeNormal();
		bottomPolygon.setVertexNormals();
		
		// extrude each edge of the original polygon 
		EdgeSet[] polyList = new EdgeSet[ bottomPolygon.edge.length+ caps ];
		if(bottomCap)
			polyList[0] = bottomPolygon;
		if(topCap)
		{
			if(bottomCap)
				polyList[1] = topPolygon;
			else
				polyList[0] = topPolygon;
				
		}
		// The side quads are built before the bottom is flipped, so they follow its original
		// winding.
		for( int i=0; i< bottomPolygon.edge.length; ++i )
			polyList[i+caps] = extrude( bottomPolygon.edge[i], topPolygon.edge[i] );
		
		if(bottomCap)
		{
			// The bottom cap is flipped so it faces opposite to the extrusion direction.
			bottomPolygon.flipWindingOrder();
			bottomPolygon.normal.negate();
			bottomPolygon.setVertexNormals();
		}
		
		return polyList;
	}
	
	/**
	 * extrude
	 * extrude along the polygon normal by the given length
	 * 
	 * @param polygon
	 * @param length
	 * @param bottomCap
	 * @param topCap
	 * @return the side polygons plus the requested caps
	 */
	public static EdgeSet[] extrude( EdgeSet polygon, float length, boolean bottomCap, boolean topCap )
	{
		int caps = 0;
		if(bottomCap)
			caps++;
		if(topCap)
			caps++;
		polygon.computeNormal();
		polygon.setVertexNormals();
		Vector3f translation = new Vector3f(polygon.normal);
		translation.scale(length);
		
		// extrude each edge of the original polygon 
		EdgeSet[] polyList = new EdgeSet[ polygon.edge.length+ caps ];
		if(bottomCap)
			polyList[0] = polygon;
		
		if(topCap)
		{
			// The top cap is a moved copy, so the input polygon stays where it is.
			EdgeSet polygonTop = new EdgeSet(polygon);
			polygonTop.translate(translation);
			if(bottomCap)
				polyList[1] = polygonTop;
			else
				polyList[0] = polygonTop;
		}	
		
		for( int i=0; i< polygon.edge.length; ++i )
			polyList[i+caps] = extrude( polygon.edge[i], translation );
			
		if(bottomCap)
		{
			polygon.flipWindingOrder();
			polygon.normal.negate();
			polygon.setVertexNormals();
		}
			
		return polyList;
	}
	
	/**
	 * extrude
	 * build a quad from an edge and the same edge moved by the translation
	 */
	public static EdgeSet extrude( Edge edge, Vector3f translation )
	{
		EdgeSet poly = new EdgeSet(4);
		GeometryVertex[] vert = new GeometryVertex[4];
		Vector2f axisU = new Vector2f();
		// axisU is the edge's UV direction turned a quarter turn, (du,dv) becoming (-dv,du). An
		// edge from UV (0,0) to (0.5,0) gives (0,1), scaled to the extrusion length.
		axisU.y = edge.vertexArray[edge.vert1].getTexCoord(0).x - edge.vertexArray[edge.vert0].getTexCoord(0).x;
		axisU.x = -(edge.vertexArray[edge.vert1].getTexCoord(0).y - edge.vertexArray[edge.vert0].getTexCoord(0).y );
		axisU.normalize();
		axisU.scale( translation.length() );
		
		// The vertices are copies, so moving the far pair leaves the edge's own vertices
		// unchanged.
		vert[0] = new GeometryVertex( edge.vertexArray[edge.vert0] );
		vert[1] = new GeometryVertex( edge.vertexArray[edge.vert1] );
		vert[2] = new GeometryVertex( edge.vertexArray[edge.vert1] );
		vert[2].getPosition().add( translation );
		vert[2].getTexCoord(0).add( axisU );
		vert[3] = new GeometryVertex( edge.vertexArray[edge.vert0] );
		vert[3].getPosition().add( translation );
		vert[3].getTexCoord(0).add( axisU );
		
		poly.edge[0] = new Edge(0,1,vert);
		poly.edge[1] = new Edge(1,2,vert);
		poly.edge[2] = new Edge(2,3,vert);
		poly.edge[3] = new Edge(3,0,vert);
		poly.vertexIndices = new int[]{0,1,2,3}; 
		
		poly.computeNormal();
		
		for( int i=0; i < vert.length; ++i )
			 vert[i].getNormal().set(poly.normal);
		
		poly.vertexArray = vert;
		 
		return poly;
	}
	
	/**
	 * extrude
	 * build a quad between two edges
	 */
	public static EdgeSet extrude( Edge first, Edge secound )
	{
		EdgeSet poly = new EdgeSet(4);
		GeometryVertex[] vert = new GeometryVertex[4];
		
		vert[0] = new GeometryVertex( first.vertexArray[first.vert0] );
		vert[1] = new GeometryVertex( first.vertexArray[first.vert1] );
		// The second edge is taken in reverse so 0,1,2,3 goes around the quad and does not cross
		// itself.
		vert[2] = new GeometryVertex( secound.vertexArray[secound.vert1] );
		vert[3] = new GeometryVertex( secound.vertexArray[secound.vert0] );
		
		poly.edge[0] = new Edge(0,1,vert);
		poly.edge[1] = new Edge(1,2,vert);
		poly.edge[2] = new Edge(2,3,vert);
		poly.edge[3] = new Edge(3,0,vert);
		poly.vertexIndices = new int[]{0,1,2,3};
		
		poly.computeNormal();
		
		for( int i=0; i < vert.length; ++i )
			 vert[i].getNormal().set(poly.normal);
			 
		poly.vertexArray = vert;
		
		return poly;
	}
	
	/**
	 * generateUs
	 * set each vertex U coordinate to its relative distance along the outline
	 */
	public static EdgeSet generateUs( EdgeSet poly )
	{
		// vertexArray is indexed in the same order as vertexIndices. totalLength runs from the
		// first vertex to the last without the closing edge; for a unit square it is 3, and the U
		// values are 0, 1/3, 2/3 and 1. V is set to 0.
		final float[] u = new float[ poly.vertexIndices.length ];
		u[0]=0;
		final float totalLength = calculateLength(poly,poly.vertexIndices.length-1);
		poly.totalLength = totalLength;
		for (int i=1;i<poly.vertexIndices.length-1;i++)
			u[i] = calculateLength(poly,i)/totalLength;
		u[poly.vertexIndices.length-1] = 1;

		for (int i=0;i<poly.vertexIndices.length;i++)
		{
			poly.vertexArray[i].getTexCoord(0).x = u[i];
			poly.vertexArray[i].getTexCoord(0).y = 0;
		}

		return poly;
	}
	
	/**
	 * calculateLength
	 * sum of the edge lengths up to the given vertex index
	 */
	private static float calculateLength( EdgeSet poly, int index )
	{
		float sumLength = 0;
		for(int i=0;i<index;i++)
			if (i==poly.vertexIndices.length-1)
				sumLength+=poly.vertexArray[i].getPosition().distance(poly.vertexArray[0].getPosition());
			else
				sumLength+=poly.vertexArray[i].getPosition().distance(poly.vertexArray[i+1].getPosition());
		return sumLength;
	}

}
