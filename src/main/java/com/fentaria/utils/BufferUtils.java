/*
 * Helpers for GL float buffers: allocating a direct, native-order buffer and scaling one RGBA
 * colour in place by absolute index, which leaves the buffer's position untouched.
 */
package com.fentaria.utils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * NIO buffer helpers.
 */
public final class BufferUtils {
	/** A direct float buffer in native byte order, as OpenGL needs. */
	public static FloatBuffer createFloatBuffer(int size) {
		// size counts floats, 4 bytes each.
		return ByteBuffer.allocateDirect(size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}

	/** Multiplies the RGBA colour of vertex index (4 floats per vertex) by r, g, b, a. */
	public static void mulInBuffer(float r, float g, float b, float a, FloatBuffer buf, int index) {
		// Vertex index 3 covers floats 12 to 15.
		int i = index * 4;
		buf.put(i, buf.get(i) * r);
		buf.put(i + 1, buf.get(i + 1) * g);
		buf.put(i + 2, buf.get(i + 2) * b);
		buf.put(i + 3, buf.get(i + 3) * a);
	}
}
