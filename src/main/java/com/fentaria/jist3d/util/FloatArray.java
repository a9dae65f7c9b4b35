/*
 * Fills a float buffer either at explicit offsets or sequentially through the running index
 * cIndex, which each sequential write advances by the number of floats it stores. Vectors go in as
 * three floats and colours as four. The buffer can also be turned into raw IEEE bit patterns in a
 * parallel int array, or in arrays supplied by the caller.
 */
package com.fentaria.jist3d.util;

import com.fentaria.vecmath.Vector3f;

/**
 * Float data buffer with a running write index.
 */
public final class FloatArray {
	/**
	 * Never allocated here, so the caller must assign it before any write; writes past its end
	 * throw ArrayIndexOutOfBoundsException.
	 */
	public float[] data;
	/**
	 * Created lazily with the length of data at the time of creation, then holds floatToIntBits
	 * values.
	 */
	public int[] dataI;

	/**
	 * Never bounds-checked; call resetIndex before filling the buffer again from the start.
	 */
	public int cIndex;

	public FloatArray() {

	}

	public void allocateIntArray() {
		if (dataI == null)
			dataI = new int[data.length];
	}

	/**
	 * Returns the instance's own dataI array after refreshing it from data, so a later call
	 * overwrites what earlier callers hold.
	 */
	public int[] getIntDataCopy() {
		if (dataI == null)
			dataI = new int[data.length];
		final int size = data.length;
		for (int i = 0; i < size; i++)
			dataI[i] = Float.floatToIntBits(data[i]);
		return dataI;
	}

	/**
	 * Allocates a new array on each call, so the result is not shared with any instance.
	 */
	public static int[] getIntDataCopy(float[] dataIn) {
		int[] dataOut = new int[dataIn.length];
		for (int i = 0; i < dataIn.length; i++)
			dataOut[i] = Float.floatToIntBits(dataIn[i]);
		return dataOut;
	}

	/**
	 * Writes the int bits of each value in dataIn into dataOut.
	 * @param dataIn
	 * @param dataOut
	 */
	public static void getIntDataCopy(float[] dataIn, int[] dataOut) {
		// dataOut must be at least as long as dataIn; only the first dataIn.length slots are
		// written.
		final int dataInLength = dataIn.length;
		for (int i = 0; i < dataInLength; i++)
			dataOut[i] = Float.floatToIntBits(dataIn[i]);
	}

	public final void resetIndex() {
		cIndex = 0;
	}

	/**
	 * Writes x, y, z to index..index+2 and leaves cIndex unchanged.
	 */
	public final void setVector3f(int index, Vector3f p) {
		data[index] = p.x;
		data[index + 1] = p.y;
		data[index + 2] = p.z;
	}

	/**
	 * For example, cIndex 6 writes slots 6, 7, 8 and leaves cIndex at 9.
	 */
	public final void set(Vector3f p) {
		data[cIndex++] = p.x;
		data[cIndex++] = p.y;
		data[cIndex++] = p.z;
	}

	/**
	 * Static, so it can read a triple from any float array, not only data.
	 */
	public final static void get(int index, float[] dataIn, Vector3f p) {
		p.x = dataIn[index];
		p.y = dataIn[index + 1];
		p.z = dataIn[index + 2];
	}

	public final void set(float f) {
		data[cIndex++] = f;
	}

	public final void set(float f1, float f2) {
		data[cIndex++] = f1;
		data[cIndex++] = f2;
	}

	public final void set(float f, float g, float h) {
		data[cIndex++] = f;
		data[cIndex++] = g;
		data[cIndex++] = h;
	}

	public final void addAndSetCoord(Vector3f originP, Vector3f addVec) {
		data[cIndex++] = originP.x + addVec.x;
		data[cIndex++] = originP.y + addVec.y;
		data[cIndex++] = originP.z + addVec.z;
	}

	public final void subAndSetCoord(Vector3f originP, Vector3f subVec) {
		data[cIndex++] = originP.x - subVec.x;
		data[cIndex++] = originP.y - subVec.y;
		data[cIndex++] = originP.z - subVec.z;
	}

	public final void addAndSetCoord(int index, Vector3f originP, Vector3f addVec) {
		data[index] = originP.x + addVec.x;
		data[index + 1] = originP.y + addVec.y;
		data[index + 2] = originP.z + addVec.z;
	}

	public final void subAndSetCoord(int index, Vector3f originP, Vector3f subVec) {
		data[index] = originP.x - subVec.x;
		data[index + 1] = originP.y - subVec.y;
		data[index + 2] = originP.z - subVec.z;
	}

	public final void setColor4(int index, float[] colorBuffer) {
		data[index] = colorBuffer[0];
		data[index + 1] = colorBuffer[1];
		data[index + 2] = colorBuffer[2];
		data[index + 3] = colorBuffer[3];
	}

	public final void setColor4(float[] colorBuffer) {
		data[cIndex++] = colorBuffer[0];
		data[cIndex++] = colorBuffer[1];
		data[cIndex++] = colorBuffer[2];
		data[cIndex++] = colorBuffer[3];
	}

	/**
	 * Writes the same RGBA twice, so cIndex 0 ends at 8.
	 */
	public final void setColor4x2(float[] colorBuffer) {
		data[cIndex++] = colorBuffer[0];
		data[cIndex++] = colorBuffer[1];
		data[cIndex++] = colorBuffer[2];
		data[cIndex++] = colorBuffer[3];
		data[cIndex++] = colorBuffer[0];
		data[cIndex++] = colorBuffer[1];
		data[cIndex++] = colorBuffer[2];
		data[cIndex++] = colorBuffer[3];
	}

	/**
	 * Writes four copies of the RGBA, advancing cIndex by 16.
	 */
	public final void setColor4x4(float[] colorBuffer) {
		data[cIndex++] = colorBuffer[0];
		data[cIndex++] = colorBuffer[1];
		data[cIndex++] = colorBuffer[2];
		data[cIndex++] = colorBuffer[3];
		data[cIndex++] = colorBuffer[0];
		data[cIndex++] = colorBuffer[1];
		data[cIndex++] = colorBuffer[2];
		data[cIndex++] = colorBuffer[3];
		data[cIndex++] = colorBuffer[0];
		data[cIndex++] = colorBuffer[1];
		data[cIndex++] = colorBuffer[2];
		data[cIndex++] = colorBuffer[3];
		data[cIndex++] = colorBuffer[0];
		data[cIndex++] = colorBuffer[1];
		data[cIndex++] = colorBuffer[2];
		data[cIndex++] = colorBuffer[3];
	}

	/**
	 * Copies only the first eight values; cUValues must hold at least eight.
	 */
	public final void setUVs(float[] cUValues) {
		data[cIndex++] = cUValues[0];
		data[cIndex++] = cUValues[1];
		data[cIndex++] = cUValues[2];
		data[cIndex++] = cUValues[3];
		data[cIndex++] = cUValues[4];
		data[cIndex++] = cUValues[5];
		data[cIndex++] = cUValues[6];
		data[cIndex++] = cUValues[7];
	}
}
