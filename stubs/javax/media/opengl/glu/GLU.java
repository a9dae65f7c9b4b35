/*
 * Holds only gluUnProject out of JOGL's many GLU calls, and each call fills direct buffers that
 * the instance keeps and reuses.
 */
package javax.media.opengl.glu;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import org.lwjgl.BufferUtils;

/**
 * A stand-in for JOGL 1.1.1's GLU. JOGL's jar is served but its native libraries are not, for any
 * architecture here, so this class forwards to LWJGL 2, which is served with natives.
 * gluUnProject goes to lwjgl_util's GLU, which computes in float: the double arguments are
 * narrowed and the result widened.
 */
public class GLU {

	private final FloatBuffer model = BufferUtils.createFloatBuffer(16);
	private final FloatBuffer proj = BufferUtils.createFloatBuffer(16);
	private final IntBuffer view = BufferUtils.createIntBuffer(4);
	private final FloatBuffer obj = BufferUtils.createFloatBuffer(4);

	/** Writes the object coordinates x, y, z into objPos from objPosOffset on. */
	public boolean gluUnProject(double winX, double winY, double winZ, double[] modelMatrix, int modelOffset,
			double[] projMatrix, int projOffset, int[] viewport, int viewportOffset, double[] objPos,
			int objPosOffset) {
		for (int i = 0; i < 16; i++) {
			model.put(i, (float) modelMatrix[modelOffset + i]);
			proj.put(i, (float) projMatrix[projOffset + i]);
		}
		view.clear();
		view.put(viewport, viewportOffset, 4).flip();
		boolean result = org.lwjgl.util.glu.GLU.gluUnProject((float) winX, (float) winY, (float) winZ, model,
				proj, view, obj);
		for (int i = 0; i < 3; i++) {
			objPos[objPosOffset + i] = obj.get(i);
		}
		return result;
	}
}
