/*
 * Random subclass keeping its own 48-bit linear congruential state, which next, nextInt and
 * nextFloat advance directly; only next is synchronized.
 */
package com.fentaria.utils;

import java.util.Random;

public class FastRandom extends Random {
    private static final long multiplier = 0x5DEECE66DL;
    private long seed; 
	private static final float inverseNormal = 1f / (float) (0xFFFFFF + 1);

    public FastRandom() { this.seed = new Random().nextLong(); }

	public FastRandom(long seed) {
		super(seed);
	    this.seed = seed;
	}

	protected synchronized int next(int bits) {
	    seed = (seed * multiplier + 0xBL) & ((1L << 48) - 1);
	    return (int)(seed >>> (48 - bits));
    }
		
	public int nextInt() {
	    seed = (seed * multiplier + 0xBL) & ((1L << 48) - 1);
	    return (int)(seed >>> (48 - 32));
    }

	public float nextFloat(){
		seed = (seed * multiplier + 0xBL) & ((1L << 48) - 1);
		// The top 24 bits times 1/2^24 give a float in [0, 1).
		return (float)(seed >>> (48 - 24)) * inverseNormal;
	}
}
