/*
 * Holds only this read, while JOGL's class also writes screenshots to files. Only the pack
 * alignment is set to 1 for the read and then restored.
 */
package com.sun.opengl.util;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.nio.ByteBuffer;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

/**
 * A stand-in for JOGL 1.1.1's Screenshot. JOGL's jar is served but its native libraries are not, for any
 * architecture here, so this class forwards to LWJGL 2, which is served with natives.
 * It reads the current context's read buffer with glReadPixels.
 */
public class Screenshot {

	/**
	 * Reads the lower left width x height pixels of the drawable whose context is current into a
	 * TYPE_3BYTE_BGR image, top row first.
	 */
	public static BufferedImage readToBufferedImage(int width, int height) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR);
		ByteBuffer pixels = BufferUtils.createByteBuffer(width * height * 3);
		int alignment = GL11.glGetInteger(GL11.GL_PACK_ALIGNMENT);
		GL11.glPixelStorei(GL11.GL_PACK_ALIGNMENT, 1);
		GL11.glReadPixels(0, 0, width, height, GL12.GL_BGR, GL11.GL_UNSIGNED_BYTE, pixels);
		GL11.glPixelStorei(GL11.GL_PACK_ALIGNMENT, alignment);
		// GL's rows run bottom to top, the image's top to bottom.
		byte[] data = ((DataBufferByte) image.getRaster().getDataBuffer()).getData();
		int row = width * 3;
		for (int y = 0; y < height; y++) {
			pixels.position((height - 1 - y) * row);
			pixels.get(data, y * row, row);
		}
		return image;
	}
}
