/*
 * JOGL's GL is an interface implemented for each context; here it is a class that only code in
 * this package builds, and its calls reach whichever LWJGL context is current on the thread.
 */
package javax.media.opengl;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.HashMap;
import java.util.Map;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL15;

/**
 * A stand-in for JOGL 1.1.1's GL. JOGL's jar is served but its native libraries are not, for any
 * architecture here, so this class forwards to LWJGL 2, which is served with natives. It holds only
 * the constants and calls the engine makes; the constants take LWJGL's values, which are OpenGL's
 * as JOGL's are. Each call goes to the context current on the calling thread (the GLCanvas makes
 * its context current around its listeners). Array+offset calls are passed through direct buffers.
 */
public class GL {

	public static final int GL_ALPHA_TEST = GL11.GL_ALPHA_TEST, GL_ALWAYS = GL11.GL_ALWAYS,
			GL_AMBIENT = GL11.GL_AMBIENT, GL_BLEND = GL11.GL_BLEND, GL_CCW = GL11.GL_CCW,
			GL_COLOR_ARRAY = GL11.GL_COLOR_ARRAY, GL_COLOR_BUFFER_BIT = GL11.GL_COLOR_BUFFER_BIT,
			GL_COLOR_MATERIAL = GL11.GL_COLOR_MATERIAL, GL_CULL_FACE = GL11.GL_CULL_FACE,
			GL_DEPTH_BUFFER_BIT = GL11.GL_DEPTH_BUFFER_BIT, GL_DEPTH_TEST = GL11.GL_DEPTH_TEST,
			GL_DIFFUSE = GL11.GL_DIFFUSE, GL_DITHER = GL11.GL_DITHER, GL_EXTENSIONS = GL11.GL_EXTENSIONS,
			GL_FLOAT = GL11.GL_FLOAT, GL_FOG = GL11.GL_FOG, GL_FOG_COLOR = GL11.GL_FOG_COLOR,
			GL_FOG_DENSITY = GL11.GL_FOG_DENSITY, GL_FOG_END = GL11.GL_FOG_END, GL_FOG_HINT = GL11.GL_FOG_HINT,
			GL_FOG_START = GL11.GL_FOG_START, GL_FRONT = GL11.GL_FRONT, GL_FRONT_AND_BACK = GL11.GL_FRONT_AND_BACK,
			GL_LEQUAL = GL11.GL_LEQUAL, GL_LIGHT0 = GL11.GL_LIGHT0, GL_LIGHTING = GL11.GL_LIGHTING,
			GL_LIGHT_MODEL_AMBIENT = GL11.GL_LIGHT_MODEL_AMBIENT,
			GL_LIGHT_MODEL_LOCAL_VIEWER = GL11.GL_LIGHT_MODEL_LOCAL_VIEWER, GL_LINEAR = GL11.GL_LINEAR,
			GL_LINEAR_MIPMAP_LINEAR = GL11.GL_LINEAR_MIPMAP_LINEAR,
			GL_LINEAR_MIPMAP_NEAREST = GL11.GL_LINEAR_MIPMAP_NEAREST, GL_LINES = GL11.GL_LINES,
			GL_MODELVIEW = GL11.GL_MODELVIEW, GL_MODELVIEW_MATRIX = GL11.GL_MODELVIEW_MATRIX,
			GL_MODULATE = GL11.GL_MODULATE, GL_NICEST = GL11.GL_NICEST, GL_NORMAL_ARRAY = GL11.GL_NORMAL_ARRAY,
			GL_PERSPECTIVE_CORRECTION_HINT = GL11.GL_PERSPECTIVE_CORRECTION_HINT,
			GL_POLYGON_OFFSET_FILL = GL11.GL_POLYGON_OFFSET_FILL, GL_POSITION = GL11.GL_POSITION,
			GL_PROJECTION = GL11.GL_PROJECTION, GL_PROJECTION_MATRIX = GL11.GL_PROJECTION_MATRIX,
			GL_RENDERER = GL11.GL_RENDERER, GL_RGB = GL11.GL_RGB, GL_RGBA = GL11.GL_RGBA,
			GL_SHININESS = GL11.GL_SHININESS, GL_SPECULAR = GL11.GL_SPECULAR, GL_TEXTURE_2D = GL11.GL_TEXTURE_2D,
			GL_TEXTURE_COORD_ARRAY = GL11.GL_TEXTURE_COORD_ARRAY, GL_TEXTURE_ENV = GL11.GL_TEXTURE_ENV,
			GL_TEXTURE_ENV_MODE = GL11.GL_TEXTURE_ENV_MODE, GL_TEXTURE_MAG_FILTER = GL11.GL_TEXTURE_MAG_FILTER,
			GL_TEXTURE_MIN_FILTER = GL11.GL_TEXTURE_MIN_FILTER, GL_TRIANGLE_STRIP = GL11.GL_TRIANGLE_STRIP,
			GL_UNSIGNED_BYTE = GL11.GL_UNSIGNED_BYTE, GL_UNSIGNED_SHORT = GL11.GL_UNSIGNED_SHORT,
			GL_VENDOR = GL11.GL_VENDOR, GL_VERSION = GL11.GL_VERSION, GL_VERTEX_ARRAY = GL11.GL_VERTEX_ARRAY,
			GL_VIEWPORT = GL11.GL_VIEWPORT;
	public static final int GL_RESCALE_NORMAL = GL12.GL_RESCALE_NORMAL;
	public static final int GL_TEXTURE0 = GL13.GL_TEXTURE0, GL_TEXTURE1 = GL13.GL_TEXTURE1,
			GL_TEXTURE2 = GL13.GL_TEXTURE2;
	public static final int GL_GENERATE_MIPMAP = GL14.GL_GENERATE_MIPMAP;
	public static final int GL_ARRAY_BUFFER = GL15.GL_ARRAY_BUFFER,
			GL_ELEMENT_ARRAY_BUFFER = GL15.GL_ELEMENT_ARRAY_BUFFER, GL_STATIC_DRAW = GL15.GL_STATIC_DRAW;

	private FloatBuffer floatScratch = BufferUtils.createFloatBuffer(16);
	private IntBuffer intScratch = BufferUtils.createIntBuffer(16);
	private final DoubleBuffer doubleScratch = BufferUtils.createDoubleBuffer(16);
	/** Byte copies of int pointer buffers, by array (texture coordinates by client texture unit). */
	private final Map<Integer, ByteBuffer> arrayCopies = new HashMap<Integer, ByteBuffer>();
	private int clientActiveTexture = GL13.GL_TEXTURE0;

	GL() {
	}

	/** The values from offset on, in a direct buffer of at least 16 (LWJGL checks that size). */
	private FloatBuffer floats(float[] values, int offset) {
		int n = values.length - offset;
		if (n > floatScratch.capacity()) floatScratch = BufferUtils.createFloatBuffer(n);
		floatScratch.clear();
		floatScratch.put(values, offset, n).rewind();
		return floatScratch;
	}

	/** A cleared direct buffer with room for max(n, 16) ints and its limit at n. */
	private IntBuffer ints(int n) {
		if (n > intScratch.capacity()) intScratch = BufferUtils.createIntBuffer(n);
		intScratch.clear().limit(n);
		return intScratch;
	}

	public void glEnable(int cap) { GL11.glEnable(cap); }
	public void glDisable(int cap) { GL11.glDisable(cap); }
	public void glEnableClientState(int array) { GL11.glEnableClientState(array); }
	public void glDisableClientState(int array) { GL11.glDisableClientState(array); }
	public void glHint(int target, int mode) { GL11.glHint(target, mode); }
	public String glGetString(int name) { return GL11.glGetString(name); }
	public void glViewport(int x, int y, int width, int height) { GL11.glViewport(x, y, width, height); }
	public void glClearColor(float r, float g, float b, float a) { GL11.glClearColor(r, g, b, a); }
	public void glClearDepth(double depth) { GL11.glClearDepth(depth); }
	public void glClear(int mask) { GL11.glClear(mask); }
	public void glDepthFunc(int func) { GL11.glDepthFunc(func); }
	public void glDepthMask(boolean flag) { GL11.glDepthMask(flag); }
	public void glFrontFace(int mode) { GL11.glFrontFace(mode); }
	public void glCullFace(int mode) { GL11.glCullFace(mode); }
	public void glShadeModel(int mode) { GL11.glShadeModel(mode); }
	public void glLineWidth(float width) { GL11.glLineWidth(width); }
	public void glPolygonOffset(float factor, float units) { GL11.glPolygonOffset(factor, units); }
	public void glBlendFunc(int sfactor, int dfactor) { GL11.glBlendFunc(sfactor, dfactor); }
	public void glAlphaFunc(int func, float ref) { GL11.glAlphaFunc(func, ref); }
	public void glColor4f(float r, float g, float b, float a) { GL11.glColor4f(r, g, b, a); }

	public void glMatrixMode(int mode) { GL11.glMatrixMode(mode); }
	public void glLoadIdentity() { GL11.glLoadIdentity(); }
	public void glPushMatrix() { GL11.glPushMatrix(); }
	public void glPopMatrix() { GL11.glPopMatrix(); }
	public void glLoadMatrixf(float[] m, int offset) { GL11.glLoadMatrix(floats(m, offset)); }
	public void glMultMatrixf(float[] m, int offset) { GL11.glMultMatrix(floats(m, offset)); }

	public void glLightfv(int light, int pname, float[] params, int offset) {
		GL11.glLight(light, pname, floats(params, offset));
	}
	public void glLightModelfv(int pname, float[] params, int offset) {
		GL11.glLightModel(pname, floats(params, offset));
	}
	public void glMaterialf(int face, int pname, float param) { GL11.glMaterialf(face, pname, param); }
	public void glMaterialfv(int face, int pname, float[] params, int offset) {
		GL11.glMaterial(face, pname, floats(params, offset));
	}
	public void glFogf(int pname, float param) { GL11.glFogf(pname, param); }
	public void glFogfv(int pname, float[] params, int offset) { GL11.glFog(pname, floats(params, offset)); }

	/** Copies as many values as fit in params from offset on, at most 16. */
	public void glGetIntegerv(int pname, int[] params, int offset) {
		IntBuffer b = ints(16);
		GL11.glGetInteger(pname, b);
		// JOGL passes the array to glGetIntegerv, which fills only as many ints as pname yields;
		// here up to 16 are always copied, and those GL did not write hold whatever the shared
		// scratch buffer last held.
		b.get(params, offset, Math.min(16, params.length - offset));
	}
	public void glGetDoublev(int pname, double[] params, int offset) {
		doubleScratch.clear();
		GL11.glGetDouble(pname, doubleScratch);
		// Doubles work the same way: up to 16 values are copied, including any past the ones GL
		// wrote.
		doubleScratch.get(params, offset, Math.min(16, params.length - offset));
	}

	public void glActiveTexture(int texture) { GL13.glActiveTexture(texture); }
	public void glClientActiveTexture(int texture) {
		GL13.glClientActiveTexture(texture);
		clientActiveTexture = texture;
	}
	public void glBindTexture(int target, int texture) { GL11.glBindTexture(target, texture); }
	public void glGenTextures(int n, int[] textures, int offset) {
		IntBuffer b = ints(n);
		GL11.glGenTextures(b);
		b.get(textures, offset, n);
	}
	public void glTexParameterf(int target, int pname, float param) { GL11.glTexParameterf(target, pname, param); }
	public void glTexEnvf(int target, int pname, float param) { GL11.glTexEnvf(target, pname, param); }
	public void glTexImage2D(int target, int level, int internalFormat, int width, int height, int border,
			int format, int type, Buffer pixels) {
		// Only ByteBuffer pixels are taken, unlike JOGL, which accepts any buffer here; a
		// FloatBuffer or IntBuffer fails the cast.
		GL11.glTexImage2D(target, level, internalFormat, width, height, border, format, type, (ByteBuffer) pixels);
	}

	public void glGenBuffers(int n, int[] buffers, int offset) {
		IntBuffer b = ints(n);
		GL15.glGenBuffers(b);
		b.get(buffers, offset, n);
	}
	public void glDeleteBuffers(int n, int[] buffers, int offset) {
		IntBuffer b = ints(n);
		b.put(buffers, offset, n).flip();
		GL15.glDeleteBuffers(b);
	}
	public void glBindBuffer(int target, int buffer) { GL15.glBindBuffer(target, buffer); }
	/** Uploads size bytes of data from its position (size bytes are reserved when data is null). */
	public void glBufferData(int target, int size, Buffer data, int usage) {
		if (data == null) {
			GL15.glBufferData(target, (long) size, usage);
			return;
		}
		Buffer sized = data.duplicate();
		// size stays a byte count, as in JOGL, and is turned into elements: 2 bytes per short, 1
		// per byte and 4 for anything else, so 24 bytes of a FloatBuffer become 6 floats. JOGL
		// takes any buffer type, while here a DoubleBuffer ends in the ByteBuffer cast.
		sized.limit(sized.position() + size / (data instanceof ShortBuffer ? 2 : data instanceof ByteBuffer ? 1 : 4));
		if (sized instanceof FloatBuffer) GL15.glBufferData(target, (FloatBuffer) sized, usage);
		else if (sized instanceof ShortBuffer) GL15.glBufferData(target, (ShortBuffer) sized, usage);
		else if (sized instanceof IntBuffer) GL15.glBufferData(target, (IntBuffer) sized, usage);
		else GL15.glBufferData(target, (ByteBuffer) sized, usage);
	}

	/**
	 * The bytes of a pointer buffer, for LWJGL's forms that take the caller's type (JOGL passes any
	 * buffer's memory with the type given): a ByteBuffer as it is, an IntBuffer (say one holding
	 * float bits) copied from its position on. The copy is kept per array until the next pointer
	 * call for that array, since GL reads client arrays only when drawing.
	 */
	private ByteBuffer bytes(int array, Buffer pointer) {
		if (pointer instanceof ByteBuffer) return (ByteBuffer) pointer;
		Integer key = array == GL11.GL_TEXTURE_COORD_ARRAY ? clientActiveTexture : array;
		IntBuffer ints = ((IntBuffer) pointer).duplicate();
		ByteBuffer copy = arrayCopies.get(key);
		if (copy == null || copy.capacity() < ints.remaining() * 4) {
			copy = BufferUtils.createByteBuffer(ints.remaining() * 4);
			arrayCopies.put(key, copy);
		}
		copy.clear().limit(ints.remaining() * 4);
		copy.asIntBuffer().put(ints);
		return copy;
	}

	// Pointer calls: a FloatBuffer goes through LWJGL's float form (type GL_FLOAT), other buffers
	// as bytes with the caller's type; a long is an offset into the bound array buffer.
	public void glVertexPointer(int size, int type, int stride, Buffer pointer) {
		// For a FloatBuffer the type argument is ignored and GL_FLOAT is used, where JOGL passes
		// the caller's type. Besides FloatBuffer, only ByteBuffer and IntBuffer get through bytes,
		// while JOGL accepts any buffer.
		if (pointer instanceof FloatBuffer) GL11.glVertexPointer(size, stride, (FloatBuffer) pointer);
		else GL11.glVertexPointer(size, type, stride, bytes(GL11.GL_VERTEX_ARRAY, pointer));
	}
	public void glVertexPointer(int size, int type, int stride, long offset) {
		GL11.glVertexPointer(size, type, stride, offset);
	}
	public void glColorPointer(int size, int type, int stride, Buffer pointer) {
		if (pointer instanceof FloatBuffer) GL11.glColorPointer(size, stride, (FloatBuffer) pointer);
		else GL11.glColorPointer(size, type, stride, bytes(GL11.GL_COLOR_ARRAY, pointer));
	}
	public void glColorPointer(int size, int type, int stride, long offset) {
		GL11.glColorPointer(size, type, stride, offset);
	}
	public void glNormalPointer(int type, int stride, Buffer pointer) {
		if (pointer instanceof FloatBuffer) GL11.glNormalPointer(stride, (FloatBuffer) pointer);
		else GL11.glNormalPointer(type, stride, bytes(GL11.GL_NORMAL_ARRAY, pointer));
	}
	public void glNormalPointer(int type, int stride, long offset) {
		GL11.glNormalPointer(type, stride, offset);
	}
	public void glTexCoordPointer(int size, int type, int stride, Buffer pointer) {
		if (pointer instanceof FloatBuffer) GL11.glTexCoordPointer(size, stride, (FloatBuffer) pointer);
		else GL11.glTexCoordPointer(size, type, stride, bytes(GL11.GL_TEXTURE_COORD_ARRAY, pointer));
	}
	public void glTexCoordPointer(int size, int type, int stride, long offset) {
		GL11.glTexCoordPointer(size, type, stride, offset);
	}

	public void glDrawArrays(int mode, int first, int count) { GL11.glDrawArrays(mode, first, count); }
	/** Draws count indices from the buffer's position; a ShortBuffer or IntBuffer sets the type. */
	public void glDrawElements(int mode, int count, int type, Buffer indices) {
		if (indices instanceof ShortBuffer) {
			ShortBuffer b = ((ShortBuffer) indices).duplicate();
			// For short and int index buffers the type argument is ignored and the buffer's class
			// picks GL_UNSIGNED_SHORT or GL_UNSIGNED_INT, whereas JOGL uses the type given.
			GL11.glDrawElements(mode, b.limit(b.position() + count));
		} else if (indices instanceof IntBuffer) {
			IntBuffer b = ((IntBuffer) indices).duplicate();
			GL11.glDrawElements(mode, b.limit(b.position() + count));
		} else {
			GL11.glDrawElements(mode, count, type, (ByteBuffer) indices);
		}
	}
	public void glDrawElements(int mode, int count, int type, long offset) {
		GL11.glDrawElements(mode, count, type, offset);
	}
}
