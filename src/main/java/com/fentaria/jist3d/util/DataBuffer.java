/*
 * Wraps one direct NIO buffer and the GL object id it is uploaded to. The fill methods reuse the
 * existing buffer when it is of the same kind and large enough. The float fill can store raw float
 * bits in an IntBuffer while keeping a FloatBuffer view of the same bytes, which getFloatBuffer
 * returns; setBuffer drops that view. The id is mirrored in an int array and an IntBuffer, so
 * either binding can write it.
 */
package com.fentaria.jist3d.util;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

/**
 * A direct NIO buffer of geometry or image data plus the OpenGL object id it is uploaded to.
 * The id is kept twice: in idPointer for the JOGL calls (int[]) and in idPointerB for the LWJGL
 * calls (IntBuffer); -1 means no GL object yet.
 */
public final class DataBuffer {

	/**
	 * The data: a FloatBuffer, a ShortBuffer (indices), a ByteBuffer (image) or an IntBuffer
	 * holding float bits (see {@link #allocateBuffer(float[], boolean)}).
	 */
	public Buffer buffer = null;

	public final int[] idPointer = new int[]{-1};

	/**
	 * put(0, -1) is an absolute put, so the position stays 0 for GL calls that read the buffer.
	 */
	public final IntBuffer idPointerB = ByteBuffer.allocateDirect(4).order(ByteOrder.nativeOrder()).asIntBuffer().put(0, -1);

	/**
	 * Float view of the bytes behind an int buffer made by allocateBuffer(data, true).
	 */
	private FloatBuffer floatView = null;

	public Buffer getBuffer() {
		return buffer;
	}

	public void setBuffer(Buffer buffer) {
		this.buffer = buffer;
		// A buffer set from outside has no float view, so getFloatBuffer returns null for anything
		// but a FloatBuffer.
		floatView = null;
	}

	/**
	 * The data as floats for GL pointer calls: the buffer itself, or the float view of an int
	 * buffer holding float bits.
	 */
	public FloatBuffer getFloatBuffer() {
		return buffer instanceof FloatBuffer ? (FloatBuffer) buffer : floatView;
	}

	/**
	 * JOGL generates ids into idPointer and LWJGL into idPointerB; whichever was written is
	 * returned, idPointer first.
	 */
	public int getId() {
		// When both stores hold ids, the idPointer value wins; when neither does, the result is
		// -1.
		return idPointer[0] != -1 ? idPointer[0] : idPointerB.get(0);
	}

	public void setId(int id) {
		// Writes both stores so that getId and isBound agree whichever binding reads them.
		idPointer[0] = id;
		idPointerB.put(0, id);
	}

	public int[] getIdPtr() {
		return idPointer;
	}

	/**
	 * True once a GL object id was generated for this buffer.
	 */
	public boolean isBound() {
		// -1, the initial value, means unbound; any id of 0 or above counts as bound.
		return getId() >= 0;
	}

	/**
	 * Fills the buffer with data, reusing the current buffer when it is of the same kind and
	 * large enough, otherwise allocating a new direct one. The limit is the data length and the
	 * position 0.
	 * @param data the values
	 * @param asInt store the float bits in an IntBuffer (for callers that write int bits)
	 * instead of a FloatBuffer
	 */
	public void allocateBuffer(float[] data, boolean asInt) {
		if (asInt) {
			IntBuffer ib;
			// The floatView check limits reuse to IntBuffers this method made, since only those
			// have a float view over their bytes.
			if (buffer instanceof IntBuffer && floatView != null && buffer.capacity() >= data.length) {
				ib = (IntBuffer) buffer;
				ib.clear();
			} else {
				// Both views wrap the same native-order bytes, so int bits written through ib read
				// back as the original floats through floatView.
				ByteBuffer bytes = ByteBuffer.allocateDirect(data.length * 4).order(ByteOrder.nativeOrder());
				ib = bytes.asIntBuffer();
				buffer = ib;
				floatView = bytes.asFloatBuffer();
			}
			for (int i = 0; i < data.length; i++) {
				ib.put(Float.floatToRawIntBits(data[i]));
			}
			// flip sets ib's limit to data.length. floatView keeps its own position and limit, so
			// it is set to the same range next: 3 floats in a reused 8-capacity buffer leave both
			// limits at 3.
			ib.flip();
			floatView.clear().limit(data.length);
		} else {
			FloatBuffer fb;
			if (buffer instanceof FloatBuffer && buffer.capacity() >= data.length) {
				fb = (FloatBuffer) buffer;
				fb.clear();
			} else {
				// setBuffer also clears floatView, since a plain FloatBuffer needs none.
				fb = ByteBuffer.allocateDirect(data.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
				setBuffer(fb);
			}
			// flip leaves position 0 and limit data.length for GL to read; reused capacity beyond
			// the limit keeps its old values.
			fb.put(data).flip();
		}
	}

	/**
	 * Fills the buffer with indices, reusing the current ShortBuffer when it is large enough.
	 * The limit is the data length and the position 0.
	 */
	public void allocateBuffer(short[] data) {
		ShortBuffer sb;
		if (buffer instanceof ShortBuffer && buffer.capacity() >= data.length) {
			sb = (ShortBuffer) buffer;
			sb.clear();
		} else {
			// Two bytes per short index.
			sb = ByteBuffer.allocateDirect(data.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
			setBuffer(sb);
		}
		sb.put(data).flip();
	}
}
