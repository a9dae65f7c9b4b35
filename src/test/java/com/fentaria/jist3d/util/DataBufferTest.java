/*
 * Checks how DataBuffer fills NIO buffers. Float data goes into a direct FloatBuffer that is
 * reused while the data fits. The int option stores float bits that getFloatBuffer reads back as
 * floats. Short index data fills a ShortBuffer. Each allocation leaves the buffer at position 0
 * with its limit at the data length.
 */
package com.fentaria.jist3d.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import org.junit.Test;

public class DataBufferTest {

	@Test
	public void floatDataFillsADirectBufferReusedWhileItFits() {
		DataBuffer db = new DataBuffer();
		// false selects a FloatBuffer holding the values as they are.
		db.allocateBuffer(new float[]{1, 2, 3, 4, 5, 6}, false);
		FloatBuffer first = (FloatBuffer) db.getBuffer();
		assertTrue(first.isDirect());
		// Position 0 and limit 6 leave the buffer ready to read all six values.
		assertEquals(0, first.position());
		assertEquals(6, first.limit());
		assertEquals(6f, first.get(5), 0);

		// smaller data reuses the buffer, with the limit at the new length
		db.allocateBuffer(new float[]{7, 8, 9}, false);
		assertSame(first, db.getBuffer());
		// The limit drops to the new length, 3, while the same buffer is kept.
		assertEquals(3, first.limit());
		assertEquals(9f, first.get(2), 0);

		// larger data grows into a new buffer
		db.allocateBuffer(new float[9], false);
		assertNotSame(first, db.getBuffer());
		assertEquals(9, db.getBuffer().limit());
	}

	@Test
	public void intDataHoldsFloatBitsReadableAsFloats() {
		DataBuffer db = new DataBuffer();
		// true stores each float's bits in an IntBuffer.
		db.allocateBuffer(new float[]{1.5f, -2f}, true);
		IntBuffer ib = (IntBuffer) db.getBuffer();
		assertEquals(Float.floatToIntBits(-2f), ib.get(1));
		// getFloatBuffer reads the same bits back as floats.
		assertEquals(-2f, db.getFloatBuffer().get(1), 0);

		// callers overwrite the int buffer with float bits; the float view follows
		ib.clear();
		ib.put(Float.floatToIntBits(4f)).flip();
		assertEquals(4f, db.getFloatBuffer().get(0), 0);

		// switching to float data replaces the int buffer
		db.allocateBuffer(new float[]{3}, false);
		assertTrue(db.getBuffer() instanceof FloatBuffer);
		// For float data, getFloatBuffer returns the buffer itself.
		assertSame(db.getBuffer(), db.getFloatBuffer());
	}

	@Test
	public void indicesFillAShortBuffer() {
		DataBuffer db = new DataBuffer();
		// The short overload takes index data.
		db.allocateBuffer(new short[]{0, 1, 2, 2, 3, 0});
		Buffer b = db.getBuffer();
		assertTrue(b instanceof ShortBuffer);
		assertEquals(6, b.limit());
		// Index 4 of {0, 1, 2, 2, 3, 0} is 3.
		assertEquals(3, ((ShortBuffer) b).get(4));
	}
}
