/*
 * Turns an encoded sound stream into a playable Audio. getAudio picks a decoder by format name:
 * Ogg Vorbis is decoded packet by packet with JOrbis, and WAV and AIF are converted by Java Sound.
 * Both paths end in oggData, which copies the samples into a direct buffer. The store's device is
 * opened if needed, the samples are uploaded to one buffer, and the length in seconds is computed.
 * BufferAudio routes every later call through the SoundStore singleton and keeps only its buffer
 * id and the index of the source it last played on.
 */
package com.fentaria.openal;

import com.jcraft.jogg.Packet;
import com.jcraft.jogg.Page;
import com.jcraft.jogg.StreamState;
import com.jcraft.jogg.SyncState;
import com.jcraft.jorbis.Block;
import com.jcraft.jorbis.Comment;
import com.jcraft.jorbis.DspState;
import com.jcraft.jorbis.Info;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteOrder;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

import org.lwjgl.BufferUtils;
import org.lwjgl.openal.AL10;
import org.lwjgl.openal.AL11;

/**
 * Loads a whole sound into one OpenAL buffer of the SoundStore. Every format is decoded to the
 * 16-bit samples in native byte order that OpenAL takes, so an OggData carries WAV and AIF
 * samples as well as decoded Ogg Vorbis.
 */
public class AudioLoader {

	/**
	 * Decoded samples must follow the platform byte order, since OpenAL reads the buffer in native
	 * order.
	 */
	private static final boolean BIG_ENDIAN = ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN;

	/**
	 * @param format
	 *            "OGG", "WAV" or "AIF"
	 * @param in
	 *            The stream holding the whole file
	 * @return The sound, silent when no OpenAL device could be opened
	 * @throws IOException
	 *             Indicates an unknown format or data that can not be decoded
	 */
	public static Audio getAudio(String format, InputStream in) throws IOException {
		OggData data;
		if (format.equals("OGG")) {
			data = decodeOgg(in);
		} else if (format.equals("WAV") || format.equals("AIF")) {
			data = decodeSampled(in);
		} else {
			throw new IOException("Unsupported audio format: " + format);
		}
		// init does nothing after its first call, so every load can call it; without a device,
		// createBuffer returns 0 and plays are refused.
		SoundStore.get().init();
		// Length is bytes divided by bytes per second: 441000 bytes of 16-bit stereo at 44100 Hz
		// give 441000 / (2 * 2 * 44100) = 2.5 seconds.
		return new BufferAudio(SoundStore.get().createBuffer(data),
				data.data.limit() / (2f * data.channels * data.rate));
	}

	/**
	 * Decodes a file Java Sound reads (WAV, AIF) to 16-bit samples.
	 */
	static OggData decodeSampled(InputStream in) throws IOException {
		try (AudioInputStream source = AudioSystem.getAudioInputStream(new BufferedInputStream(in))) {
			AudioFormat format = source.getFormat();
			// The target keeps the file's rate and channel count but asks for signed 16-bit
			// samples in native order, the layout createBuffer expects.
			AudioFormat pcm = new AudioFormat(format.getSampleRate(), 16, format.getChannels(), true, BIG_ENDIAN);
			return oggData(format.getChannels(), (int) format.getSampleRate(),
					AudioSystem.getAudioInputStream(pcm, source).readAllBytes());
		} catch (UnsupportedAudioFileException | IllegalArgumentException ex) {
			throw new IOException("Can not decode audio: " + ex.getMessage(), ex);
		}
	}

	/**
	 * Decodes the first logical Ogg Vorbis stream to 16-bit samples.
	 */
	static OggData decodeOgg(InputStream in) throws IOException {
		SyncState sync = new SyncState();
		StreamState stream = new StreamState();
		Page page = new Page();
		Packet packet = new Packet();
		Info info = new Info();
		Comment comment = new Comment();
		DspState dsp = new DspState();
		Block block = new Block(dsp);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// JOrbis returns its per-channel float arrays through pcm[0] and each channel's read
		// position through offsets.
		float[][][] pcm = new float[1][][];
		int[] offsets = null;
		int headers = 0;
		boolean eos = false;
		info.init();
		comment.init();
		while (!eos) {
			// Up to 4096 bytes are read straight into the sync state's buffer; pageout then yields
			// every complete page in it.
			int offset = sync.buffer(4096);
			int read = in.read(sync.data, offset, 4096);
			if (read < 0) {
				break;
			}
			sync.wrote(read);
			while (!eos && sync.pageout(page) == 1) {
				if (page.bos() != 0) {
					stream.init(page.serialno());
				}
				stream.pagein(page);
				while (stream.packetout(packet) == 1) {
					if (headers < 3) {
						// identification, comment and setup headers come first
						if (info.synthesis_headerin(comment, packet) < 0) {
							throw new IOException("Not Ogg Vorbis data");
						}
						if (++headers == 3) {
							// Decoding state can only be built after the third header, because
							// info is incomplete before then.
							dsp.synthesis_init(info);
							block.init(dsp);
							offsets = new int[info.channels];
						}
						continue;
					}
					if (block.synthesis(packet) == 0) {
						dsp.synthesis_blockin(block);
					}
					int samples;
					while ((samples = dsp.synthesis_pcmout(pcm, offsets)) > 0) {
						for (int i = 0; i < samples; i++) {
							for (int c = 0; c < info.channels; c++) {
								// Each float in [-1, 1] is scaled to 16 bits and clamped: 0.5
								// gives 16383, and 1.2 gives 39320, which is clamped to 32767.
								int value = Math.max(-32768, Math.min(32767, (int) (pcm[0][c][offsets[c] + i] * 32767)));
								// Channels are interleaved frame by frame, and each value is
								// written as two bytes in native order; write keeps only the low 8
								// bits of its argument.
								out.write(BIG_ENDIAN ? value >> 8 : value);
								out.write(BIG_ENDIAN ? value : value >> 8);
							}
						}
						dsp.synthesis_read(samples);
					}
				}
				eos = page.eos() != 0;
			}
		}
		if (headers < 3) {
			throw new IOException("Not Ogg Vorbis data");
		}
		return oggData(info.channels, info.rate, out.toByteArray());
	}

	private static OggData oggData(int channels, int rate, byte[] samples) {
		OggData data = new OggData();
		data.channels = channels;
		data.rate = rate;
		data.data = BufferUtils.createByteBuffer(samples.length);
		// flip sets the limit to the sample count and the position to 0, so getAudio and
		// alBufferData see exactly the samples.
		data.data.put(samples).flip();
		return data;
	}

	/**
	 * A sound in one OpenAL buffer, remembering the source it last played on. Each call first
	 * checks that the source still holds this buffer, since the SoundStore hands sources on.
	 */
	private static class BufferAudio implements Audio {

		private final int buffer;
		/** The length in seconds */
		private final float length;
		/**
		 * -1 before the first successful play and after stop; sourceHolding rejects it, so calls
		 * made then act on no source.
		 */
		private int index = -1;

		BufferAudio(int buffer, float length) {
			this.buffer = buffer;
			this.length = length;
		}

		public void stop() {
			// A source that now holds another buffer is left alone, so stopping never cuts off a
			// different sound.
			int source = SoundStore.get().sourceHolding(index, buffer);
			if (source != -1) {
				AL10.alSourceStop(source);
			}
			index = -1;
		}

		public int getBufferID() {
			return buffer;
		}

		public boolean isPlaying() {
			int source = SoundStore.get().sourceHolding(index, buffer);
			return source != -1 && AL10.alGetSourcei(source, AL10.AL_SOURCE_STATE) == AL10.AL_PLAYING;
		}

		public int playAsSoundEffect(float pitch, float gain, boolean loop) {
			return playAsSoundEffect(pitch, gain, loop, 0, 0, 0);
		}

		public int playAsSoundEffect(float pitch, float gain, boolean loop, float x, float y, float z) {
			index = SoundStore.get().playAsSound(buffer, pitch, gain, loop, x, y, z);
			return index;
		}

		public int playAsMusic(float pitch, float gain, boolean loop) {
			index = SoundStore.get().playAsMusic(buffer, pitch, gain, loop);
			return index;
		}

		public boolean setPosition(float position) {
			int source = SoundStore.get().sourceHolding(index, buffer);
			if (source == -1 || position < 0 || position >= length) {
				return false;
			}
			AL10.alSourcef(source, AL11.AL_SEC_OFFSET, position);
			return AL10.alGetError() == AL10.AL_NO_ERROR;
		}

		public float getPosition() {
			int source = SoundStore.get().sourceHolding(index, buffer);
			return source == -1 ? 0 : AL10.alGetSourcef(source, AL11.AL_SEC_OFFSET);
		}
	}
}
