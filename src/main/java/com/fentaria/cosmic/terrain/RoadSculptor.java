/*
 * Carves a road and a river into a terrain height field, then builds 3D ribbon meshes along both
 * and stamps their look into the terrain image. sculpt erodes the field, draws slope-limited flats
 * along the single path given to setPoints, and splits that path at a high point past its middle:
 * the road is everything before the split and the river everything after it. It then replaces
 * pathPoints with those two arrays, each resampled along a Catmull-Rom curve. build and paint read
 * that two-row pathPoints, treating row 0 as road and row 1 as river, so sculpt must run before
 * either. The river flag and the width, offset and radius values are shared fields that setRiver
 * switches between passes, and drawStamp also reads them.
 */
package com.fentaria.cosmic.terrain;

import com.fentaria.cosmic.TextureManager;
import com.fentaria.geometry.ShapeFactory;
import com.fentaria.geometry.Vector3fMesh;
import com.fentaria.jist3d.render.RenderSet;
import com.fentaria.jist3d.render.Shape;
import com.fentaria.jist3d.render.Texture;
import com.fentaria.scene.Transform;
import com.fentaria.scene.geometry.ShapeNode;
import com.fentaria.tools.TextureLoader;
import com.fentaria.utils.curve.CatmullRomCurve;
import com.fentaria.vecmath.Vector2f;
import com.fentaria.vecmath.Vector3f;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RoadSculptor implements TerrainFactory.Sculptor 
	{
	
	// ---------------------------------------------------------------------------------------------------------------------
	public static String roadTexture = "environment/FloorStone.png";
	/**
	 * Texture paths for the two meshes; both are static and mutable, so changing them affects
	 * every instance's next build.
	 */
	public static String riverTexture = "environment/water2.jpg";
	
	
	// ---------------------------------------------------------------------------------------------------------------------
	public static final boolean debug = false;
	
	
	// ---------------------------------------------------------------------------------------------------------------------
	Vector2f[][] pathPoints = new Vector2f[1][];
	Vector2f[][] pathPointsBiNormals = new Vector2f[1][];
	/**
	 * Stamp images made by makePathTextures in paint: slot 0 is the 11 px road stamp, slot 1 is
	 * the 22 px river stamp.
	 */
	ByteImage[] pathTextures = new ByteImage[1];
	/**
	 * World-space XZ copy of every path point, one row per path, produced by build.
	 */
	public Vector2f[][] pathPointsTransformed;
	
	/**
	 * One ShapeNode per path after build: index 0 is the road strip, index 1 is the river strip.
	 */
	public ShapeNode[] path = null;
	
	float startHeight = Float.POSITIVE_INFINITY;
	/**
	 * These four defaults never survive to use, because sculpt, build and makePathTextures each
	 * call setRiver before reading them.
	 */
	float slopeMax = 0.1f;
	float sculptWidth = 1.5f;
	float roadYOffset = 0.5f;
	float roadRadius = 3f;
	/**
	 * When true, drawStampPath zeroes random pixels of each rotated stamp so the painted path
	 * looks broken up.
	 */
	boolean alphaNoise = true;
	HeightField sculptField = null;
	
	/**
	 * Chooses river parameters and colours; read by build, paint and drawStamp, so its value at
	 * call time matters.
	 */
	boolean river = false;
	
	
	// ---------------------------------------------------------------------------------------------------------------------
	public void setPoints (Vector2f[] _pathPoints)
		{
		// Stores the caller's array without copying, so sculpt later shifts the caller's Vector2f
		// objects in place.
		pathPoints[0] = _pathPoints;
		}
	
	// ---------------------------------------------------------------------------------------------------------------------
	public void setRiver (boolean state)
		{
		// River settings give a wider strip and a higher lift: a radius of 7 against 3, and a y
		// offset of 4 against 0.6.
		river = state;
		if (river)
			{
			slopeMax = 0.1f;
			sculptWidth = 2;
			roadYOffset = 4f;
			roadRadius = 7f;
			}
		else
			{	
			slopeMax = 0.025f;
			sculptWidth = 0.5f;
			roadYOffset = 0.6f;
			roadRadius = 3f;
			}
		}
	
	@Override
	// ---------------------------------------------------------------------------------------------------------------------
	public void sculpt (HeightField heightField)
		{
		setRiver (false);

		new TerrainFactoryDebug ();

		// Sentinel fill for the scratch fields; it is passed to blur, shiftRight and merge
		// together with those fields.
		float mask = -100000;
		FlowField flowField = new FlowField (heightField);
			{
			// erode something
			int numIterations = 5;
			// Five rain passes of erosion are applied to the real height field before the field is
			// normalized and any path is cut.
			for (int i = 0; i < numIterations; i++)
				{
				flowField.makeItRain (TerrainFactory.erodeVoume, TerrainFactory.waterLine);
				}
			}
		flowField.normalize();
			
			
		// *****************************************************************************************************
		// *****************************************************************************************************
		// *****************************************************************************************************
		// * sculpt a path in the height field
		// * form the geo in 3D
		// * generate a set of smoothed low res pathPoints for the sculpt
		
		for (int pathIndex = 0; pathIndex < pathPoints.length; pathIndex++) 
			{
			// Each point moves by a fraction of one cell; with width 256, x drops by about 0.00195
			// and y by about 0.00293. Running sculpt twice would shift the points twice.
			for (int i = 0; i < pathPoints[pathIndex].length; i++) 
				{
				//scootch down and left to align cells with chunks
				pathPoints[pathIndex][i].x -= (1f/heightField.width) * 0.5;
				pathPoints[pathIndex][i].y -= (1f/heightField.width) * 0.75;
				}
			}
		
		// *****************************************************************************************************
		// * lay down a reusable set of flats in the height field corresponding to the path points
		{
		sculptField = new HeightField (heightField.width, heightField.height, mask);
		
		int stop = 0;
		float highZ = 0f;
		// The split point is searched only past the middle; with 40 points, startIndex is 20 and
		// only segments 21 to 38 can set stop.
		int startIndex = (int) (pathPoints[0].length *	1f/2f);
		
		// Only the first path gets road flats, and at this point it is the only path.
		for (int pathIndex = 0; pathIndex < 1; pathIndex++) 
			{
			float endHeight = startHeight;
			float thickenss = sculptWidth;
			for (int i = 0; i < pathPoints[pathIndex].length-1; i++) 
				{
				// The x coordinate is sheared by half the y coordinate and moved one cell left,
				// with the same formula for both segment ends.
				float x1 = pathPoints[pathIndex][i].x - pathPoints[pathIndex][i].y*0.5f - 1f/heightField.width;
				float x2 = pathPoints[pathIndex][i+1].x - pathPoints[pathIndex][i+1].y*0.5f - 1f/heightField.width;
				// drawLine returns the height reached at the segment end, which seeds the next
				// segment so the grade stays chained under slopeMax.
				endHeight = sculptField.drawLine (heightField, 
					x1, pathPoints[pathIndex][i].y, x2, pathPoints[pathIndex][i+1].y, endHeight, slopeMax, thickenss, false);
					
				// stop becomes the end point of the latest segment whose height matches or beats
				// the running maximum. It stays 0 if no segment passes startIndex, or if every
				// returned height is below 0.
				if (i > startIndex)
					{
					if (highZ <= endHeight)
						{
						stop = i+1;
						highZ = endHeight;
						}
					}
				}
				
			}
		// The road field is blurred and shifted before merging; the river field below gets the
		// same treatment.
		sculptField.blur (true, mask);
		sculptField.shiftRight (mask);
		
		
		HeightField featuresField = new HeightField (heightField.width, heightField.height, mask);
				
		// From here on, sculpt uses river parameters, and river stays true once sculpt returns.
		setRiver (true);
		
		if (river)
			{
			for (int pathIndex = 0; pathIndex < pathPoints.length; pathIndex++) 
				{
				float endHeight = startHeight;
				float thickenss = sculptWidth;
				// The river line starts at the split index and runs to the last point, and the
				// last drawLine argument differs from the road pass.
				for (int i = stop; i < pathPoints[pathIndex].length-1; i++) 
					{
					float x1 = pathPoints[pathIndex][i].x - pathPoints[pathIndex][i].y*0.5f - 1f/heightField.width;
					float x2 = pathPoints[pathIndex][i+1].x - pathPoints[pathIndex][i+1].y*0.5f - 1f/heightField.width;
					endHeight = featuresField.drawLine (heightField, x1, pathPoints[pathIndex][i].y, x2, pathPoints[pathIndex][i+1].y, endHeight, slopeMax, thickenss, true);
					}
				}
			}
		else
			{
			featuresField = sculptField;
			}
		featuresField.blur (true, mask);
		featuresField.shiftRight (mask);

		
		try
			{
			// The road field merges first and the river field second; an exception is only logged,
			// and sculpt carries on to split the path.
			heightField.merge (sculptField, mask);
			heightField.merge (featuresField, mask);
			}
		catch (Exception ex) 
			{
			Logger.getLogger (TerrainFactory.class.getName()).log (Level.SEVERE, null, ex);
			}

		
		// Points 0 to stop-1 become the road and points stop onward become the river; with 40
		// points and stop 30, that is 30 and 10 points.
		Vector2f[] set1 = new Vector2f[stop];
		Vector2f[] set2 = new Vector2f[pathPoints[0].length-stop];
		
		for (int i = 0; i < set1.length; i++) 
			{
			set1[i] = pathPoints[0][i];
			}
		for (int i = 0; i < set2.length; i++) 
			{
			set2[i] = pathPoints[0][i+stop];
			}			
		
			{
			// From now on, pathPoints holds exactly two rows, which build and paint index as road
			// then river.
			pathPoints = new Vector2f[2][];
			pathPoints[0] = set1;
			pathPoints[1] = set2;
			}
			
			
		// ***** 2nd blur
		boolean smoothInPaths = false;
		boolean keepPathsFlat = true;
		// Disabled; enabling it would blur the whole field and then merge the flats back in so the
		// paths stay level.
		if (smoothInPaths)
			{
			heightField.blur ();
			if (keepPathsFlat)
				{
				try
					{
					heightField.merge (sculptField, mask);
					heightField.merge (featuresField, mask);
					}
				catch (Exception ex) 
					{
					Logger.getLogger (TerrainFactory.class.getName()).log (Level.SEVERE, null, ex);
					}
				}
			}
		}
		
		// ***** limit the pathpointsmoothing
		
		boolean smoothPathPoints = true;
		// Each path is resampled at three times its point count, with t running from 0 to (n-1)/n;
		// for example, 10 points become 30 samples.
		if (smoothPathPoints)
			{
			for (int j = 0; j < pathPoints.length; j++) 
				{
				// z stays 0, so only x and y feed the curve.
				Vector3f[] pathPointsPlanted = new Vector3f[pathPoints[j].length];
				for (int i = 0; i  < pathPoints[j].length; i++) 
					{
					pathPointsPlanted[i] = new Vector3f();
					pathPointsPlanted[i].x = pathPoints[j][i].x;
					pathPointsPlanted[i].y = pathPoints[j][i].y;
					}
				CatmullRomCurve curve = new CatmullRomCurve (pathPointsPlanted);
				Vector3f curvePt = new Vector3f();
				int pointCount = pathPointsPlanted.length*3;
				Vector2f[] pathPoints2 = new Vector2f[pointCount];
				for (int i = 0; i < pointCount; i++) 
					{
					pathPoints2[i] = new Vector2f();
					curve.getPoint (i / ((float)pointCount), curvePt);
					pathPoints2[i].x = curvePt.x;
					pathPoints2[i].y = curvePt.y;
					}
				pathPoints[j] = pathPoints2;
				}
			}
		
		}
	
	// ---------------------------------------------------------------------------------------------------------------------
	@Override
	public void build (Terrain terrain)
		{
		float xSize = terrain.xSize;
		float ySize = terrain.ySize;
		
		
		//* uh, lets go ahead and make some geometry
		setRiver (false);
		
			{			
			
			path = new ShapeNode[pathPoints.length];
			pathPointsTransformed = new Vector2f[pathPoints.length][];
			for (int pathIndex = 0; pathIndex < pathPoints.length; pathIndex++) 
				{
				if (pathIndex > 0) {setRiver (true);}
			
				// Five parallel rows of vertices: outer left, inner left, centre, inner right and
				// outer right.
				ArrayList<Vector3f> allPoints = new ArrayList();
				ArrayList<Vector3f> allPoints2 = new ArrayList();
				ArrayList<Vector3f> allPoints3 = new ArrayList();
				ArrayList<Vector3f> allPoints4 = new ArrayList();
				ArrayList<Vector3f> allPoints5 = new ArrayList();

				Vector3f tmpPt = null;
				Vector2f pos = new Vector2f();
				Vector2f endPt = new Vector2f();
				Vector2f dir = new Vector2f();
				Vector2f delta = new Vector2f();
				Vector2f perp = new Vector2f();
				pathPointsTransformed[pathIndex] = new Vector2f[pathPoints[pathIndex].length];
				for (int count = 0; count < pathPoints[pathIndex].length; count++) 
					{
					pos.set (pathPoints[pathIndex][count]);
					// Maps unit coordinates to world coordinates centred on the origin. For
					// example, with xSize 512, width 256 and pos.x 0.75: 0.25*512 = 128, then
					// *0.998 gives 127.744, then minus 0.56 gives 127.184.
					float x = (pos.x-0.5f) * xSize;
					float z = (pos.y-0.5f) * ySize;
					x *= 0.998f;
					z *= 0.998f;
					x -= xSize / terrain.getHeightField().width * 0.28f;
					z -= ySize / terrain.getHeightField().width * 0.58f;
					pathPointsTransformed[pathIndex][count] = new Vector2f();
					pathPointsTransformed[pathIndex][count].x = x;
					pathPointsTransformed[pathIndex][count].y = z;
					}
				boolean once = true;
				
				// There is one cross-section per point except the last, because each one needs the
				// following point for its direction.
				for (int count = 0; count < pathPointsTransformed[pathIndex].length - 1; count++) 
					{
					pos.set (pathPointsTransformed[pathIndex][count]);
					endPt.set (pathPointsTransformed[pathIndex][count+1]);
					dir.set (endPt);
					dir.sub (pos);
					dir.normalize();
					delta.set (dir);
					float end = endPt.dot (dir);
					float next = pos.dot (dir);
					float size = 3;
					delta.scale (size);
										
					// The first cross-section uses the segment's own normal; later ones use
					// makeBiNormal's bisected normal, so joints don't pinch.
					if (count == 0) 
						{
						perp.x = (delta.y);
						perp.y = -(delta.x);
						perp.normalize();
						}
					else
						{
						makeBiNormal (count, pathPointsTransformed[pathIndex], perp);
						}
					
					// perp is unit length in both branches, so the inner vertices sit roadRadius
					// away from the centre and the outer ones 2*roadRadius away.
					perp.scale (roadRadius);
					float x = pos.x;
					float z = pos.y;
					float xx = x;
					float zz = z;
					
					// Converts the world position back into height-field cell coordinates and
					// samples half a cell back.
					xx = xx / xSize + 0.5f;
					xx *= (float)terrain.getHeightField().width;
					zz = zz / ySize + 0.5f;
					zz *= (float)terrain.getHeightField().height;
					float y;
						{
						if (river)
							y = terrain.getHeightField().get (xx-0.5f, zz-0.5f);	
						else
							y = terrain.getHeightField().get (xx-0.5f, zz-0.5f);
						}
					
					// The terrain height is scaled to world units, lifted by roadYOffset, and
					// floored at the world-space water line.
					y *= terrain.yScale;
					y += roadYOffset;
					if (y < TerrainFactory.waterLine * terrain.yScale)
						{
						y = TerrainFactory.waterLine * terrain.yScale;
						}
					
					// The first cross-section is pulled back 3 units against the path direction so
					// the strip starts a little before the first point.
					if (once)
						{
						x -= delta.x;
						z -= delta.y;
						once = false;
						}
						
					//TWO LEFT
					tmpPt = new Vector3f();
					// The outer edges sit lower than the centre, by 1 for the road and 0.5 for the
					// river, so the strip's edges dip toward the terrain.
					tmpPt.x = x - perp.x - perp.x;
					if (river)
						tmpPt.y = y - 0.5f;
					else
						tmpPt.y = y - 1.0f;
					tmpPt.z = z - perp.y - perp.y;
					allPoints.add (tmpPt);
					
					//ONE LEFT
					tmpPt = new Vector3f();
					tmpPt.x = x - perp.x;
					tmpPt.y = y ;
					tmpPt.z = z - perp.y;
					allPoints2.add (tmpPt);
					
					//CENTER
					tmpPt = new Vector3f();
					tmpPt.x = x;
					tmpPt.y = y;
					tmpPt.z = z;
					allPoints3.add (tmpPt);
										
					//ONE right
					tmpPt = new Vector3f();
					tmpPt.x = x + perp.x;
					tmpPt.y = y;
					tmpPt.z = z + perp.y;
					allPoints4.add (tmpPt);
					
					//TWO right
					tmpPt = new Vector3f();
					tmpPt.x = x + perp.x + perp.x;
					if (river)
						tmpPt.y = y - 0.5f;
					else
						tmpPt.y = y - 1.0f;
					tmpPt.z = z + perp.y + perp.y;
					allPoints5.add (tmpPt);

					pos.add (delta);
					next = pos.dot (dir);
					}

				ArrayList<Vector3f> tempAllPoints = allPoints;

				// Vertices are interleaved row-major, five per cross-section, so coords[5*i+k] is
				// column k of cross-section i; generateMeshIndicesAndNormals2 uses the same 5-wide
				// layout.
				Vector3f[] coords = new Vector3f[5*(tempAllPoints.size())];
				Vector3f tmp = null;
				int index = 0;
				for (int i = 0; i < tempAllPoints.size(); i++) 
					{
					tmp = allPoints.get(i);
					coords[index] = new Vector3f();
					coords[index].set (tmp);
					
					tmp = allPoints2.get(i);
					coords[index+1] = new Vector3f();
					coords[index+1].set (tmp);
					
					tmp = allPoints3.get(i);
					coords[index+2] = new Vector3f();
					coords[index+2].set (tmp);
					
					tmp = allPoints4.get(i);
					coords[index+3] = new Vector3f();
					coords[index+3].set (tmp);
					
					tmp = allPoints5.get(i);
					coords[index+4] = new Vector3f();
					coords[index+4].set (tmp);
					
					index += 5;
					}
				// Colours use four floats per vertex, so colour index i belongs to vertex i/4.
				float[] colors = new float[5*(allPoints.size())*4];
				for (int i = 0; i < colors.length; i+=4)
					{
					Vector3f vert = coords[i/4];	
					// Shade comes from the terrain texture under the vertex, is raised 10%
					// (doubled again for the river), and is clamped at 1.
					float shade = terrain.computeShadeFromTexture (vert.x, vert.z, 1);
					shade *= 1.1f;
					if (river) shade *= 2;
					if (shade > 1) shade = 1;
					
					// River vertices get alpha 0.7 and road vertices are opaque.
					if (river)
						{
						if (Math.random() > 0.90)
							{
							colors[i] = 1;
							colors[i+1] = 1;
							colors[i+2] = 1;
							colors[i+3] = 0.7f;
							}
						else
							{
							colors[i] = 1;
							colors[i+1] = 1;
							colors[i+2] = 1;
							colors[i+3] = 0.7f;
							}
						}
					else						
						{
						colors[i] = 1;
						colors[i+1] = 1;
						colors[i+2] = 1;
						colors[i+3] = 1f;
						}
					
					//peg alpha that are bellow the waterline
					if (coords[i/4].y <= TerrainFactory.waterLine * terrain.yScale)
						{
						// Below the water line, about three quarters of vertices become fully
						// transparent at random.
						if (Math.random() > 0.25)
							{
							colors[i] = 1;
							colors[i+1] = 1;
							colors[i+2] = 1;
							colors[i+3] = 0f;
							}
						if (i%5 == 1 || (i-4)%5 == 1)
							{
							colors[i] = 1f;
							colors[i+1] = 1f;
							colors[i+2] = 1f;
							colors[i+3] = 0f;
							}
						}
					
					// apply shading
					colors[i] *= shade;
					colors[i+1] *= shade;
					colors[i+2] *= shade;
					}
				
				Vector3fMesh vMesh = new Vector3fMesh();
				vMesh.coords = coords;
				vMesh.generateMeshIndicesAndNormals2 (5, allPoints.size());
				
				ShapeNode sNode = new ShapeNode ("Path");
				Shape shape = ShapeFactory.makeShape ("Path", vMesh);
				sNode.setShape (shape);				
				// Transparency comes from vertex alpha, with lighting off and no depth writes, so
				// the strip doesn't hide what is drawn after it.
				shape.appearance.hasAlpha = true;
				shape.appearance.material.lightingEnable = false;
				shape.geometry.colorBuffer.allocateBuffer (colors, false);
				shape.appearance.alphaTestValue = 0f;
				shape.appearance.depthBufferWriteEnable = false;
				
				final float[] waterUV1;
				if (river)
					{
					// The last argument is the row count divided by 4 for the river and by 2 for
					// the road, using integer division.
					waterUV1 = vMesh.generateUVs (5, allPoints.size(), 1f, allPoints.size()/4);
					}
				else
					{
					waterUV1 = vMesh.generateUVs (5, allPoints.size(), 1f, allPoints.size()/2);
					}
				
				//apply texture
				if (river)
					{
					// 3553 = GL_TEXTURE_2D
					Texture texture = TextureManager.getTexture (TextureLoader.writeTexture (new Texture (3553, riverTexture, false)));
					ShapeFactory.texturizeShape (shape, waterUV1, texture);
					
					sNode.generateShapeBounds (vMesh.toFloatArrayCoords());
					sNode.setTransformMatrix (new Transform());
					// scroll the river texture a little on every draw
					sNode.setPreDrawDelegate (new ShapeNode.ShapeNodePreDrawDelegate()
						{
						@Override
						public void preDraw (RenderSet renderSet) 
							{
							// Each draw subtracts 0.01 from every second UV entry and writes the
							// whole array back; after 100 draws it has moved by a full 1.0.
							for (int i = 1; i < waterUV1.length; i+=2) 
								{
								waterUV1[i] -= 0.01f;
								}
							// Rewinding first makes put overwrite the buffer from its start rather
							// than from where the last write stopped.
							sNode.getShape().getGeometry().textureCoordArray[0].getBuffer().rewind ();
							((FloatBuffer)sNode.getShape().getGeometry().textureCoordArray[0].getBuffer()).put (waterUV1);
							}
						});
					}
				else
					{
					// 3553 = GL_TEXTURE_2D
					Texture texture = TextureManager.getTexture (TextureLoader.writeTexture (new Texture (3553, roadTexture, false)));
					ShapeFactory.texturizeShape (shape, waterUV1, texture);
					
					sNode.generateShapeBounds (vMesh.toFloatArrayCoords());
					sNode.setTransformMatrix (new Transform());
					}				
				path[pathIndex] = sNode;
				}
			
			}
		
		}

	/**
	 * Scratch vectors reused by makeBiNormal to avoid allocating on every call; nothing else reads
	 * them.
	 */
	Vector2f vec1 = new Vector2f();
	Vector2f vec2 = new Vector2f();
	/**
	 * Requires 1 <= index <= points.length-2. It adds the unit incoming and outgoing directions
	 * and turns the result like the first cross-section. For example, (0,0),(1,0),(1,1) gives a
	 * sum of (1,1)/√2 and a binormal of (0.707,-0.707).
	 */
	public void makeBiNormal (int index, Vector2f[] points, Vector2f binormal)
		{
		Vector2f p0 = points[index-1];
		Vector2f p1 = points[index];
		Vector2f p2 = points[index+1];
		
		vec1.sub (p1, p0);
		vec1.normalize();
		vec2.sub (p2, p1);
		vec2.normalize();
		vec1.add (vec2);
		vec1.normalize();
		
		binormal.x = vec1.y;
		binormal.y = -vec1.x;
		}
	
	// --------------------------------------------------------------------
	@Override
	public void paint (Terrain terrain)
		{
		ByteImage imageBytes = terrain.getByteImage();
		
		// Stamps are painted onto a blank RGB image the same size as the terrain image, then
		// composited onto it.
		ByteImage dst = new ByteImage (imageBytes.width, imageBytes.height, 3);
		float pixelWidth = imageBytes.width;
		
		{
		// makePathTextures leaves river true, so the road flag must be restored before path 0 is
		// painted.
		pathTextures = makePathTextures ();
		setRiver (false);
		for (int pathIndex = 0; pathIndex < pathPoints.length; pathIndex++) 
			{
			if (pathIndex == 1) {setRiver (true);}
			
			// Unit points are scaled to pixels and shifted by a quarter and a half cell.
			Vector2f[] pathPointPixel = new Vector2f[pathPoints[pathIndex].length];
			for (int i = 0; i < pathPoints[pathIndex].length; i++) 
				{
				pathPointPixel[i] = new Vector2f();
				pathPointPixel[i].set (pathPoints[pathIndex][i]);
				pathPointPixel[i].scale (pixelWidth);
				pathPointPixel[i].x -= (pixelWidth / terrain.getHeightField().width) * 0.25f;
				pathPointPixel[i].y -= (pixelWidth / terrain.getHeightField().width) * 0.5f;
				}
						
			for (int i = 0; i < pathPointPixel.length-1; i++) 
				{
				if (river)
					{
					// River segments are stamped only where the lifted terrain height under the
					// unshifted point lies above the water line.
					float y = terrain.getHeightField().get (
						pathPoints[pathIndex][i].x*terrain.rowLength, 
						pathPoints[pathIndex][i].y*terrain.rowLength);
					y *= terrain.yScale;
					y += roadYOffset;
					if (y > TerrainFactory.waterLine*terrain.yScale)
						{
						drawStampPath (pathTextures[1], dst, pathPointPixel[i], pathPointPixel[i+1], alphaNoise);
						}
					}
				else
					{
					drawStampPath (pathTextures[0], dst, pathPointPixel[i], pathPointPixel[i+1], alphaNoise);
					}
				}
			}
		
		if (true)
			{
			// Always runs, writing the painted overlay out as a debug image.
			TerrainFactoryDebug.makeBufferedImage (dst, "islandTextureDst.png");
			}
		
		// Centres dst on the terrain image; because the sizes match, both offsets are 0.
		imageBytes.drawImage (dst, 
			(int)Math.round ((imageBytes.width - dst.width) / 2.0), 
			(int)Math.round ((imageBytes.height - dst.height) / 2.0), true);
		}

		}
	
	// --------------------------------------------------------------------
	public ByteImage[] makePathTextures ()
		{
		// A horizontal line across the middle of the stamp, in unit coordinates, from left edge to
		// right edge.
		float[][] pointsPath =
				{
					{0f, 0.5f},
					{1f, 0.5f},
				};
		setRiver (false);
		ByteImage[] images = new ByteImage[2];
			
				{
				float size = 11;
				images[0] = new ByteImage ((int)size, (int)size, 3);
				drawStamp (images[0], pointsPath[0], pointsPath[1]);
				}
		// Switches to river colours for the second stamp and leaves the flag set afterward.
		setRiver (true);
			{
				{
				float size = 22;
				images[1] = new ByteImage ((int)size, (int)size, 3);
				drawStamp (images[1], pointsPath[0], pointsPath[1]);
				}
			}
		return images;
		}
	
	/**
	 * Walks from pos toward endPt, placing a copy of the stamp rotated along the segment every
	 * half stamp. pos is advanced in place, so the caller's point is moved.
	 */
	static void drawStampPath (ByteImage stamp, ByteImage dst, Vector2f pos, Vector2f endPt, boolean alphaNoise)
		{
		// The step is based on the smaller side minus one; an 11 px stamp gives size 10 and a step
		// of 5 px.
		float size = stamp.width < stamp.height ? stamp.width : stamp.height;
		size -= 1;
		
		Vector2f dir = new Vector2f();
		Vector2f perp = new Vector2f();
		
		dir.set (endPt);
		dir.sub (pos);
		dir.normalize();
		perp.x = (dir.y);
		perp.y = -(dir.x);
		Vector2f posOffset = new Vector2f();
		posOffset.x = -(stamp.width *0.5f);
		posOffset.y = -(stamp.width *0.5f);
		float x = 0;
		float y = -1;
		float angle = (float)Math.atan2 (y, x);
		ByteImage copyStamp = stamp.makeRot (angle);
		posOffset.set (x, y);
		posOffset.scale (-copyStamp.width*0.5f);
		perp.x = (y);
		perp.y = -(x);
		posOffset.add (perp);
		// These final values centre the rotated stamp on each position; the width is used for both
		// axes.
		posOffset.x = -(copyStamp.width *0.5f);
		posOffset.y = -(copyStamp.width *0.5f);
		// The stamp is rotated to the segment direction given by atan2.
		ByteImage rotStamp = stamp.makeRot ((float)Math.atan2 (dir.y, dir.x));
		if (alphaNoise)
			{
			for (int i = 0; i < rotStamp.width*2; i++) 
				{
				int xx = (int)(Math.random () * rotStamp.width);
				int yy = (int)(Math.random () * rotStamp.width);
				rotStamp.setPixel (xx,  yy, (byte)0, (byte)0, (byte)0);
				}
			}
		
		Vector2f delta = new Vector2f (dir);
		delta.normalize();
		delta.scale (size);
		
		Vector2f nextPos = new Vector2f();
		nextPos.set (pos);
		delta.normalize();
		delta.scale (size * 0.5f);
		nextPos.add (delta);
		// The first test uses pos's projection from before it moved, so at least the first stamp
		// is drawn whenever pos starts before endPt along dir.
		float end = endPt.dot (dir);
		float next = pos.dot (dir);
		pos.add (delta);
		
		delta.normalize();
		delta.scale (size * 0.5f);
		// Stamps keep being placed until pos's projection on dir reaches endPt's.
		while (next < end)
			{
			dst.drawImage (rotStamp, Math.round (pos.x + posOffset.x), Math.round (pos.y + posOffset.y), false);
			pos.add (delta);
			next = pos.dot (dir);
			}
		}
		
	
	/**
	 * Fills the stamp with horizontal lines: the two top and two bottom rows use the edge colour
	 * and the rows between use the main colour.
	 */
	void drawStamp (ByteImage image, float[]start, float[] end)
		{
		float width = image.width;
		float height = image.height;
		Vector2f del = new Vector2f();
		del.x = end[0] - start[0];
		del.y = end[1] - start[1];
		
		// Rotating the direction a quarter turn gives the per-line offset; for the (1,0) stamp
		// path this becomes (0,1), one pixel down per step.
		float tmp = del.x;
		del.x = -del.y;
		del.y = tmp;
		
		
		byte[] colorEdge;
		byte[] colorMain;
		if (river)
			{
			colorEdge = new byte[] {-106, -126, -126};
			colorMain = new byte[] {-106, -56, -6};
			}
		else
			{
			colorMain = new byte[] {-26, -26, -86};
			colorEdge = new byte[] {-71,-71, 90};
			}
		
		Vector2f delTmp = new Vector2f();
		// For size 11, thickness is 5 and i runs from -5 to 4, giving rows 1 to 10: rows 1, 2, 9
		// and 10 are edge and rows 3 to 8 are main. For size 22, the rows run from 0 to 21.
		int thickness = image.width / 2;
		for (int i = -thickness; i < thickness; i++) 
			{
			delTmp.set (del);
			delTmp.scale (i);
			if (i == -thickness || i == -(thickness-1) )
				{
				image.drawLine (
					(int)(start[0] * width + delTmp.x+ 0.5f), 
					(int)(start[1] * height + delTmp.y + 0.5f), 
					(int)(end[0] * width + delTmp.x + 0.5f), 
					(int)(end[1] * height + delTmp.y + 0.5f), 
					colorEdge);
				}
			else if ((i == (thickness-1) || i == (thickness-2) ))
				{
				image.drawLine (
					(int)(start[0] * width + delTmp.x+ 0.5f), 
					(int)(start[1] * height + delTmp.y + 0.5f), 
					(int)(end[0] * width + delTmp.x + 0.5f), 
					(int)(end[1] * height + delTmp.y + 0.5f), 
					colorEdge);
				}
			else
				{
				
				image.drawLine (
					(int)(start[0] * width + delTmp.x + 0.5f), 
					(int)(start[1] * height + delTmp.y + 0.5f), 
					(int)(end[0] * width + delTmp.x + 0.5f), 
					(int)(end[1] * height + delTmp.y + 0.5f), 
					colorMain);
				}
			}
		
		}
	}
