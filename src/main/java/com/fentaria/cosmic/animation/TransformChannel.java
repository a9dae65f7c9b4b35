/*
 * Stores a transform animation track as two tables keyed by time: translation rows of 4 floats and
 * rotation/scale rows of 10, each with its key time at index 0. compact builds these tables from
 * the keyframes in frames, then drops keys that straight-line interpolation between the kept
 * neighbours reproduces within a tolerance. During playback, a Cursor remembers the current
 * segment of each table, and getCurrentFrame searches from there. getInterpolatedFloats then
 * blends the two keys around the time into arrays the caller supplies. Each table needs at least
 * two rows.
 */
package com.fentaria.cosmic.animation;

import java.util.ArrayList;

//interpolate adjacent frames
public class TransformChannel extends Channel {
	/**
	 * Source keys read by compact(float); after compaction, playback reads only the translation
	 * and rotationScale tables.
	 */
	public transient FloatArrayKeyframe[] frames;

	/**
	 * Lookup state for one player: it keeps the segment index found last time for each table, so
	 * the next search starts near it instead of at the first key.
	 */
	public static final class Cursor {
		int currentFrameTrans = 0;
		int currentFrameRotate = 0;

		public void update(TransformChannel channel, float time) {
			currentFrameTrans = channel.getCurrentFrame(channel.translation, time, currentFrameTrans);
			currentFrameRotate = channel.getCurrentFrame(channel.rotationScale, time, currentFrameRotate);
		}

		void reset() {
			currentFrameTrans = 0;
			currentFrameRotate = 0;
		}
	}

	/**
	 * Returns the index i of the segment between row i and row i+1 that contains time; the
	 * parameter may be either table. A time at or before the first key gives 0, and a time at or
	 * after the second-to-last key gives the last segment, so playback holds at both ends.
	 * Otherwise the search runs forward or backward from the cached index. Example: keys at 0, 1,
	 * 2, 3, cached index 0 and time 1.5 check segment 0, then return 1.
	 */
	public int getCurrentFrame(float[][] translation, float time, int currentFrame) {
		if (time <= translation[0][0])
			return 0;
		if (time >= translation[translation.length - 2][0])
			return translation.length - 2;

		if (time >= translation[currentFrame][0]) {
			for (int i = currentFrame; i < translation.length - 1; ++i) {
				float timeLow = translation[i][0];
				float timeHigh = translation[i + 1][0];
				if (timeLow <= time && timeHigh > time) {
					return i;
				}
			}
		} else {
			for (int i = currentFrame; i >= 0; --i) {
				float timeLow = translation[i][0];
				float timeHigh = translation[i + 1][0];
				if (timeLow <= time && timeHigh > time) {
					return i;
				}
			}
		}
		return -1; // indicate error
	}

	public float[][] translation, rotationScale;

	/**
	 * Updates the cursor first so both tables are read at segments that match time; the outputs
	 * get 3 and 9 values.
	 */
	public void getInterpolatedTransform(Cursor cursor, float time, float[] translationOut,
			float[] rotationScaleOut) {
		cursor.update(this, time);
		getInterpolatedFloats(translation, translationOut, cursor.currentFrameTrans, time);
		getInterpolatedFloats(rotationScale, rotationScaleOut, cursor.currentFrameRotate, time);
	}

	/**
	 * Limits time to the segment and blends linearly; keys at times 1 and 3 with time 2 give alpha
	 * 0.5. Key times must differ, since alpha divides by their difference.
	 */
	public void getInterpolatedFloats(float[][] data, float[] interpOut, int currentFrame, float time) {

		float timeLow = data[currentFrame][0];
		float timeHigh = data[currentFrame + 1][0];
		if (time < timeLow) {
			time = timeLow;
		}
		if (time > timeHigh) {
			time = timeHigh;
		}
		if (timeLow <= time && timeHigh >= time) {
			float alpha = (time - timeLow) / (timeHigh - timeLow);
			interpolateSkipZeroIndex(alpha, data[currentFrame], data[currentFrame + 1], interpOut);
		} else {
			float alpha = (time - timeLow) / (timeHigh - timeLow);
		}

	}

	/**
	 * Row element i goes to output slot i-1, which skips the key time, and the output length sets
	 * how many values are read. Equal values are copied as they are, so channels that do not
	 * change stay exact.
	 */
	public static void interpolateSkipZeroIndex(float alpha, float[] matA, float[] matB, float[] output) {
		int length = output.length + 1; //offset for skipping time (index 0)
		for (int i = 1; i < length; ++i) {
			float matAValue = matA[i], matBValue = matB[i];
			if (matAValue == matBValue) {
				output[i - 1] = matAValue;
				continue;
			}
			output[i - 1] = matAValue + (matBValue - matAValue) * alpha;
		}
	}

	/**
	 * matA is an interpolated result with no time slot and matB is a full row, so matA[i-1] is
	 * compared with matB[i].
	 */
	public static boolean epsilonEqualsSkipZeroIndex(float[] matA, float[] matB, float epsilon) {
		int length = matA.length + 1; //offset for skipping time (index 0)
		for (int i = 1; i < length; ++i) {
			if (Math.abs(matA[i - 1] - matB[i]) > epsilon) {

				return false;
			}
		}
		return true;
	}

	public static void compact(TransformChannel[] channels, float epsilon) {
		for (int i = 0; i < channels.length; i++) {
			channels[i].compact(epsilon);
		}
	}

	/**
	 * Elements 3, 7 and 11 of each keyframe become the translation. Elements 0, 4, 8, then 1, 5,
	 * 9, then 2, 6, 10 become rotation/scale. Rotation/scale uses a tolerance one hundredth as
	 * large; for example 0.1 becomes 0.001.
	 */
	public void compact(float epsilon) {

		translation = new float[frames.length][];
		rotationScale = new float[frames.length][];

		for (int i = 0; i < frames.length; i++) {
			translation[i] = new float[4];
			translation[i][0] = frames[i].time;
			translation[i][1] = frames[i].data[3];
			translation[i][2] = frames[i].data[7];
			translation[i][3] = frames[i].data[11];

			rotationScale[i] = new float[10];
			rotationScale[i][0] = frames[i].time;

			rotationScale[i][1] = frames[i].data[0];
			rotationScale[i][2] = frames[i].data[4];
			rotationScale[i][3] = frames[i].data[8];

			rotationScale[i][4] = frames[i].data[1];
			rotationScale[i][5] = frames[i].data[5];
			rotationScale[i][6] = frames[i].data[9];

			rotationScale[i][7] = frames[i].data[2];
			rotationScale[i][8] = frames[i].data[6];
			rotationScale[i][9] = frames[i].data[10];
		}

		translation = compact(translation, epsilon);
		rotationScale = compact(rotationScale, epsilon * 0.01f);
	}

	/**
	 * Keeps the first row and the last row. Each middle row is predicted by interpolating from the
	 * last kept row to the row after it, and is kept only if the prediction misses by more than
	 * epsilon. Example: rows at times 0, 1, 2 holding 0, 5, 10 predict 5 at time 1, so that row is
	 * dropped.
	 */
	static float[][] compact(float[][] data, float epsilon) {
		float[] matIn = new float[data[0].length - 1]; //offset for skipping time (index 0)

		ArrayList<float[]> list = new ArrayList<float[]>();
		int startIndex = 0;
		list.add(data[startIndex]);
		for (int i = 0; i < data.length - 2; i++) {
			float timeLow = data[startIndex][0];
			float time = data[i + 1][0];
			float timeHigh = data[i + 2][0];
			if (timeLow <= time && timeHigh > time) {
				float alpha = (time - timeLow) / (timeHigh - timeLow);
				interpolateSkipZeroIndex(alpha, data[startIndex], data[i + 2], matIn);
				if (!epsilonEqualsSkipZeroIndex(matIn, data[i + 1], epsilon)) {
					startIndex = i + 1;
					list.add(data[i + 1]);
				}
			}
		}

		list.add(data[data.length - 1]);
		data = list.toArray(new float[0][0]);

		return data;
	}

	/**
	 * Does the same reduction over whole keyframes, comparing their full data arrays through
	 * Interpolator's interpolate and epsilonEquals, with the key time held separately.
	 */
	static FloatArrayKeyframe[] compact(FloatArrayKeyframe[] data, float epsilon) {
		float[] matIn = new float[data[0].data.length];

		ArrayList<FloatArrayKeyframe> list = new ArrayList<FloatArrayKeyframe>();
		int startIndex = 0;
		list.add(data[startIndex]);
		for (int i = 0; i < data.length - 2; i++) {
			float timeLow = data[startIndex].time;
			float time = data[i + 1].time;
			float timeHigh = data[i + 2].time;
			if (timeLow <= time && timeHigh > time) {
				float alpha = (time - timeLow) / (timeHigh - timeLow);
				Interpolator.interpolate(alpha, data[startIndex].data, data[i + 2].data, matIn);
				if (!Interpolator.epsilonEquals(matIn, data[i + 1].data, epsilon)) {
					startIndex = i + 1;
					list.add(data[i + 1]);
				}
			}
		}

		list.add(data[data.length - 1]);
		data = list.toArray(new FloatArrayKeyframe[0]);
		return data;
	}

}
