/*
 * SoundStore is a single shared instance, so After restores the switches and volumes and
 * AfterClass clears the store once at the end. The volume test needs no device. The playing tests
 * load two seconds of silent WAV through AudioLoader and are skipped through Assume when no buffer
 * was created. Gains are read straight from the OpenAL source that holds the buffer, which shows
 * how volume and the per-call gain combine.
 */
package com.fentaria.openal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.Test;
import org.lwjgl.openal.AL10;

/**
 * The switch and volume rules. The tests that play need an OpenAL device and are skipped without
 * one (for example with OpenAL Soft's wave back end: ALSOFT_CONF naming a file with
 * "[general] drivers=wave").
 */
public class SoundStoreTest {

	/**
	 * Every test sees the same store, so state left by one test carries into the next unless
	 * restore resets it.
	 */
	private final SoundStore store = SoundStore.get();

	@After
	public void restore() {
		store.setSoundOn(true);
		store.setMusicOn(true);
		store.setSoundVolume(1);
		store.setMusicVolume(1);
	}

	@AfterClass
	public static void close() {
		SoundStore.get().clear();
	}

	/** Two seconds of silence as a playing sound; skips the test without a device. */
	private static Audio audio() throws Exception {
		AudioFormat format = new AudioFormat(8000, 16, 1, true, false);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// 32000 bytes of 16-bit mono make 16000 frames, which is 2 s at 8000 Hz.
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[32000]), format, 16000),
				AudioFileFormat.Type.WAVE, out);
		Audio audio = AudioLoader.getAudio("WAV", new ByteArrayInputStream(out.toByteArray()));
		// A buffer id of 0 is taken to mean no device, and Assume marks the test skipped rather
		// than failed.
		Assume.assumeTrue("no OpenAL device", audio.getBufferID() != 0);
		return audio;
	}

	@Test
	public void volumesAreKeptWithinZeroToOne() {
		store.setSoundVolume(1.5f);
		store.setMusicVolume(-0.5f);
		// 1.5 is clamped down to 1, and -0.5 up to 0.
		assertEquals(1, store.getSoundVolume(), 0);
		assertEquals(0, store.getMusicVolume(), 0);
		store.setSoundVolume(0.25f);
		store.setMusicVolume(0.75f);
		assertEquals(0.25f, store.getSoundVolume(), 0);
		assertEquals(0.75f, store.getMusicVolume(), 0);
	}

	@Test
	public void soundOffStopsEffectsAndRefusesNewOnes() throws Exception {
		Audio audio = audio();
		store.setSoundVolume(0.5f);
		int index = audio.playAsSoundEffect(1, 0.5f, false);
		assertTrue(index > 0);
		assertTrue(audio.isPlaying());
		// The sound volume 0.5 times the call's 0.5 gives the source gain 0.25.
		assertEquals(0.25f, AL10.alGetSourcef(store.sourceHolding(index, audio.getBufferID()), AL10.AL_GAIN), 1e-6);
		store.setSoundOn(false);
		assertFalse(store.isSoundOn());
		assertFalse(audio.isPlaying());
		// While sound is off a new effect is refused with -1; once it is on again a positive index
		// is returned.
		assertEquals(-1, audio.playAsSoundEffect(1, 1, false));
		store.setSoundOn(true);
		assertTrue(audio.playAsSoundEffect(1, 1, false) > 0);
		assertTrue(audio.setPosition(1.5f));
		// 1.5 s lies inside the 2 s sound, but 2.5 s is past its end and is refused.
		assertFalse(audio.setPosition(2.5f));
		assertEquals(1.5f, audio.getPosition(), 0.2f);
		audio.stop();
		assertFalse(audio.isPlaying());
	}

	@Test
	public void musicOffPausesAndMusicOnResumesOrStarts() throws Exception {
		Audio audio = audio();
		store.setMusicOn(false);
		// Music is played on index 0 even while music is off, but it does not sound until music is
		// switched on.
		assertEquals(0, audio.playAsMusic(1, 0.5f, true));
		assertFalse(audio.isPlaying());
		store.setMusicOn(true);
		assertTrue(audio.isPlaying());
		store.setMusicOn(false);
		assertFalse(audio.isPlaying());
		store.setMusicOn(true);
		assertTrue(audio.isPlaying());
		store.setMusicVolume(0.5f);
		// The music volume 0.5 times the call's 0.5 gives the source gain 0.25.
		assertEquals(0.25f, AL10.alGetSourcef(store.sourceHolding(0, audio.getBufferID()), AL10.AL_GAIN), 1e-6);
		// a sound effect takes another source than the music
		assertTrue(audio.playAsSoundEffect(1, 1, false) > 0);
		audio.stop();
	}
}
