/*
 * Holds the one OpenAL device and its sources, opened lazily by init and closed by clear. Loaders
 * call createBuffer, and audio objects call playAsSound or playAsMusic. They then reach their
 * source again through sourceHolding, which checks that their buffer is still on it, because later
 * plays reuse effect sources. The soundWorks flag guards every OpenAL call, so without a device
 * the setters only store the switches and volumes.
 */
package com.fentaria.openal;

import org.lwjgl.LWJGLException;
import org.lwjgl.openal.AL;
import org.lwjgl.openal.AL10;

import java.io.IOException;

/**
 * The one OpenAL device of the application with its pool of sources, and the global sound and
 * music switches and volumes. Source 0 plays the music, the others the sound effects. Volumes are
 * kept within 0 to 1 and scale the gain each play asks for. Without a device every play is refused
 * and the switches and volumes are only stored.
 */
public class SoundStore {

	/** Most sources asked of the device, music included */
	private static final int MAX_SOURCES = 16;

	private static final SoundStore store = new SoundStore();

	private boolean inited;
	private boolean soundWorks;
	/**
	 * Only the first sourceCount entries are real sources.
	 */
	private int[] sources = new int[MAX_SOURCES];
	private int sourceCount;
	private boolean soundOn = true;
	private boolean musicOn = true;
	private float soundVolume = 1.0f;
	private float musicVolume = 1.0f;
	/** The gain the current music was started with, before the music volume */
	private float musicGain = 1.0f;

	public static SoundStore get() {
		return store;
	}

	/**
	 * Opens the OpenAL device and its sources once. A failure is logged and leaves sound off
	 * for every play until clear allows another try.
	 */
	void init() {
		if (inited) {
			return;
		}
		inited = true;
		try {
			AL.create();
		} catch (LWJGLException | LinkageError ex) {
			Log.error("OpenAL could not be started, sound is disabled: " + ex);
			return;
		}
		// Sources are generated until the device reports an error, so sourceCount can end below
		// MAX_SOURCES; with only one source there are no effect sources and playAsSound always
		// returns -1.
		for (sourceCount = 0; sourceCount < MAX_SOURCES; sourceCount++) {
			int source = AL10.alGenSources();
			if (AL10.alGetError() != AL10.AL_NO_ERROR) {
				break;
			}
			sources[sourceCount] = source;
		}
		soundWorks = true;
		Log.info("OpenAL started with " + sourceCount + " sources");
	}

	/**
	 * Copies 16-bit samples into a new OpenAL buffer.
	 * 
	 * @return The buffer ID, or 0 when there is no device
	 */
	int createBuffer(OggData data) throws IOException {
		if (!soundWorks) {
			return 0;
		}
		int buffer = AL10.alGenBuffers();
		// Data with more than one channel is uploaded as stereo, and one channel as mono.
		AL10.alBufferData(buffer, data.channels > 1 ? AL10.AL_FORMAT_STEREO16 : AL10.AL_FORMAT_MONO16,
				data.data, data.rate);
		if (AL10.alGetError() != AL10.AL_NO_ERROR) {
			throw new IOException("OpenAL refused the audio data");
		}
		return buffer;
	}

	/**
	 * @return The OpenAL source at the given index while it still holds the buffer, otherwise -1
	 */
	int sourceHolding(int index, int buffer) {
		// The buffer check catches a source taken over by a later play, which the older Audio
		// would otherwise go on controlling.
		if (!soundWorks || index < 0 || index >= sourceCount
				|| AL10.alGetSourcei(sources[index], AL10.AL_BUFFER) != buffer) {
			return -1;
		}
		return sources[index];
	}

	/**
	 * Plays the buffer on the first effect source that is not playing.
	 * 
	 * @return The index of the source used, or -1 when sound is off or every source is busy
	 */
	int playAsSound(int buffer, float pitch, float gain, boolean loop, float x, float y, float z) {
		if (!soundWorks || !soundOn) {
			return -1;
		}
		// The search starts at 1 so that effects never take music source 0.
		for (int i = 1; i < sourceCount; i++) {
			if (AL10.alGetSourcei(sources[i], AL10.AL_SOURCE_STATE) != AL10.AL_PLAYING) {
				// The asked gain is scaled by the sound volume: a gain of 0.8 at volume 0.5 plays
				// at 0.4.
				start(sources[i], buffer, pitch, gain * soundVolume, loop);
				AL10.alSource3f(sources[i], AL10.AL_POSITION, x, y, z);
				AL10.alSourcePlay(sources[i]);
				return i;
			}
		}
		return -1;
	}

	/**
	 * Puts the buffer on the music source in place of any music, playing it unless music is off,
	 * in which case it starts when music is switched on.
	 * 
	 * @return The index of the music source, or -1 without a device
	 */
	int playAsMusic(int buffer, float pitch, float gain, boolean loop) {
		if (!soundWorks) {
			return -1;
		}
		// The unscaled gain is kept so that setMusicVolume can recompute the source gain later.
		musicGain = gain;
		start(sources[0], buffer, pitch, gain * musicVolume, loop);
		if (musicOn) {
			AL10.alSourcePlay(sources[0]);
		} else {
			// Rewind leaves the source in the initial state with its buffer attached, which
			// setMusicOn looks for when it starts the music later.
			AL10.alSourceRewind(sources[0]);
		}
		return 0;
	}

	private void start(int source, int buffer, float pitch, float gain, boolean loop) {
		// The source is stopped first because OpenAL does not accept a new buffer on a playing
		// source.
		AL10.alSourceStop(source);
		AL10.alSourcei(source, AL10.AL_BUFFER, buffer);
		AL10.alSourcef(source, AL10.AL_PITCH, pitch);
		AL10.alSourcef(source, AL10.AL_GAIN, gain);
		AL10.alSourcei(source, AL10.AL_LOOPING, loop ? AL10.AL_TRUE : AL10.AL_FALSE);
	}

	/**
	 * Music plays whole from one buffer, so no queue needs refilling here.
	 */
	public void poll(int delta) {
	}

	/**
	 * Switching sound off stops the sound effects playing and refuses new ones.
	 */
	public void setSoundOn(boolean sound) {
		soundOn = sound;
		if (!sound && soundWorks) {
			for (int i = 1; i < sourceCount; i++) {
				AL10.alSourceStop(sources[i]);
			}
		}
	}

	public boolean isSoundOn() {
		return soundOn;
	}

	/**
	 * Applies to the sound effects played from now on.
	 */
	public void setSoundVolume(float volume) {
		soundVolume = clamp(volume);
	}

	public float getSoundVolume() {
		return soundVolume;
	}

	/**
	 * Switching music off pauses it; switching it on again resumes it, or starts music put on
	 * while it was off.
	 */
	public void setMusicOn(boolean music) {
		musicOn = music;
		if (!soundWorks) {
			return;
		}
		int state = AL10.alGetSourcei(sources[0], AL10.AL_SOURCE_STATE);
		if (!music && state == AL10.AL_PLAYING) {
			AL10.alSourcePause(sources[0]);
		} else if (music && (state == AL10.AL_PAUSED
				|| (state == AL10.AL_INITIAL && AL10.alGetSourcei(sources[0], AL10.AL_BUFFER) != 0))) {
			AL10.alSourcePlay(sources[0]);
		}
	}

	public boolean isMusicOn() {
		return musicOn;
	}

	/**
	 * Applies at once to the music playing.
	 */
	public void setMusicVolume(float volume) {
		musicVolume = clamp(volume);
		if (soundWorks) {
			// Recomputed from the stored gain: a gain of 0.8 at a new volume of 0.25 gives 0.2.
			AL10.alSourcef(sources[0], AL10.AL_GAIN, musicGain * musicVolume);
		}
	}

	public float getMusicVolume() {
		return musicVolume;
	}

	private static float clamp(float volume) {
		return Math.max(0.0f, Math.min(1.0f, volume));
	}

	/**
	 * Closes the device, dropping every source and buffer; the switches and volumes stay. The
	 * next audio loaded opens the device again.
	 */
	public void clear() {
		if (soundWorks) {
			AL.destroy();
		}
		// Zeroing sourceCount as well as soundWorks keeps the loops and index checks away from the
		// destroyed source ids.
		inited = false;
		soundWorks = false;
		sourceCount = 0;
	}
}
