/*
 * Wraps one PhysicsMaterial so that terrain triangles can carry it; the reference is fixed at
 * construction, but the material itself stays mutable.
 */
package com.fentaria.physics;

/**
 * A patch of terrain with its own material. Set as a collision triangle's userData, its bounce and
 * slide multiply those of a particle hitting that triangle.
 */
public class TerrainPatch
{
	private PhysicsMaterial material;

	public TerrainPatch(PhysicsMaterial material)
	{
		this.material = material;
	}

	public PhysicsMaterial getPhysicsMaterial()
	{
		return material;
	}
}
