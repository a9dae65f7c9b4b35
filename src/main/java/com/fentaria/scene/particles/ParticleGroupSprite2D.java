package com.fentaria.scene.particles;

import com.fentaria.cosmic.animation.SpriteAnimation;
import com.fentaria.cosmic.animation.SpriteAnimationCapsule;
import com.fentaria.cosmic.animation.SpriteAnimationFrame;
import com.fentaria.cosmic.terrain.TerrainFactory;
import com.fentaria.utils.MathUtils;
import com.fentaria.vecmath.Matrix4f;

import java.util.List;
import java.util.logging.Logger;

/**
 * Represents a group of 2D based particles whose animation is handled internally.
 */
public class ParticleGroupSprite2D extends ParticleGroup
{
	/**
	 * Note that set() copies only the reference, so both groups then share one animation capsule.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * This class represents a single particle.
	 */
	public final class ParticleSprite2D extends Particle
	{
		public boolean animate = true;				// if animation should be processed further
		public boolean animateForward = true;		// is animation being advanced forward?
		public String animationName = null;			// reference to the name of our animation
		public int animationFrameIndex = 0;			// reference to current animation frame
		public float frameDurationCounter = 0;		// frame duration counter
	}		
	
	// Our capsule of animations (one representation for all particles)
	SpriteAnimationCapsule animation = null;
	
	
	@Override
	public void set(ParticleGroup other)
	{
		super.set(other);
		if (other instanceof ParticleGroupSprite2D)
		{
			final ParticleGroupSprite2D pg = (ParticleGroupSprite2D) other;
			// The capsule is shared by reference. Changing it through either group affects both.
			animation = pg.animation;
		}		
	}
	
	
/**
 * Constructor that creates a new instance of <code>ParticleGroupSprite2D</code>
 * holding a single, non-expiring particle.
 */
public ParticleGroupSprite2D()
{
	type = ParticleGroupFactory.SPRITE_2D;

	// Particles live forever
	lifetime = -1;
	
	// One particle per group
	maxCount = 1;
	
	// Don't scale unless we want to
	startScale.x = startScale.y = 1f;
	finalScale.x = finalScale.y = 1f;
	
	// Don't do these computations
	autoEmit = false;
	useColorArray = false;
	
	gravity = false;
	applyVelocity = false;
}

@Override
public void updateParticleGeometry(Particle p, int count)
{
	// This is the fraction of the particle's lifetime already elapsed. With frameCount 15 and
	// lifetimeInverse 1/30 it gives 0.5, halfway between the start and final values.
	float alpha = p.frameCount * p.lifetimeInverse;

	scale.interpolate(startScale, finalScale, alpha);

	// The upper-left half-extent takes the group's interpolated x scale and the particle's own
	// scaleX. The upper-right one takes the y scales.
	upperLeftScaled.set(upperLeftVec);
	upperLeftScaled.scale(scale.x);
	upperLeftScaled.scale(p.scaleX);
	upperRightScaled.set(upperRightVec);
	upperRightScaled.scale(scale.y);
	upperRightScaled.scale(p.scaleY);

	// Keep the particle above the terrain
	if (TerrainFactory.mainTerrain != null)
	{
		// The clamp must run before the corners are written, so that the quad uses the corrected
		// height.
		float y = TerrainFactory.mainTerrain.getCollisionTerrain().getHeight(p.position.x, p.position.z);
		if (y + groundYOffset > p.position.y)
		{
			p.position.y = y + groundYOffset;
		}
	}

	// The four corners are written in a fixed order: +upperLeft, -upperRight, +upperRight,
	// -upperLeft.
	vertexArray.addAndSetCoord(p.position, upperLeftScaled);
	vertexArray.subAndSetCoord(p.position, upperRightScaled);
	vertexArray.addAndSetCoord(p.position, upperRightScaled);
	vertexArray.subAndSetCoord(p.position, upperLeftScaled);

	MathUtils.interpolate4f(startColor, finalColor, alpha, colorInterp);
	colorArray.setColor4x4(colorInterp);

	// Without a capsule, geometry and colour are still written but the UVs are left untouched.
	if (animation == null)
	{
		return;
	}
	
	// Get our particle instance
	ParticleSprite2D sp = (ParticleSprite2D) p;
	
	// Pull out the animation we wish to play
	SpriteAnimation anim = animation.getAnimation(sp.animationName);
	
	// If no animation OR should NOT be animated, then short circuit
	if (!sp.animate || anim == null)
	{
		return;
	}
	
	// Otherwise, animate particle...
	
	// Get our playback mode and our frame list
	SpriteAnimation.PlaybackMode mode = anim.getPlaybackMode();
	List<SpriteAnimationFrame> frames = anim.getFrames();
	// animationFrameIndex must lie within 0 to frames.size()-1 for the current animation.
	SpriteAnimationFrame frame = frames.get(sp.animationFrameIndex);
	
	// Set our UV's on the vertex structure
	uvArray.setUVs(frame.getUVs());
	
	// Advance the frame timer by one 30 Hz tick; each frame can have its own duration
	sp.frameDurationCounter += 0.033333335f;
	// Frame durations are in seconds. A 0.1 duration lasts about three updates, since 3 × 0.0333 ≈
	// 0.1.
	if (sp.frameDurationCounter >= frame.getDuration())
	{
		// Time left over past the duration is dropped, not carried into the next frame.
		sp.frameDurationCounter = 0;

		if (sp.animateForward)
		{
			sp.animationFrameIndex++;
		}
		else
		{
			sp.animationFrameIndex--;
		}
		
		if (sp.animationFrameIndex >= frames.size())
		{
			// If frame index come after the last one
			if (mode == SpriteAnimation.PlaybackMode.Loop)
			{
				// If our mode is loop, reset back to beginning of frame list
				sp.animationFrameIndex = 0;
			}
			else if (mode == SpriteAnimation.PlaybackMode.Oscillate)
			{
				// Reverse direction, starting from the last frame
				sp.animateForward = false;
				sp.animationFrameIndex = frames.size() - 1;
			}
			else
			{
				// Modes other than Loop and Oscillate stop at the end and rewind to the first
				// frame.
				sp.animate = false;
				sp.animationFrameIndex = 0;
			}
		}
		else
		{
			// If frame index went before the first frame
			if (sp.animationFrameIndex < 0)
			{
				if (mode == SpriteAnimation.PlaybackMode.Loop)
				{
					sp.animationFrameIndex = frames.size() - 1;
				}
				else if (mode == SpriteAnimation.PlaybackMode.Oscillate)
				{
					// Play forward again from the first frame
					sp.animateForward = true;
					sp.animationFrameIndex = 0;
				}
				else
				{
					// When a non-looping animation runs backward, it stops with the index on the
					// last frame.
					sp.animate = false;
					sp.animationFrameIndex = frames.size() - 1;
				}
			}
		}
	}
}

@Override
protected void createParticles(int count)
{
	// The requested count replaces the default maxCount of 1 set in the constructor.
	maxCount = count;

	// Make our particles
	for (int i = 0; i < maxCount; i++)
	{
		// The pool must hold only ParticleSprite2D instances, because every cast in this class
		// relies on it.
		Particle p = new ParticleSprite2D();
		pool.push(p);
	}
}

@Override
public ParticleSprite2D emitParticle()
{
	// The cast holds because createParticles fills the pool with ParticleSprite2D only.
	return (ParticleSprite2D) super.emitParticle();
}

@Override
public ParticleSprite2D emitParticle(Matrix4f mat)
{
	return (ParticleSprite2D) super.emitParticle(mat);
}

/**
 * Play a given animation on a particle.
 * @param name
 */
public static void playAnimation(String name, Particle p)
{
	// Get our particle instance
	ParticleSprite2D sp = (ParticleSprite2D) p;
	
	// The name is not checked here. An unknown name simply makes updates skip animation.
	sp.animationName = name;
	sp.animationFrameIndex = 0;
	sp.frameDurationCounter = 0;
	sp.animateForward = true;
	sp.animate = true;
}

/**
 * Modify animate flag (to turn on and off).
 * @param animate
 */
public static void setAnimate(boolean animate, Particle p)
{
	((ParticleSprite2D) p).animate = animate;
}

/**
 * Return flag affecting if animation should be applied.
 * @return
 */
public static boolean isAnimate(Particle p)
{
	return ((ParticleSprite2D) p).animate;
}

/**
 * Return the frame duration counter of a particle.
 * @param p
 */
public static float getFrameDurationCounter(Particle p)
{
	return ((ParticleSprite2D) p).frameDurationCounter;
}

/**
 * Return whether or not the animation system is applying this animation forward.
 * @return
 */
public static boolean isAnimateForward(Particle p)
{
	return ((ParticleSprite2D) p).animateForward;
}

/**
 * Modify animateForward member (usually set when reaching the end of animation)
 * @param animateForward Whether or not to apply animation forward.
 */
public static void setAnimateForward(boolean animateForward, Particle p)
{
	((ParticleSprite2D) p).animateForward = animateForward;
}

/**
 * Only the index changes; the duration counter and direction are kept.
 */
public static void setFirstFrame(Particle p)
{
	((ParticleSprite2D) p).animationFrameIndex = 0;
}

/**
 * Play a given animation on a particle, but from the last frame.  This is used for backwards playing animation.
 * @param name
 */
public void playAnimationBackwards(String name, Particle p)
{
	// Make sure animation is actually valid...
	if (animation != null)
	{
		// Get our particle instance
		ParticleSprite2D sp = (ParticleSprite2D) p;
		
		// Pull out the animation we wish to select
		SpriteAnimation anim = animation.getAnimation(name);
		
		if (anim != null)
		{
			sp.animationName = name;
			// An animation with no frames leaves the index at -1.
			sp.animationFrameIndex = anim.getFrames().size() - 1; // Set to the last item in the list
			sp.frameDurationCounter = 0;
			sp.animateForward = false;
			sp.animate = true;
		}
	}
	else
	{
		Logger.getLogger(this.getClass().getName()).severe("Can not play animation (backwards), there is no animation (null)");
	}
}

/**
 * Set to the last frame of the current animation.
 */
public void setLastFrame(Particle p)
{
	// Make sure animation is actually valid...
	if (animation != null)
	{
		// Get our particle instance
		ParticleSprite2D sp = (ParticleSprite2D) p;
		
		// Pull out the animation we wish to select and then select its last frame
		SpriteAnimation anim = animation.getAnimation(sp.animationName);
		
		if (anim != null)
		{
			// Only the index moves. The counter, direction and animate flag keep their values.
			sp.animationFrameIndex = anim.getFrames().size() - 1; // Set to the last item in the list
		}
	}
	else
	{
		Logger.getLogger(this.getClass().getName()).severe("Can not set last frame, there is no animation (null)");
	}
}

public SpriteAnimationCapsule getAnimation()
{
	return animation;
}

public void setAnimation(SpriteAnimationCapsule animation)
{
	this.animation = animation;
}
}
