package com.fentaria.openal;

/**
 * Playback contract for one sound held in an OpenAL buffer. Positions are in seconds, both when
 * read and when set. setPosition reports whether the seek took effect, so callers should check its
 * result.
 */
public interface Audio {

	/**
	 * Stops any playing sound, the OpenAL source will be returned
	 * 
	 */

	public abstract void stop();

	/**
	 * Retrieves the OpenAL buffer ID. While you can actually queue these up
	 * against multiple sources the best way is to use this value when retrieving
	 * a get from the SoundStore.
	 * 
	 * @return The identifier assigned to the buffer containing the sound data
	 */

	public abstract int getBufferID();

	/**
	 * Indicates if the sound is currently playing
	 * 
	 * @return True if the sound is currently playing
	 */

	public abstract boolean isPlaying();

	/**
	 * Play the sound once
	 * 
	 */

	public abstract int playAsSoundEffect(float pitch, float gain, boolean loop);

	/**
	 * Play the sound at a given pitch and gain, and position.
	 * 
	 */
	public abstract int playAsSoundEffect(float pitch, float gain, boolean loop,
			float x, float y, float z);

	/**
	 * Play the sound once repeating if required
	 * 
	 */

	public abstract int playAsMusic(float pitch, float gain, boolean loop);

	/**
	 * Set the current position of the playback in seconds
	 * 
	 * @param position
	 *            The position in seconds within the track to set
	 * @return True if the position was set
	 */

	public abstract boolean setPosition(float position);

	/**
	 * Get the current position of the playback in seconds
	 * 
	 * @return The position in seconds into the track
	 */

	public abstract float getPosition();

}
