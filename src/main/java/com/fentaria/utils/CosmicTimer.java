package com.fentaria.utils;

/**
 * Times are kept as double seconds; System.nanoTime is only meaningful as a difference, so
 * startTime and prevTime serve as reference points.
 */
public final class CosmicTimer {
	public static long nanoSecond = 1000000000;
	double prevTime = 0;
	double startTime = 0;
	
	public CosmicTimer(){
		start();
	}
	
	/** Sets start and prev times to the current time. */
	public void start(){
		startTime = (double) System.nanoTime() / (double) nanoSecond;
		prevTime = startTime;
	}
	
	/** Get the time since start. */
	public double getTimeSinceStart(){
		double newTime = (double) System.nanoTime() / (double) nanoSecond;
		return newTime - startTime;
	}
	
	/** Returns the delta time and updates the previous time. */
	public double update(){
		// 16,666,667 ns since the previous call returns about 0.0167 s.
		double currentTime = (double) System.nanoTime() / (double) nanoSecond;
		double deltaTime = currentTime - prevTime;
		prevTime = currentTime;
		return deltaTime;
	}
}
