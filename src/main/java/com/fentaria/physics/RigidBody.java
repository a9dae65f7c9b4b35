package com.fentaria.physics;

import com.fentaria.cosmic.Entity;

/**
 * A ParticleBody that does no collision or water handling of its own. Its in-water state
 * is set from outside.
 */
public class RigidBody extends ParticleBody
{
	/** Is this body in the water. */
	boolean inWater = false;
	
	public RigidBody(Entity entity, ParticleBodyTransformDelegate transformDelegate, int count)
	{
		this(entity, transformDelegate, new DefaultParticleBodyUpdateDelegate(), count);
	}
	
	public RigidBody(Entity entity, ParticleBodyTransformDelegate transformDelegate, ParticleBodyUpdateDelegate updateDelegate, int count)
	{
		super(entity, transformDelegate, updateDelegate, count);
	}
	
	@Override
	public boolean checkCollision(PhysicalBody other)
	{
		return false;
	}
	
	/**
	 * Always false, so a PointMassBody checking against this body sees no collision and no
	 * callbacks run.
	 */
	@Override
	public boolean checkCollision(VerletParticle otherParticle, PhysicalBody other)
	{
		return false;
	}

	@Override
	public void environmentCollisionProcess()
	{
		
	}
	
	@Override
	public boolean environmentCollisionCheck()
	{
		return false;
	}

	/**
	 * Water level is ignored. The in-water state comes only from setInWater.
	 */
	@Override
	public void waterLevelUpdate(float waterLevel)
	{
		
	}
	
	@Override
	public boolean isInWater()
	{
		return this.inWater;
	}

	public void setInWater(boolean inWater)
	{
		this.inWater = inWater;
	}
}
