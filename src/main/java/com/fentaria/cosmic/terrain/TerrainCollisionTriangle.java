package com.fentaria.cosmic.terrain;

import com.fentaria.collision.CollisionTriangle;

/**
 * Collision triangle of a Terrain.
 *
 * @see Terrain
 */
public final class TerrainCollisionTriangle extends CollisionTriangle {

	/** The A, B, C, and D values of the plane equation (Cartesian form). */
	float A, B, C, D;
}
