/*
 * Generates points spaced evenly around a circle of the given radius centred on the origin;
 * calculatePoints builds and caches the array that getCircle and getPoint then read.
 */
package com.fentaria.utils;

import com.fentaria.vecmath.Vector2f;

public final class CircleUtil {
	private int points;
	private float radius;
	private Vector2f[] circle = null;
	
	public static Vector2f[] generatePoints(int points, float radius){
		CircleUtil circleUtil = new CircleUtil(points, radius);
		return circleUtil.calculatePoints();
	}
	
	public CircleUtil(int points, float radius){
		this.points = points;
		this.radius = radius;
	}
	
	public Vector2f[] calculatePoints(){
		circle = new Vector2f[points];
		// With 4 points, step is π/2, and negating cosine makes the first point (-radius, 0), with
		// later points turning toward +y.
		double step = 2d * Math.PI / points;
		double theta = 0;
		for(int i=0; i<points; i++){
			circle[i] = new Vector2f();
			circle[i].x = (float) Math.cos(theta) * -1 * radius;
			circle[i].y = (float) Math.sin(theta) * radius;
			theta += step;
		}
		return circle;
	}
	
	public Vector2f[] getCircle(){
		return circle;
	}
	
	public int getPoints(){
		return points;
	}
	
	/**
	 * Returns null until calculatePoints has run.
	 */
	public Vector2f getPoint(int index){
		if (circle != null)
			return circle[index];
		return null;
	}
}
