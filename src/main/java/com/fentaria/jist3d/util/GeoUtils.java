/*
 * Builds renderable Shapes and ShapeNodes from generated geometry. Each solid builder computes
 * vertex, normal, texture-coordinate and index arrays. makeShape copies them into the shape's
 * DataBuffers, and setSolidColor or makeQuad's own colour step sets the appearance. Line shapes
 * start from initializeLineShape, and setLinePoints refills their vertices and indices from point
 * lists, reusing buffer capacity. Indices are shorts, so one shape addresses at most 32768
 * vertices.
 */
package com.fentaria.jist3d.util;

import com.fentaria.cosmic.TextureManager;
import com.fentaria.jist3d.render.Material;
import com.fentaria.jist3d.render.Shape;
import com.fentaria.jist3d.render.Texture;
import com.fentaria.scene.geometry.ShapeNode;
import com.fentaria.tools.TextureLoader;
import com.fentaria.vecmath.Vector2f;
import com.fentaria.vecmath.Vector3f;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds the basic shapes: cubes, spheres, quads, lines. Solid shapes are counter-clockwise when
 * seen from outside (from +z for quads), with unit normals and texture coordinates; a null colour
 * is white.
 */
public final class GeoUtils {

	/** Radius of the sky sphere, inside Camera.farClip */
	private static final float SKY_RADIUS = 1000;

	/**
	 * Per cube face: the outward normal, then the face's x and y directions (x cross y = normal).
	 */
	private static final float[] CUBE_FACES = {
		 1, 0, 0,   0, 0,-1,   0, 1, 0,
		-1, 0, 0,   0, 0, 1,   0, 1, 0,
		 0, 1, 0,   1, 0, 0,   0, 0,-1,
		 0,-1, 0,   1, 0, 0,   0, 0, 1,
		 0, 0, 1,   1, 0, 0,   0, 1, 0,
		 0, 0,-1,  -1, 0, 0,   0, 1, 0,
	};

	private GeoUtils() {
	}

	// --------------------------------------------------------------------- cubes

	/** A white unit cube centred on the origin */
	public static Shape makeCube() {
		// A null colour becomes white in rgba, and alpha 1 keeps it opaque.
		return makeCube(null, 1);
	}

	/** An opaque unit cube of the given colour centred on the origin */
	public static Shape makeCube(Vector3f color) {
		return makeCube(color, 1);
	}

	/**
	 * A lit unit cube (-0.5 to 0.5) of the given colour and alpha, 4 vertices per face.
	 */
	public static Shape makeCube(Vector3f color, float alpha) {
		// 6 faces of 4 vertices give 24 vertices, so 72 coordinates and normals and 48 texture
		// coordinates; 2 triangles per face give 36 indices.
		float[] coords = new float[72], normals = new float[72], uvs = new float[48];
		short[] indices = new short[36];
		for (int f = 0; f < 6; f++) {
			// o is where face f's 9 values start in CUBE_FACES.
			int o = f * 9;
			for (int c = 0; c < 4; c++) {
				// corners (-,-), (+,-), (+,+), (-,+) in the face's x and y
				float u = (c == 1 || c == 2) ? 0.5f : -0.5f, v = c >= 2 ? 0.5f : -0.5f;
				int vi = (f * 4 + c) * 3;
				for (int k = 0; k < 3; k++) {
					// Corner = half the normal plus u and v along the face axes. For face 0,
					// corner 0 that is 0.5(1,0,0) - 0.5(0,0,-1) - 0.5(0,1,0) = (0.5, -0.5, 0.5).
					coords[vi + k] = 0.5f * CUBE_FACES[o + k] + u * CUBE_FACES[o + 3 + k] + v * CUBE_FACES[o + 6 + k];
					// Every vertex of a face takes the face normal, which is why corners are not
					// shared between faces.
					normals[vi + k] = CUBE_FACES[o + k];
				}
				// Adding 0.5 maps the corner offsets -0.5..0.5 to texture coordinates 0..1.
				uvs[(f * 4 + c) * 2] = u + 0.5f;
				uvs[(f * 4 + c) * 2 + 1] = v + 0.5f;
			}
			short b = (short) (f * 4);
			// Triangles (b, b+1, b+2) and (b, b+2, b+3) split the face along a diagonal; because x
			// cross y is the normal, both wind counter-clockwise seen from outside.
			System.arraycopy(new short[]{b, (short) (b + 1), (short) (b + 2), b, (short) (b + 2), (short) (b + 3)}, 0, indices, f * 6, 6);
		}
		Shape shape = makeShape("Cube", coords, normals, uvs, indices);
		setSolidColor(shape, color, alpha);
		return shape;
	}

	// --------------------------------------------------------------------- spheres

	/** A lit sphere of the given colour and radius with 3 iterations of detail */
	public static Shape makeSphere(Vector3f color, float radius) {
		return makeSphere(color, radius, 3);
	}

	/**
	 * A lit sphere of the given colour, centred on the origin.
	 * @param iterations detail: each one doubles the segments around (4 &lt;&lt; iterations) and
	 * the rings from pole to pole (half as many)
	 */
	public static Shape makeSphere(Vector3f color, float radius, int iterations) {
		Shape shape = makeSphereShape("Sphere", radius, iterations, false);
		setSolidColor(shape, color, 1);
		return shape;
	}

	/** An opaque lit unit sphere of the given colour */
	public static Shape getColorSphere(Vector3f color, int iterations) {
		return getColorSphere(color, 1, iterations);
	}

	/** A lit unit sphere of the given colour and alpha */
	public static Shape getColorSphere(Vector3f color, float alpha, int iterations) {
		Shape shape = makeSphereShape("Color Sphere", 1, iterations, false);
		setSolidColor(shape, color, alpha);
		return shape;
	}

	/**
	 * An unlit, unfogged sphere of radius SKY_RADIUS textured with the image, to be seen from
	 * inside: u runs around the horizon, v from the bottom (0) to the top (1).
	 */
	public static ShapeNode makeSkySphereShapeNode(String imagePath) {
		// 4 iterations give 64 segments and 32 rings, 33 x 65 = 2145 vertices.
		Shape shape = makeSphereShape("Sky Sphere", SKY_RADIUS, 4, true);
		shape.appearance.fogEnable = false;
		shape.appearance.initSimpleSingleTexture(loadTexture(imagePath, false));
		return makeShapeNode("Sky Sphere", shape);
	}

	/**
	 * Latitude/longitude sphere. Vertex (ring i, segment j) lies at latitude -90 + 180 i / rings
	 * and longitude 360 j / segments (from +z towards +x); the seam column is doubled for the
	 * texture coordinates.
	 */
	private static Shape makeSphereShape(String name, float radius, int iterations, boolean inside) {
		// iterations 3 gives 32 segments and 16 rings. The short indices cover every vertex up to
		// iterations 5 (65 x 129 = 8385 vertices); iterations 6 would need 129 x 257 = 33153.
		int segments = 4 << iterations, rings = segments / 2;
		// One extra column repeats longitude 0 at 360 degrees so the seam can carry u = 1 beside u
		// = 0. One extra row gives each pole its own ring of coincident vertices.
		float[] coords = new float[(rings + 1) * (segments + 1) * 3];
		float[] normals = new float[coords.length];
		float[] uvs = new float[(rings + 1) * (segments + 1) * 2];
		short[] indices = new short[rings * segments * 6];
		for (int i = 0, n = 0; i <= rings; i++) {
			// i = 0 is the south pole (-90 degrees) and i = rings the north pole (+90), so v = i /
			// rings runs bottom to top.
			double lat = Math.PI * i / rings - Math.PI / 2;
			for (int j = 0; j <= segments; j++, n++) {
				double lon = 2 * Math.PI * j / segments;
				// The unit normal doubles as the vertex direction; longitude 0 points to +z and 90
				// degrees to +x.
				normals[n * 3] = (float) (Math.cos(lat) * Math.sin(lon));
				normals[n * 3 + 1] = (float) Math.sin(lat);
				normals[n * 3 + 2] = (float) (Math.cos(lat) * Math.cos(lon));
				for (int k = 0; k < 3; k++) {
					coords[n * 3 + k] = normals[n * 3 + k] * radius;
				}
				// seen from inside the texture would be mirrored, so u runs the other way
				uvs[n * 2] = inside ? 1 - (float) j / segments : (float) j / segments;
				uvs[n * 2 + 1] = (float) i / rings;
			}
		}
		for (int i = 0, n = 0; i < rings; i++) {
			for (int j = 0; j < segments; j++) {
				// a and b are neighbouring columns on ring i; d and c are the same columns on ring
				// i + 1.
				short a = (short) (i * (segments + 1) + j), b = (short) (a + 1);
				short d = (short) (a + segments + 1), c = (short) (d + 1);
				// The inside order reverses the winding so the triangles face the centre.
				short[] quad = inside ? new short[]{a, c, b, a, d, c} : new short[]{a, b, c, a, c, d};
				System.arraycopy(quad, 0, indices, n, 6);
				n += 6;
			}
		}
		return makeShape(name, coords, normals, uvs, indices);
	}

	// --------------------------------------------------------------------- quads

	/** An opaque square of side quadScale in the xy plane */
	public static Shape makeQuad(String name, Vector3f color, float quadScale) {
		return makeQuad(name, color, 1, quadScale, null, 1, false);
	}

	public static Shape makeQuad(String name, Vector3f color, float colorAlpha, float quadScale, float[] texCoords, float uvScale) {
		return makeQuad(name, color, colorAlpha, quadScale, texCoords, uvScale, false);
	}

	/**
	 * An unlit square of side quadScale centred on the origin in the xy plane, facing +z, drawn in
	 * appearance.color.
	 * @param texCoords u,v of the top-left, top-right, bottom-left and bottom-right corners, or
	 * null for (0,1), (1,1), (0,0), (1,0)
	 * @param uvScale multiplies the texture coordinates
	 * @param indicesReversed winding clockwise, so the quad faces -z
	 */
	public static Shape makeQuad(String name, Vector3f color, float colorAlpha, float quadScale, float[] texCoords,
			float uvScale, boolean indicesReversed) {
		float h = quadScale * 0.5f;
		// Vertex order is top-left, top-right, bottom-left, bottom-right (indices 0..3), the same
		// order texCoords uses.
		float[] coords = {-h, h, 0,   h, h, 0,   -h, -h, 0,   h, -h, 0};
		float[] normals = {0, 0, 1,   0, 0, 1,   0, 0, 1,   0, 0, 1};
		// Cloned so that scaling by uvScale never changes the caller's texCoords; uvScale 2 makes
		// the default coordinates span 0..2.
		float[] uvs = (texCoords != null ? texCoords : new float[]{0, 1,   1, 1,   0, 0,   1, 0}).clone();
		for (int i = 0; i < uvs.length; i++) {
			uvs[i] *= uvScale;
		}
		// Triangles (1, 0, 2) and (2, 3, 1) run counter-clockwise seen from +z; the reversed pair
		// (1, 2, 0) and (2, 1, 3) runs clockwise.
		short[] indices = indicesReversed ? new short[]{1, 2, 0, 2, 1, 3} : new short[]{1, 0, 2, 2, 3, 1};
		Shape shape = makeShape(name, coords, normals, uvs, indices);
		// Only the appearance colour is set here, with no vertex colours and no material, unlike
		// setSolidColor.
		System.arraycopy(rgba(color, colorAlpha), 0, shape.appearance.color, 0, 4);
		shape.appearance.hasAlpha = colorAlpha < 1;
		return shape;
	}

	/** A unit quad textured with the image */
	public static ShapeNode makeTexturedQuadShapeNode(String name, String imagePath) {
		return makeTexturedQuadShapeNode(name, imagePath, false, 1, false);
	}

	/**
	 * A white unit quad (see makeQuad) textured with the image.
	 * @param flipY whether the image is flipped on y when loaded
	 */
	public static ShapeNode makeTexturedQuadShapeNode(String name, String imagePath, boolean flipY, float uvScale,
			boolean indicesReversed) {
		// Side 1, white, with the default texture coordinates scaled by uvScale.
		Shape shape = makeQuad(name, null, 1, 1, null, uvScale, indicesReversed);
		shape.appearance.initSimpleSingleTexture(loadTexture(imagePath, flipY));
		return makeShapeNode(name, shape);
	}

	// --------------------------------------------------------------------- lines

	/**
	 * Makes shape an empty, unlit, untextured line shape (GL_LINES) of the given width.
	 */
	public static void initializeLineShape(Shape shape, float lineWidth) {
		shape.geometry.glType = 1; // GL_LINES
		// Zero-length buffers give the shape valid empty data; setLinePoints allocates new ones as
		// soon as it has points, since capacity 0 is too small.
		shape.geometry.vertexBuffer.allocateBuffer(new float[0], false);
		shape.geometry.indicesBuffer.allocateBuffer(new short[0]);
		shape.appearance.lineWidth = lineWidth;
		shape.appearance.textureEnable = false;
		shape.appearance.material = null;
	}

	/** A line shape drawing a segment between each pair of points */
	public static Shape makeLineShape(float lineWidth, List<Vector3f> points) {
		return makeLineShape(lineWidth, points, null);
	}

	/**
	 * A line shape drawing a segment between each pair of points, with a colour per point
	 * (colors may be null).
	 */
	public static Shape makeLineShape(float lineWidth, List<Vector3f> points, List<Vector3f> colors) {
		Shape shape = new Shape("Line");
		initializeLineShape(shape, lineWidth);
		setLinePoints(shape, points, colors);
		return shape;
	}

	public static void setLinePoints(Shape shape, List<Vector3f> points) {
		setLinePoints(shape, points, null);
	}

	/**
	 * Sets the points of a line shape: point 2k to point 2k+1 is a segment. With colors each
	 * point gets the opaque colour at the same index; without, the shape's colours are kept.
	 */
	public static void setLinePoints(Shape shape, List<Vector3f> points, List<Vector3f> colors) {
		// n points give indices 0..n-1, drawn as segments in pairs; with an odd n, GL_LINES
		// ignores the last point.
		int n = points.size();
		float[] coords = new float[n * 3];
		short[] indices = new short[n];
		// colors must hold at least n entries, and each becomes an opaque RGBA.
		float[] rgba = colors != null ? new float[n * 4] : null;
		for (int i = 0; i < n; i++) {
			Vector3f p = points.get(i);
			coords[i * 3] = p.x;
			coords[i * 3 + 1] = p.y;
			coords[i * 3 + 2] = p.z;
			indices[i] = (short) i;
			if (rgba != null) {
				System.arraycopy(rgba(colors.get(i), 1), 0, rgba, i * 4, 4);
			}
		}
		// Each allocateBuffer keeps the existing buffer when its capacity suffices, so a shape
		// given fewer points reuses its buffers.
		shape.geometry.vertexBuffer.allocateBuffer(coords, false);
		shape.geometry.indicesBuffer.allocateBuffer(indices);
		if (rgba != null) {
			shape.geometry.colorBuffer.allocateBuffer(rgba, false);
		}
	}

	/**
	 * Sets a line shape to the outlines of triangles, every three points being one triangle.
	 */
	public static void setLineTriangles(Shape shape, List<Vector3f> triangles) {
		List<Vector3f> edges = new ArrayList<Vector3f>();
		// The i + 2 < size test drops a final one or two points that form no full triangle; 7
		// points give 2 triangles and 12 line points.
		for (int i = 0; i + 2 < triangles.size(); i += 3) {
			Vector3f a = triangles.get(i), b = triangles.get(i + 1), c = triangles.get(i + 2);
			// Each edge is added as its own pair, so shared corners appear twice and every
			// triangle gives 3 segments.
			edges.add(a); edges.add(b);
			edges.add(b); edges.add(c);
			edges.add(c); edges.add(a);
		}
		// No colours are passed, so the shape's existing colour buffer stays as it was.
		setLinePoints(shape, edges);
	}

	/** Unit lines from the origin along x (red), y (green) and z (blue) */
	public static Shape makeOriginTriad() {
		Vector3f o = new Vector3f(), x = new Vector3f(1, 0, 0), y = new Vector3f(0, 1, 0), z = new Vector3f(0, 0, 1);
		List<Vector3f> points = new ArrayList<Vector3f>();
		List<Vector3f> colors = new ArrayList<Vector3f>();
		// Each axis vector also serves as its colour, (1,0,0) red, (0,1,0) green and (0,0,1) blue,
		// and both ends of a segment share it.
		for (Vector3f axis : new Vector3f[]{x, y, z}) {
			points.add(o);
			points.add(axis);
			colors.add(axis);
			colors.add(axis);
		}
		return makeLineShape(1, points, colors);
	}

	/**
	 * The outline of the rectangle from minOffset to maxOffset (x, y) at z zOffset.
	 */
	public static Shape makeColorRect(float lineWidth, Vector3f color, Vector2f minOffset, Vector2f maxOffset, float zOffset) {
		Vector3f[] corners = {
			new Vector3f(minOffset.x, minOffset.y, zOffset), new Vector3f(maxOffset.x, minOffset.y, zOffset),
			new Vector3f(maxOffset.x, maxOffset.y, zOffset), new Vector3f(minOffset.x, maxOffset.y, zOffset)};
		List<Vector3f> points = new ArrayList<Vector3f>();
		List<Vector3f> colors = new ArrayList<Vector3f>();
		for (int i = 0; i < 4; i++) {
			points.add(corners[i]);
			// (i + 1) % 4 wraps the last edge back to the first corner, closing the outline with 8
			// points.
			points.add(corners[(i + 1) % 4]);
			colors.add(color);
			colors.add(color);
		}
		return makeLineShape(lineWidth, points, colors);
	}

	// --------------------------------------------------------------------- helpers

	private static Shape makeShape(String name, float[] coords, float[] normals, float[] uvs, short[] indices) {
		Shape shape = new Shape(name);
		shape.geometry.vertexBuffer.allocateBuffer(coords, false);
		shape.geometry.normalBuffer.allocateBuffer(normals, false);
		// Coordinates for a single texture unit.
		shape.geometry.textureCoordArray = new DataBuffer[]{new DataBuffer()};
		shape.geometry.textureCoordArray[0].allocateBuffer(uvs, false);
		shape.geometry.indicesBuffer.allocateBuffer(indices);
		return shape;
	}

	private static ShapeNode makeShapeNode(String name, Shape shape) {
		ShapeNode node = new ShapeNode(name, shape);
		// Reads limit floats from index 0 with an absolute get, leaving the position untouched.
		// The cast holds because makeShape fills the vertex buffer as a FloatBuffer.
		float[] coords = new float[shape.geometry.vertexBuffer.buffer.limit()];
		((FloatBuffer) shape.geometry.vertexBuffer.buffer).get(0, coords);
		node.generateShapeBounds(coords);
		return node;
	}

	/**
	 * Colours a solid shape: vertex colours, appearance colour and a lit material all of the
	 * colour, transparent when alpha is below 1.
	 */
	private static void setSolidColor(Shape shape, Vector3f color, float alpha) {
		float[] c = rgba(color, alpha);
		// limit / 3 is the vertex count: the cube's 72 coordinates give 24 vertices and 96 colour
		// floats.
		int vertices = shape.geometry.vertexBuffer.buffer.limit() / 3;
		float[] colors = new float[vertices * 4];
		for (int i = 0; i < colors.length; i++) {
			colors[i] = c[i % 4];
		}
		shape.geometry.colorBuffer.allocateBuffer(colors, false);
		System.arraycopy(c, 0, shape.appearance.color, 0, 4);
		Material material = new Material();
		material.lightingEnable = true;
		// Cloned, so the material, the appearance colour and the vertex colours each hold their
		// own arrays.
		material.diffuseColor = c.clone();
		material.ambientColor = c.clone();
		shape.appearance.material = material;
		shape.appearance.hasAlpha = alpha < 1;
	}

	private static float[] rgba(Vector3f color, float alpha) {
		return color == null ? new float[]{1, 1, 1, alpha} : new float[]{color.x, color.y, color.z, alpha};
	}

	private static Texture loadTexture(String imagePath, boolean flipY) {
		// The Texture constructor splits imagePath into directory and file name.
		return TextureManager.getTexture(TextureLoader.writeTexture(new Texture(3553, imagePath, flipY))); // GL_TEXTURE_2D
	}
}
