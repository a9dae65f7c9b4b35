/*
 * A serializable pair of coefficients for collision response; the fields are public and mutable,
 * so a change reaches every user of a shared instance.
 */
package com.fentaria.physics;

import java.io.Serializable;

/**
 * How a surface answers a hit: the velocity part along the surface normal is reflected and scaled
 * by bounce, the part along the surface is scaled by slide (1 keeps it, 0 stops it).
 */
public class PhysicsMaterial implements Serializable
{
	private static final long serialVersionUID = 1L;

	public float bounce;
	public float slide;

	public PhysicsMaterial(float bounce, float slide)
	{
		this.bounce = bounce;
		this.slide = slide;
	}
}
