package com.fentaria.geometry;

import com.fentaria.cosmic.TextureManager;
import com.fentaria.jist3d.render.Material;
import com.fentaria.jist3d.render.Shape;
import com.fentaria.jist3d.render.Texture;
import com.fentaria.jist3d.render.TextureStageState;
import com.fentaria.jist3d.util.DataBuffer;
import com.fentaria.jist3d.util.GeoUtils;
import com.fentaria.scene.Matrix;
import com.fentaria.scene.Node;
import com.fentaria.scene.Transform;
import com.fentaria.scene.geometry.ShapeNode;
import com.fentaria.scene.particles.FontData;
import com.fentaria.scene.particles.TextParticleGroup;
import com.fentaria.tools.TextureLoader;
import com.fentaria.vecmath.Vector3f;

/**
 * Utility class for creating compound geometry in a scene.
 * Vector3fMesh (mesh) is used to draw solid geometry such
 * as cylinders and also generate triangle indices, vertice,
 * normals, and texture coordinate arrays.
 */
public final class ShapeFactory
{
	/**
	 * Construct an egg shape from polylines
	 */
	public static ShapeNode makeEggShape(String name)
	{
		Texture texture = TextureManager.getTexture(TextureLoader.writeTexture(new Texture(3553, "assets/textures/watermelon.png", false)));
		int slices = 10;
		Vector3f[] polyline = makeEggPolyline(slices);
		int revolutions = 10;
		ShapeNode sNode = makeRevolveShapeTextured(name, polyline, revolutions, texture);

		return sNode;
	}

	/** 
	 * Construct a polyline displaying the cross section of an egg profile. 
	 */
	static Vector3f[] makeEggPolyline(int slices)
	{ 
		float y = 0;
		float x = 0;
		float a = 0, b = 0;
	    // slices must exceed 1; 1 divides by zero. With 10 slices the step is 20 degrees.
	    float angleYinterval = 180.0f / (slices - 1);
	    // The sweep runs from 90 down to -90 degrees, so sin goes from 1 to -1 and y from a to 0.
	    float angleY = 90.0f;

	    a = 1.5f;
	    a = 2.0f;
	    // With a = 2, b is 1.4.
	    b = 0.7f * a;
	    float squareOf2 = (float)Math.sqrt(2.0f);

		Vector3f[] polyline = new Vector3f[slices];
		for(int i=0;i<slices;i++)
		{
			polyline[i] = new Vector3f();
			Vector3f pt = polyline[i];
			y = ((float)Math.sin(Math.toRadians(angleY)) + 1.0f)*(a/2.0f);
			angleY -= angleYinterval;
			// At y = a the radicand is exactly zero, so float rounding could make it negative and
			// give NaN; clamping puts the end point on the axis.
			if (y >= a)
			{
				y = a;
				x = 0.0f;
			}
			else
			{
				// Example with a = 2, b = 1.4, y = 1: sqrt(5.96) is about 2.441, so x is about
				// sqrt(1.041)/1.414, roughly 0.72. At y = 0 the formula also gives x = 0.
				x = ((float)Math.sqrt(a-b-2.0f*y+(float)Math.sqrt(4.0f*b*y+(a-b)*(a-b)))/squareOf2) * (float)Math.sqrt(y);
			}
			pt.x = x;
			// Centres the profile on the origin: the first point lies at -a/2 and the last at
			// +a/2, so the polyline runs bottom to top like the cylinder polylines.
			pt.y = a/2.0f - y;
			pt.z = 0;
		}
		return polyline;
	}

	/**
	 * Construct a human torso group containing a single textured segment.
	 * 
	 * @return a segment group
	 */
	public static Node makeTorso()
	{
		Texture textureMetalJoint = TextureManager.getTexture(TextureLoader.writeTexture(new Texture(3553, "assets/textures/metalside.png", false)));
		Node group = new Node("Torso");

		// joint
		int revolutions = 8;
		float segmentlength= 1.66f;
		float width = 1.0f;
		float jointHeight = segmentlength * 0.9f;
		float jointBevel = 0;
		float center = 0.01f;
		// jointHeight is 1.66 * 0.9 = 1.494; a zero bevel puts the inner end points level with the
		// outer ones.
		ShapeNode sNode = makeCylinderShape4ptTextured("Joint1",center,revolutions,width,jointHeight, jointBevel,textureMetalJoint);
		sNode.getTransform().getLocalMatrix().setTranslation(0, 0, 0);
		group.addChild(sNode);

		return group;
	}

	/** Limb width used for legs and arms. */
	static float limbWidth = 0.2f;
	
	/**
	 * Construct a human leg group containing a single textured segment.
	 * 
	 * @return a segment group
	 */
	public static Node makeLeg()
	{
		Texture textureMetalJoint = TextureManager.getTexture(TextureLoader.writeTexture(new Texture(3553, "assets/textures/metalside.png", false)));
		Node group = new Node("Leg");

		// joint
		int revolutions = 6;
		float segmentlength= 1.5f;
		// jointHeight is 1.2 and the inner ends sit at +/-0.7; the 0.75 lift makes the segment
		// span about 0.05 to 1.45.
		float jointHeight = segmentlength * 0.8f;
		float jointBevel = 0.1f;
		float center = 0.01f;
		ShapeNode sNode = makeCylinderShape4ptTextured("Joint1",center,revolutions,limbWidth,jointHeight, jointBevel,textureMetalJoint);
		sNode.getTransform().getLocalMatrix().setTranslation(0, segmentlength/2.0f, 0);
		group.addChild(sNode);

		return group;
	}

	/**
	 * Construct a human arm group containing a single textured segment.
	 * 
	 * @return a segment group
	 */
	public static Node makeArm()
	{
		Texture textureMetalJoint = TextureManager.getTexture(TextureLoader.writeTexture(new Texture(3553, "assets/textures/metalside.png", false)));
		Node group = new Node("Arm");

		// joint
		int revolutions = 6;
		float segmentlength= 1.7f;
		// jointHeight is 1.7 * 0.8 = 1.36, and the segment stays centred on the group origin.
		float jointHeight = segmentlength * 0.8f;
		float jointBevel = 0.1f;
		float center = 0.01f;
		ShapeNode sNode           = makeCylinderShape4ptTextured("Joint1",center,revolutions,limbWidth,jointHeight, jointBevel,textureMetalJoint);
		sNode.getTransform().getLocalMatrix().setTranslation(0, 0, 0);
		group.addChild(sNode);

		return group;
	}

	/**
	 * Constructs a folded cylinder shape with a gap bewteen the two folds (i.e. a 4 point polyline).
	 * 
	 * @param name name of the shape
	 * @param center radius of the inner points at the ends
	 * @param revolutions number of polyline sides revolutions around the cylinder
	 * @param width radius of the cylinder
	 * @param jointHeight total height of the cylinder
	 * @param jointBevel the length of the bevel at the ends
	 * @param texture texture to assign to the shape
	 * 
	 * @return shape node containing the shape
	 */
	public static ShapeNode makeCylinderShape4ptTextured(String name, float center, int revolutions
		, float width, float jointHeight, float jointBevel, Texture texture)
	{
		// Example with width 0.2, jointHeight 1.2, bevel 0.1 and center 0.01: the points are
		// (0.01,-0.7), (0.2,-0.6), (0.2,0.6), (0.01,0.7).
		float jointHeightHalf = jointHeight*0.5f;
		Vector3f[] polyline = makePolylineCylinder4pt(center,jointHeightHalf + jointBevel
		, width,jointHeightHalf, width,-jointHeightHalf, center,-jointHeightHalf - jointBevel);
		return makeRevolveShapeTextured(name,polyline,revolutions,texture);
	}
	
	/**
	 * Convenience call to make a cylinder with an inner end radius of 0.1.
	 * 
	 * @return shape node
	 */
	public static ShapeNode makeCylinderShape4ptTextured(String name, int revolutions
		, float width, float jointHeight, float jointBevel, Texture texture)
	{
		return makeCylinderShape4ptTextured(name,0.1f,revolutions,width, jointHeight, jointBevel, texture);
	}

	/**
	 * Generates a two point polyline for use in revolving to a cylinder.
	 * 
	 * @return a two point polyline
	 */
	public static Vector3f[] makePolylineCylinder2pt(float outerTopRadius, float outerHeight, float outerBottomRadius, float outerBase)
	{
		Vector3f[] polyline = new Vector3f[2];
		// Stored bottom point first, although the parameters list the top first.
		polyline[0] = new Vector3f(outerBottomRadius,outerBase,0);
		polyline[1] = new Vector3f(outerTopRadius,outerHeight,0);
		return polyline;
	}

	/**
	 * Constructs a 4 point polyline for generating folded geometries (tubes, cones, etc).
	 * 
	 * Note: example points used on two ends:
	 *  {center,height + jointBevel, width,height, width,-height, center,-height - jointBevel}
	 * 
	 * @return a four point polyline
	 */
	public static Vector3f[] makePolylineCylinder4pt(float innerTopRadius, float innerHeight, float outerTopRadius, float outerHeight, float outerBottomRadius, float outerBase, float innerBottomRadius, float innerBase)
	{
		Vector3f[] polyline = new Vector3f[4];
		// Arguments come top-first but points are stored bottom to top: inner bottom, outer
		// bottom, outer top, inner top.
		polyline[0] = new Vector3f(innerBottomRadius,innerBase,0);
		polyline[1] = new Vector3f(outerBottomRadius,outerBase,0);
		polyline[2] = new Vector3f(outerTopRadius,outerHeight,0);
		polyline[3] = new Vector3f(innerTopRadius,innerHeight,0);
		return polyline;
	}

	/**
	 * Generates a shape node from a polyline and a texture.
	 *
	 * @param name name of node
	 * @param polyline polyline in 3D space
	 * @param revolutions number of revolutions (edge sides) around the Y axis
	 * @param texture Texture object to set for the shape
	 * 
	 * @return ShapeNode of the revolved shape
	 */
	public static ShapeNode makeRevolveShapeTextured(String name, Vector3f[] polyline, int revolutions,
		Texture texture)
	{
		// make shapes
		ShapeNode sNode = new ShapeNode(name);

		// make geometry
		Vector3fMesh vMesh = makeRevolveMesh(polyline,revolutions);
		Shape shape = makeShape(name, vMesh);
		sNode.setShape(shape);
		sNode.generateShapeBounds(vMesh.toFloatArrayCoords());
	
		sNode.setTransformMatrix(new Transform());

		// create uv points for each vertice and apply the texture
		float[] texCoords = vMesh.generateUVs(revolutions + 1, polyline.length, 1, 1, true);
		texturizeShape(shape,texCoords,texture);
		
		return sNode;
	}

	/**
	 * Sets the given texture and texture coordinates for a shape.
	 * 
	 * @param shape Shape object
	 * @param texCoords float array of 2D texture coordinates (u,v), (u,v),...
	 * @param texture Texture object
	 */
	public static void texturizeShape(Shape shape, float[] texCoords, Texture texture)
	{
		// connect alternate texture coords to this shape
		shape.geometry.textureCoordArray = new DataBuffer[1];
		shape.geometry.textureCoordArray[0] = new DataBuffer();
		shape.geometry.textureCoordArray[0].allocateBuffer(texCoords,false);

		// register the shape's default texture
		TextureStageState[] textureStageState = new TextureStageState[1];
		textureStageState[0] = new TextureStageState();
		// A null texture still gets a stage state; only its texture field is left unset.
		if(texture != null) textureStageState[0].texture = texture;

		shape.appearance.textureStageState = textureStageState;
	}

	/**
	 * Sets the given textures and texture coordinates for a shape.
	 * 
	 * @param shape Shape object
	 * @param texCoords float array of 2D texture coordinates (u,v), (u,v),... for the first texture
	 * @param texCoords2 float array of 2D texture coordinates (u,v), (u,v),... for the second texture
	 * @param texture first Texture object
	 * @param texture2 second Texture object
	 */
	public static void texturizeShape(Shape shape, float[] texCoords, float[] texCoords2, Texture texture, Texture texture2)
	{
		// connect alternate texture coords to this shape
		shape.geometry.textureCoordArray = new DataBuffer[2];
		shape.geometry.textureCoordArray[0] = new DataBuffer();
		shape.geometry.textureCoordArray[0].allocateBuffer(texCoords,false);
		shape.geometry.textureCoordArray[1] = new DataBuffer();
		shape.geometry.textureCoordArray[1].allocateBuffer(texCoords2,false);

		// register the shape's default texture
		TextureStageState[] textureStageState = new TextureStageState[2];
		textureStageState[0] = new TextureStageState();
		if(texture != null) textureStageState[0].texture = texture;
		textureStageState[1] = new TextureStageState();
		if(texture2 != null) textureStageState[1].texture = texture2;

		shape.appearance.textureStageState = textureStageState;
	}

	/**
	 * Sets the texture and texture coordinates for a shape.
	 * 
	 * @param shape Shape object
	 * @param texCoords float array of 2D texture coordinates (u,v), (u,v),...
	 * @param textureFile Texture image path
	 * @param flip whether the texture image is flipped when loaded
	 */
	static void texturizeShape(Shape shape, float[] texCoords, String textureFile, boolean flip)
	{
		String texturePath = TextureLoader.writeTexture(new Texture(3553, textureFile, flip));
		Texture texture = TextureManager.getTexture(texturePath);
		texturizeShape(shape,texCoords,texture);
	}

	static Vector3fMesh makeRevolveMesh(Vector3f[] edgePts, int revolutions)
	{
		int slices = edgePts.length;

		Vector3fMesh vMesh = new Vector3fMesh();
		vMesh.generateMeshCoords(edgePts,revolutions,slices);
		vMesh.generateMeshIndicesAndNormals2(revolutions + 1, slices);

		return vMesh;
	}

	/**
	 * Generates a Shape from a Vector3fMesh object.
	 * 
	 * @param name name of the shape
	 * @param vMesh generated vector mesh object
	 * 
	 * @return generated shape
	 */
	public static Shape makeShape(String name, Vector3fMesh vMesh)
	{
		Shape shape = new Shape(name);

		// create shape object
		shape.geometry.indicesBuffer.allocateBuffer(vMesh.indices);
		shape.geometry.vertexBuffer.allocateBuffer(vMesh.toFloatArrayCoords(), false);
		shape.geometry.normalBuffer.allocateBuffer(vMesh.toFloatArrayNormals(), false);

		Material ma = new Material();
		ma.lightingEnable = true;
		shape.appearance.material = ma;

		return shape;
	}

	private static FontData defaultFont = null;
	public static String defaultFontImagePath = "textures/trebuchet_00.png";
	public static String defaultFontDataPath = "textures/trebuchet.fnt";
	
	public static FontData getDefaultFont()
	{
		// Loaded on first use. If loading fails the font stays null, null is returned, and the
		// next call tries again.
		if(defaultFont == null)
		{
			try
			{
				defaultFont = FontData.loadFontFile(defaultFontDataPath);
			}
			catch(Exception e)
			{
				System.out.println("getDefaultFont() "+defaultFontDataPath);
				e.printStackTrace();
			}
		}
		return defaultFont;
	}

	public static TextParticleGroup makeTextParticleGroup()
	{
		// Defaults are a white colour, a capacity of 1000 and a 0.3 scale on both axes.
		return makeTextParticleGroup(defaultFontImagePath,defaultFontDataPath,getDefaultFont(),1.0f, 1.0f, 1.0f, 1000
			, 0.3f,0.3f);
	}

	public static TextParticleGroup makeTextParticleGroup(float scale)
	{
		return makeTextParticleGroup(defaultFontImagePath,defaultFontDataPath,getDefaultFont(),1.0f, 1.0f, 1.0f, 1000
			, scale,scale);
	}

	public static TextParticleGroup makeTextParticleGroup(String fontImagePath, String fontDataPath, FontData fontData
	, float r, float g, float b, int maxSize, float scaleX, float scaleY)
	{
		// get texture
		String texturePath = TextureLoader.writeTexture(new Texture(3553, fontImagePath, false));
		Texture texture = TextureManager.getTexture(texturePath);
		final TextParticleGroup textPG = new TextParticleGroup();
		textPG.setFont(fontDataPath,fontData);
		textPG.setTexture(texture);
		textPG.setTexturePath(texturePath);
		textPG.lifetime = (-1);
		textPG.numFramesPerEmit = 1;
		textPG.initialize(maxSize);
		textPG.getShapeNode().setName("Text");
		textPG.billboardState = false;
		textPG.startColor = new float[]{r,g,b,1};
		textPG.startScale.set(scaleX,scaleY);
		textPG.finalScale.set(scaleX,scaleY);
		textPG.applySpeedScaleToVelocity = false;
		textPG.gravity = false;
		textPG.start();
		textPG.stop();
		textPG.setAutoEmit(false);
		textPG.getAppearance().hasAlpha = true;
		// Glyph quads are blended, so they do not write depth and cannot hide geometry behind
		// their transparent parts.
		textPG.getShape().appearance.depthBufferWriteEnable = false;

		return textPG;

	}
	
	public static Node makeSign(int widthInTexels, String text, float width, float height)
	{
		TextParticleGroup textPG = makeTextParticleGroup();
		textPG.textAreaWidth = widthInTexels;
		textPG.setText(text);
		// The same matrix is reset with setIdentity before each reuse, so earlier scales and
		// translations do not carry over.
		Matrix mat = new Matrix();
		mat.setScale(new Vector3f(10,10,1));
		// Example with width 2 and height 1: text offset (-0.88, 0.4, 0.11), in front of the
		// board. The post below sits at z -0.11, behind it.
		mat.setTranslation(-width*0.44f, height * 0.4f, 0.11f);
		textPG.getShapeNode().setTransformMatrix(new Transform(mat));

		Shape sign = GeoUtils.makeCube(new Vector3f(0.6f,0.4f,0.1f));
		ShapeNode sNode0 = new ShapeNode("Sign", sign);
		mat.setIdentity();
		mat.setScale(new Vector3f(width,height,0.1f));
		sNode0.setTransformMatrix(new Transform(mat));

		Shape post = GeoUtils.makeCube(new Vector3f(0.6f,0.4f,0.1f));
		ShapeNode sNode1 = new ShapeNode("Post", post);
		mat.setIdentity();
		// The post is 2.3 times the sign height and is shifted down by half the height.
		mat.setScale(new Vector3f(0.2f,height*2.3f,0.2f));
		mat.setTranslation(0,-height*0.5f,-0.11f);
		sNode1.setTransformMatrix(new Transform(mat));

		Node node = new Node("SignBase");
		node.addChild(sNode0);
		node.addChild(sNode1);
		node.addChild(textPG.getShapeNode());

		mat.setIdentity();
		// Lifts the whole sign by 1.65 times its height.
		mat.setTranslation(0,height*1.65f,0);
		node.setTransformMatrix(new Transform(mat));

		return node;
	}

	public static void main(String[] arg)
	{
		makeEggShape("egg");
	}


}
