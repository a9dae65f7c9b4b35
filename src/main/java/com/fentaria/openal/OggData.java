/*
 * Plain holder for audio channel count, sample rate and data bytes.
 */
package com.fentaria.openal;

import java.nio.ByteBuffer;

public class OggData {
	public int channels;
	public int rate;
	public ByteBuffer data;

	public OggData() {
	}
}
