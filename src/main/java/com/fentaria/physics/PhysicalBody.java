package com.fentaria.physics;

import com.fentaria.cosmic.Entity;
import com.fentaria.cosmic.PhysicsComponentManager;
import com.fentaria.scene.Matrix;
import com.fentaria.vecmath.Vector3f;

import java.io.Serializable;

/**
 * <p>
 * A PhysicalBody is responsible for updating the Entity's transform and collidable bounds on each frame
 * using a simulation of a real-world physical medium (e.g., particles). PhysicalBody can be as simple 
 * as a rigid body or as complex as a rope. 
 * </p>
 * 
 * Subclasses that simulate the physical representation of an object
 * in a physical environment. A {@link PhysicalBody} will update it's containing {@link Entity}s transform
 * and it's collidable components during the update phase. A {@link PhysicalBody} can store many different
 * kinds of objects such as particles, which are combined to represent rope or cloth objects for example.
 */
public class PhysicalBody implements Serializable
{
	private static final long serialVersionUID = 1L;

	/** scratch vector. */
	public final static Vector3f projection = new Vector3f();
	
	 /** Should the physics of this body be simulated. */
	protected boolean enabled = true;

	/** entity associated with this physical body. */
	public Entity entity;
	
	/** The damp on particle velocity. */
	protected float velocityDamp = 0.995f;
	
	/** The material of this physical body. */
	protected PhysicsMaterial material;
	
	/** The vector of constant force to apply to the whole body. */
	protected final Vector3f constantForce = new Vector3f();

	/** True if a constant force should be added to the total accumulated force in update(). */
	protected boolean constantForceOn = true;
	
	
	/** True if this body collided with the environment during the current frame. */
	protected boolean collidedWithEnvironmentThisFrame = false;
	
	
	/** True if this body floats. */
	boolean floatsOnWater = true;
	
	
	
	/**
	 * Get the enabled state of this physical body entity.
	 * 
	 * @return true if the physics entity is enabled.
	 */
	public boolean isEnabled()
	{
		return enabled;
	}
	
	/**
	 * Set the enabled state of the physical body. The enabled state determines if the entity is updated in the physical simulation.
	 * 
	 * @param enabled if true, update entity.
	 */
	public void setEnabled(boolean enabled)
	{
		// This class only stores the flag. PointMassBody clears it itself when its particle slows
		// below the minimum velocity, and neither class sets it back.
		this.enabled = enabled;
	}
	
	/**
	 * Get the entity associated with this physical body.
	 * @return the physics entity.
	 */
	public Entity getEntity()
	{
		return entity;
	}
	
	/** 
	 * Set the material of this physics body.
	 * 
	 * @param mat
	 */
	public void setMaterial(PhysicsMaterial mat)
	{
		this.material = mat;
	}
	
	/**
	 * Get the material of this physics body.
	 * 
	 * @return
	 */
	public PhysicsMaterial getMaterial()
	{
		return this.material;
	}

	/** 
	 * Set the velocity damp of the particle body. A value of 1 means
	 * no damping, less than 1 means the particle will lose velocity
	 * over time.
	 * 
	 * @param velocityDamp the particle body damp.
	 */
	public void setVelocityDamp(float velocityDamp)
	{
		// Stored without a range check. 0.995 applies until this is called.
		this.velocityDamp = velocityDamp;
	}

	/**
	 * Get the velocity damp for the particle body update.
	 *     
	 * @return the velocity damp.
	 */
	public float getVelocityDamp()
	{
		return velocityDamp;
	}

	/**
	 * Set the constant applied force to the provided force vector.
	 * 
	 * @param force
	 */
	public void setConstantForce(Vector3f force)
	{
		// Copies the components, so the caller may reuse its vector. Replaces any force added with
		// addConstantForce.
		this.constantForce.set(force);
	}

	/**
	 * Set the constant force if is enabled or not.
	 * 
	 * @param constantForceOn
	 */
	public void setConstantForceOn(boolean constantForceOn)
	{
		this.constantForceOn = constantForceOn;
	}
	
	/**
	 * Add additional force to apply to the whole body.
	 * @param force the additional force to apply to the particle body.
	 */
	public void addConstantForce(Vector3f force)
	{
		// Accumulates onto the current force, which persists across updates until setConstantForce
		// replaces it.
		this.constantForce.add(force);
	}
	
	/**
	 * Get the body force to apply to all particles.
	 * @return the particle body force.
	 */
	public Vector3f getConstantForce()
	{
		// Returns the internal vector itself, so changing it changes the force applied to the
		// body.
		return constantForce;
	}
	
	/**
	 * Get if the constant force is enabled.
	 * 
	 * @return true if constant force is enabled.
	 */
	public boolean isConstantForceOn()
	{
		return constantForceOn;
	}

	/**
	 * Get the collided with environment this frame state.
	 * 
	 * @return
	 */
	public boolean isCollidedWithEnvironmentThisFrame()
	{
		// Only subclasses set this. PointMassBody resets it before each collision pass, so it
		// describes the latest update only.
		return collidedWithEnvironmentThisFrame;
	}
	
	/**
	 * Activate any visualizations.
	 */
	public void activateVisualizer()
	{
		
	}
	
	/**
	 * Deactivate any visualizations.
	 */
	public void deactivateVisualizer()
	{
		
	}
	
	/**
	 * Update the physics system for this entity.
	 */
	public void update(float deltaTime)
	{
		// Every simulated subclass must override this. Calling it on a plain PhysicalBody always
		// throws.
		throw new UnsupportedOperationException("Not implemented in the base class.");
	}

	
	/**
	 * Move the center of the physical body to the provided position.
	 * @param pos
	 */
	public void setPosition(Vector3f pos)
	{
		// Implemented by sub-classes.
	}
	
	/**
	 * Get the position of the physical body.
	 * @param pos
	 */
	public void getPosition(Vector3f pos)
	{
		// Implemented by sub-classes.
	}
	
	/**
	 * Get the velocity of the physical body.
	 * @param vel
	 */
	public void getVelocity(Vector3f vel)
	{
		// Implemented by sub-classes.
	}
	
	/**
	 * Get the mass of the physical body.
	 * 
	 * @return
	 */
	public float getMass()
	{
		// Implemented by sub-classes.
		return 1;
	}
	
	
	/**
	 * Returns null unless overridden, and PointMassBody also returns null, so callers must handle
	 * a null transform.
	 */
	public Matrix getTransform()
	{
		// Implemented by sub-classes.
		return null;
	}
	
	/**
	 * Set the velocity of any Verlet particles to zero.
	 */
	public void stop()
	{
		// Implemented by sub-classes.
	}
	
	/**
	 * Set the position of the particles directly.
	 * 
	 * @param pos
	 */
	public void teleport(Vector3f pos)
	{
		// Implemented by sub-classes.
	}
	
	/**
	 * Check collision of this physical body with another physical body.
	 * 
	 * @param otherBody
	 * @return
	 */
	public boolean checkCollision(PhysicalBody otherBody)
	{
		// Implemented by sub-classes.
		return false;
	}
	
	/**
	 * Check for collision of this physical body to another using ParticleOriented representations.
	 * 
	 * @param particle
	 * @return
	 */
	public boolean checkCollision(VerletParticle particle, PhysicalBody otherBody)
	{
		// Implemented by sub-classes.
		return false;
	}
	
	/**
	 * A default collision response function.
	 * 
	 * @param force
	 */
	protected void collisionResponse(Vector3f collisionPoint, Vector3f force)
	{
		// Implemented by sub-classes.
	}
	
	/**
	 * Indicate the water level of the environment so the body can uplift if
	 * willing.
	 * 
	 * @param waterLevel
	 */
	public void waterLevelUpdate(float waterLevel)
	{
		// Implemented by sub-classes.
	}
	
	/**
	 * True if the body is in the water.
	 * 
	 * @return
	 */
	public boolean isInWater()
	{
		// Implemented by sub-classes.
		return false;
	}

	/**
	 * True if the body floats.
	 * 
	 * @return
	 */
	public boolean isFloatsOnWater()
	{
		return floatsOnWater;
	}
	
	/**
	 * Set if this body floats.
	 * 
	 * @param floatsOnWater
	 */
	public void setFloatsOnWater(boolean floatsOnWater)
	{
		this.floatsOnWater = floatsOnWater;
	}

	/**
	 * Explosion push has been called on this PhysicalBody. 
	 * 
	 * @param explosionCenter
	 * @param explosionRadius
	 * @param force
	 */
	public void onExplosionPush(Vector3f explosionCenter, float explosionRadius, float force)
	{
		// Give the underlying gameComponent a chance to respond to the event.
		boolean handled = entity.gameComponent.onExplosionPush(explosionCenter, explosionRadius, force);
		
		// If the GameComponent has not handled it, do the default. 
		if (!handled)
		{
			// Apply the explosion to this physical body.
			PhysicsComponentManager.explosionPush(this, explosionCenter, explosionRadius, force);
		}
	}
}
