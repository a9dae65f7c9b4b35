/*
 * Builds WAV and AIFF files in memory with javax.sound.sampled and decodes them through
 * AudioLoader. The decoded data is read back as 16-bit samples in native byte order and checked
 * for channels, rate and values. An Ogg resource is checked by sample count, loudness and zero
 * crossings, not by exact values. Data that does not match the named format, and data that is no
 * sound at all, must raise IOException.
 */
package com.fentaria.openal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Test;

public class AudioLoaderTest {

	/** A sound file of the given type holding the sample bytes as they are. */
	private static InputStream file(AudioFileFormat.Type type, AudioFormat format, byte[] samples) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The frame count is the byte length over the frame size; for example, 4 bytes of 16-bit
		// stereo make 1 frame.
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(samples), format,
				samples.length / format.getFrameSize()), type, out);
		return new ByteArrayInputStream(out.toByteArray());
	}

	private static ShortBuffer samples(OggData data) {
		// duplicate gives an independent position and order, so reading the samples leaves the
		// decoded buffer untouched.
		return data.data.duplicate().order(ByteOrder.nativeOrder()).asShortBuffer();
	}

	@Test
	public void wavAndAifDecodeToNativeSixteenBitSamples() throws Exception {
		// 8-bit unsigned mono WAV is widened to 16 bits
		OggData wav = AudioLoader.decodeSampled(file(AudioFileFormat.Type.WAVE,
				new AudioFormat(AudioFormat.Encoding.PCM_UNSIGNED, 8000, 8, 1, 1, 8000, false),
				new byte[] { (byte) 128, (byte) 255, 0 }));
		assertEquals(1, wav.channels);
		assertEquals(8000, wav.rate);
		ShortBuffer w = samples(wav);
		assertEquals(3, w.remaining());
		// Unsigned 128 is mid-scale and becomes 0, and 0 becomes -32768; 255 must reach at least
		// 127 << 8 = 32512.
		assertEquals(0, w.get(0));
		assertTrue(w.get(1) >= 127 << 8);
		assertEquals(-32768, w.get(2));

		// 16-bit big-endian stereo AIFF keeps its values in native order
		OggData aif = AudioLoader.decodeSampled(file(AudioFileFormat.Type.AIFF,
				new AudioFormat(22050, 16, 2, true, true), new byte[] { 0x12, 0x34, (byte) 0xff, (byte) 0xfe }));
		assertEquals(2, aif.channels);
		assertEquals(22050, aif.rate);
		ShortBuffer a = samples(aif);
		assertEquals(2, a.remaining());
		// The big-endian bytes 0x12 0x34 give 0x1234, and 0xff 0xfe give -2.
		assertEquals(0x1234, a.get(0));
		assertEquals(-2, a.get(1));
	}

	@Test
	public void oggDecodesToTheSineItHolds() throws Exception {
		// 0.2 s of a 440 Hz sine at half volume, 8000 Hz mono
		OggData ogg = AudioLoader.decodeOgg(getClass().getResourceAsStream("tiny.ogg"));
		assertEquals(1, ogg.channels);
		assertEquals(8000, ogg.rate);
		ShortBuffer s = samples(ogg);
		// 0.2 s at 8000 Hz is 1600 samples, allowed to be off by 200.
		assertEquals(1600, s.remaining(), 200);
		int crossings = 0;
		double sum = 0;
		for (int i = 0; i < s.remaining(); i++) {
			sum += s.get(i) * (double) s.get(i);
			if (i > 0 && (s.get(i - 1) < 0) != (s.get(i) < 0)) {
				crossings++;
			}
		}
		// A sine's RMS is its amplitude over √2: 0.5 × 32767 / 1.414 ≈ 11585, within 1500.
		assertEquals(0.5 * 32767 / Math.sqrt(2), Math.sqrt(sum / s.remaining()), 1500);
		// A sine crosses zero twice per cycle: 440 × 2 × 1600 / 8000 = 176 crossings, within 6.
		assertEquals(440 * 2 * s.remaining() / 8000.0, crossings, 6);
	}

	@Test
	public void otherDataIsRefused() throws Exception {
		byte[] wav = new byte[200];
		// The WAV holds a header plus 100 sample bytes, so the 200-byte array keeps valid WAV data
		// followed by zeros.
		file(AudioFileFormat.Type.WAVE, new AudioFormat(8000, 16, 1, true, false), new byte[100]).read(wav);
		for (String format : new String[] { "OGG", "MP3" }) {
			try {
				AudioLoader.getAudio(format, new ByteArrayInputStream(wav));
				// Reaching fail means WAV data labelled with this format was accepted, and the
				// message names which format.
				fail(format);
			} catch (IOException expected) {
			}
		}
		try {
			// Text that no reader recognises must also raise IOException.
			AudioLoader.decodeSampled(new ByteArrayInputStream("not a sound".getBytes()));
			fail();
		} catch (IOException expected) {
		}
	}
}
