package com.fentaria.physics;

import com.fentaria.collision.CollisionTriangleResult;
import com.fentaria.cosmic.CollisionComponent;
import com.fentaria.cosmic.CollisionComponentLines;
import com.fentaria.cosmic.CollisionComponentSceneGraph;
import com.fentaria.cosmic.Entity;
import com.fentaria.cosmic.Environment;
import com.fentaria.cosmic.PhysicsComponentManager;
import com.fentaria.scene.Matrix;
import com.fentaria.utils.CosmicDebug;
import com.fentaria.vecmath.Vector3f;

import java.util.ArrayList;
import java.util.List;

/**
 * The PointMassBody class represents a simple point in space simulated by a
 * single Verlet particle.
 */
public final class PointMassBody extends PhysicalBody
{
	
	/** The particle that this point mass represents. */
	private VerletParticle particle;
	
	/** Body forces accumulated. */
	private final Vector3f particleExternalForces = new Vector3f();
	
	/** Collision triangle result holder for all collision checks. */
	private final CollisionTriangleResult cth = new CollisionTriangleResult();
	
	/** Min absolute velocity allowed before the particle is disabled. */
	private float minAbsVelocity = 0.003f;
	
	/**
	 * Transient, so it is not serialized and comes back null. getVisualizer builds it again on
	 * demand.
	 */
	private transient ParticleBodyVisualizer visualizer = null;
	
	// Scratch vectors.
	private static final Vector3f scratch1 = new Vector3f();
	/**
	 * These static scratch vectors are shared by every PointMassBody. update, checkDisable,
	 * setPosition and isInWater must not run on two bodies at once.
	 */
	private static final Vector3f forceAccumulator = new Vector3f();
	
	
	public PointMassBody(Entity entity, PhysicsMaterial material, Vector3f position, float radius)
	{
		this.entity = entity;
		this.material = material;
		
		this.particle = new VerletParticle(position, true, radius);
		
		cth.setCollectHitTriangles(true);
	}
	
	@Override
	public void update(float deltaTime)
	{
		// The constant force acts only on a moveable particle. External forces, such as the water
		// force, are added either way.
		if (particle.moveable && constantForceOn)
		{
			forceAccumulator.set(constantForce);
		}
		else
		{
			forceAccumulator.set(0, 0, 0);
		}
		forceAccumulator.add(particleExternalForces);
		
		particle.verletIntegration(velocityDamp, forceAccumulator);
		
		CollisionComponent cc = entity.collisionComponent;
		// The sphere is moved to the integrated position before the environment check, so the
		// check sees this frame's position.
		cc.getBoundingSphere().set(particle.currentPosition, particle.radius);
		
		// Cleared before the check so it reports this frame only. It stays false when the particle
		// is not collidable or there is no environment.
		collidedWithEnvironmentThisFrame = false;
		
		// Check for collisions.
		collisionCheck();
		
		// Update the collision component to be where the particle is.
		cc.setPosition(particle.currentPosition);
		
		// See if this body should be disabled.
		checkDisable(minAbsVelocity);
		
		if (PhysicsComponentManager.isDebugVisualization())
		{
			// Update the body representation geometry.
			this.getVisualizer().update();
		}
	}

	/** Check the velocity of the particle and if under the minumum, disable the entity.
	 * 
	 * @param minVelocity
	 */
	public void checkDisable(float minVelocity)
	{
		Vector3f vel = scratch1;
		
		this.particle.getVelocity(vel);
		// Compares the largest component magnitude. A velocity of (0.002, -0.001, 0) against 0.003
		// disables the body, and nothing in this class enables it again.
		if (vel.getMaxAbs() < minVelocity)
			setEnabled(false);
	}
	
	@Override
	public void waterLevelUpdate(float waterLevel)
	{
		if (this.floatsOnWater)
		{
			if (particle.currentPosition.y < waterLevel)
			{
				if (particle.collidable && particle.moveable)
				{
					// The water force is set only while no upward external force is present. set
					// replaces the whole external force vector.
					if (this.particleExternalForces.y <= 0)
					{
						this.particleExternalForces.set(PhysicsComponentManager.waterForce);
					}
					// Velocity is damped on every call while the particle is below the water
					// level.
					this.particle.scaleVelocity(PhysicsComponentManager.waterDamp);
				}
			}
			else
			{
				// Above the water, only an upward external force is cleared. Zero or downward
				// forces are kept.
				if (this.particleExternalForces.y > 0)
				{
					this.particleExternalForces.set(0, 0, 0);
				}
			}
		}
	}
	
	@Override
	public boolean isInWater()
	{
		Environment env = Environment.get();
		if (env != null)
		{
			float waterLevel = env.getWaterLevel();
			
			// A copy of the position is passed. The y left in scratch1 after pickEnvironment is
			// compared, not the particle's own height.
			scratch1.set(particle.currentPosition);
			env.pickEnvironment(scratch1);
			
			if (scratch1.y < waterLevel)
				return true;
		}
		
		return false;
	}
	
	/**
	 * Check for an collision between this point mass body and another physical body and apply
	 * the impulse if colliding. Notify the physics component of each body of the collision
	 * so they can respond as they want. 
	 * 
	 * @param other the other physical body to check for a collision with.
	 * @return True if we have collided w/ other entity, false otherwise;
	 */
	@Override
	public boolean checkCollision(PhysicalBody other)
	{
		// The other body decides the collision for this particle. When it reports one, both
		// physics components are told, each with its own body first.
		boolean collide = other.checkCollision(this.particle, this);
		
		if (collide)
		{
			this.entity.physicsComponent.onBodyToBodyCollision(this, other);
			other.entity.physicsComponent.onBodyToBodyCollision(other, this);
		}
		
		return collide;
	}
	
	/**
	 * Check the particle-oriented representation of this body for colision against the particle of another body. 
	 */
	@Override
	public boolean checkCollision(VerletParticle otherParticle, PhysicalBody otherBody)
	{
		// particle.checkCollision leaves its results in static VerletParticle fields, so they are
		// read before any other check overwrites them. The offset is added to this particle and
		// subtracted from the other.
		boolean result = particle.checkCollision(otherParticle);
		if (result)
		{
			particle.setVelocity(VerletParticle.velocity);
			otherParticle.setVelocity(VerletParticle.velocityOther);

			particle.currentPosition.add(VerletParticle.resultPosOffset);
			otherParticle.currentPosition.sub(VerletParticle.resultPosOffsetOther);
		}
		return result;
	}
	
	private void collisionCheck()
	{
		// Non-collidable particles skip every check, the floor check included.
		if (!particle.collidable)
		{
			return;
		}

		
		Environment env = Environment.get();

		// No environment, nothing to collide with.
		if (env == null)
		{
			return;
		}
		
		// Check the type of the environment's collision component.
		if (env.getEntity().collisionComponent instanceof CollisionComponentSceneGraph)
		{
			CollisionComponentSceneGraph environmentCC = (CollisionComponentSceneGraph) env.getEntity().collisionComponent;	
			
			environmentCC.check(entity.collisionComponent, cth);
			
			collidedWithEnvironmentThisFrame = particle.checkEnvironmentCollision(cth, this.material);
		}
		else if (env.getEntity().collisionComponent instanceof CollisionComponentLines)
		{
			// Line environments are not collided against.
			CollisionComponentLines environmentCC = (CollisionComponentLines) env.getEntity().collisionComponent;
		}
		
		// No collision component in environment, do simpler floor check.
		else
		{
			// Only an environment whose collision component is neither scene graph nor lines gets
			// this floor clamp. A line environment gets no check at all.
			floorCollisionCheck();
		}
	}

	private void floorCollisionCheck()
	{
		// The floor is the plane y = 0. Only the y of the current position is clamped.
		float floorY = 0;
		
		// See if the particle is under the floor.
		float particleWorldY = getParticle().currentPosition.y;
		if (particleWorldY < floorY)
		{
			// Reset the position to be above floor.
			particle.currentPosition.y = floorY;
		}
	}
	
	
	/**
	 * Stop any body motion by zero'ing the velocity.
	 */
	@Override
	public void stop()
	{
		particle.setVelocityZero();
	}
	
	public VerletParticle getParticle()
	{
		return particle;
	}
	
	@Override
	public void setPosition(Vector3f pos)
	{
		// Velocity is read before the move and reapplied after it, so the jump in position does
		// not count as motion.
		Vector3f vel = scratch1;
		this.particle.getVelocity(vel);
		
		this.particle.currentPosition.set(pos);

		this.particle.setVelocity(vel);
	}

	@Override
	public void getPosition(Vector3f pos)
	{
		pos.set(particle.currentPosition);
	}
	
	@Override
	public Matrix getTransform()
	{
		return null;
	}
	
	@Override
	public void getVelocity(Vector3f vel)
	{
		this.particle.getVelocity(vel);
	}
	
	@Override
	public float getMass()
	{
		return this.particle.mass;
	}
	
	
	public float getMinAbsVelocity()
	{
		return minAbsVelocity;
	}

	public void setMinAbsVelocity(float minAbsVelocity)
	{
		this.minAbsVelocity = minAbsVelocity;
	}

	/**
	 * Get an accumulated force over time of the external forces to this particle body.
	 * 
	 * @return the vector with the accumulated body force.
	 */
	public Vector3f getParticleExternalForces()
	{
		// Returns the live vector. update() adds it every frame and never clears it.
		return particleExternalForces;
	}
	
	/**
	 * Perform a very simple collision reaction for this body.
	 */
	@Override
	protected void collisionResponse(Vector3f collisionPoint, Vector3f force)
	{
		// Shifting previousPosition by -force raises (current - previous) by force. The current
		// position is left as it is.
		particle.previousPosition.sub(force);
	}

	/**
	 * Get the visualizer for this point mass body.
	 * 
	 * @return
	 */
	public ParticleBodyVisualizer getVisualizer()
	{
		// Built lazily for a single particle with no constraints. It is attached to the debug root
		// once, when created.
		if (visualizer == null)
		{
			List<VerletParticle> bodyParticles = new ArrayList<VerletParticle>(1);
			bodyParticles.add(particle);
			
			List<StickConstraint> bodyConstraints = new ArrayList<StickConstraint>(0);
			visualizer = new ParticleBodyVisualizer(bodyParticles, bodyConstraints);
			activateVisualizer();
		}
		return visualizer;
	}

	@Override
	public void activateVisualizer()
	{
		// Include the visualizer in the debug root.
		if (visualizer != null) CosmicDebug.debugRoot.addChild(visualizer.getRoot());
	}

	@Override
	public void deactivateVisualizer()
	{
		// Remove the visualizer from the debug root.
		if (visualizer != null) CosmicDebug.debugRoot.removeChild(visualizer.getRoot());
	}
}
