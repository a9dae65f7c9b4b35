package com.fentaria.scene.particles;

import com.fentaria.cosmic.terrain.TerrainFactory;
import com.fentaria.jist3d.util.VecmathUtil;
import com.fentaria.scene.Matrix;
import com.fentaria.vecmath.Matrix4f;
import com.fentaria.vecmath.Vector3f;

/** The sprite particle group */
public class ParticleGroupSprite extends ParticleGroup
{
	private static final long serialVersionUID = 1L;

	/** Y axis in local coordinates, instead of world - set */
	public Vector3f	yAxisLocal = null;

	/** Set */
	public void set (ParticleGroup other)
	{
		super.set (other);
		
		if (other instanceof ParticleGroupSprite)
		{
			ParticleGroupSprite pg = (ParticleGroupSprite) other;
			// A null source axis leaves this group's axis as it was. The copy goes into a separate
			// vector, so the two groups never share one.
			if (pg.yAxisLocal != null)
			{
				if (this.yAxisLocal != null)
				{
					this.yAxisLocal.set(pg.yAxisLocal);
				}
				else
				{
					this.yAxisLocal = new Vector3f(pg.yAxisLocal);
				}
			}
		}
	}

	/** Create a Sprite particle group, can be billboard, SHOULD be billboard - with the given type */
	public ParticleGroupSprite(boolean billboard, int type)
	{
		this.billboardState = billboard;
		this.type = type;
		
		// Sprite does not need this by default
		this.useColorArray	= false;
	}

	Vector3f toCam	= new Vector3f();

	/** Delta time */
	public float deltaTime = 1.0f;
	
	/** If set, discrete animation frames by view angle, else cylindrical rotation */
	public boolean yAxisDiscrete = false;

	/** Angle for rotational sprite */
	public float angle = 0.0f;

	/** Auto ground clamp on Y axis */
	public boolean autoGroundClamp = false;

	// Cos of angles
	static final float angle22	= (float)Math.cos(Math.toRadians(22.5));	
	/**
	 * These are sector bounds as cosines, about 0.924, 0.383, -0.383 and -0.924, in 45-degree
	 * bands.
	 */
	static final float angle67	= (float)Math.cos(Math.toRadians(67.5));	
	static final float angle112	= (float)Math.cos(Math.toRadians(112.5));	
	static final float angle157	= (float)Math.cos(Math.toRadians(157.5));	

	float[] angleBack	= new float	[2];
	float[] angleBack2	= new float	[2];

	Matrix localMat	= new Matrix();

	/** Reset particle for sprite group - using matrix, has vecs defined for rotation also */
	public void resetParticle(Particle p, Matrix4f emitMat)
	{
		// Location done later
		dir.set(emitVec);
		float alpha	= getNextRandom();
		// This is a linear blend between min and max. With min 2, max 6 and alpha 0.25, the speed
		// is 3.
		float emitSpeed		= ((1.0f - alpha) * emitSpeedMin) + (alpha * emitSpeedMax);
		dir.scale(emitSpeed);
			
		// Without a matrix the position and corner vectors keep their previous values. Only
		// velocity, lifetime and frame count are reset.
		if (emitMat != null)
		{
			// Compute emit location
			emitMat.getTranslation(emitLocation);

			// Corner vectors transformed by the emit matrix
			p.upperLeftVec.set (upperLeftVecSrc);
			p.upperRightVec.set (upperRightVecSrc);

			emitMat.transformVector(p.upperLeftVec);
			emitMat.transformVector(p.upperRightVec);

			// Set position
			p.position.set(emitLocation);
		}
		
		// Set velocity
		p.velocity.set(dir);

		// Compute life span
		p.computeLifetimeInverse(lifetime);

		// Reset frame count
		p.frameCount = 0;
	}
	
	/** Set update position geometry for sprite */
	public void updateParticleGeometry(Particle p, int count)
	{
		// These alias the inherited camera axes. Every path below overwrites both before the
		// in-place scaling at the end.
		Vector3f pXAxis = cameraXAxis;
		Vector3f pYAxis = cameraYAxis;

		// Continuous rotation around Y always
		if (!yAxisDiscrete)
		{
			// Up is always world in this define
			pYAxis.set (0, 1, 0);
			// This gives a zero axis when the camera looks straight along Y.
			pXAxis.cross(pYAxis, cameraZAxis);
			pXAxis.normalize();
		}
		// Discrete animation, not continuous rotation
		else
		{
			// Increment
			p.frameCount = (int)(p.frameCount + deltaTime);
	
			// Periodically move particle back to its reset position
			if ((p.frameCount + 1) % 500 == 0)
			{
				// This triggers only when frameCount lands exactly on 499, so with deltaTime 1 it
				// fires every 500 updates. A step that skips 499 never resets, and neither does a
				// deltaTime below 1, which truncates to no advance.
				p.position.set(p.resetPos);
				p.frameCount	= 0;
			}
			
			// Clamping applies only in discrete mode and is skipped while no main terrain exists.
			if(autoGroundClamp)
			{
				// Clamp particle to ground height
				if(TerrainFactory.mainTerrain != null)
					p.position.y = TerrainFactory.mainTerrain.getCollisionTerrain().getHeight(p.position.x, p.position.z);
			}

			// UV components
			float uShift	= 0.0f;
			float vShift	= 0.0f;
			// The sheet is 8 by 8 cells of 0.125 each. The row (vShift) picks the view sector and
			// the column (uShift) picks the animation frame.
			float uvWidth	= 1.0f / 8.0f;

			// Point to camera direction, flattened on Y
			toCam.set(p.position);
			toCam.sub(cameraPos);
			toCam.y	= 0.0f;
			// This has zero length when the camera is directly above the particle.
			toCam.normalize();

			// See what frame to show of particle
			p.forward.y	= 0.0f;
			p.forward.normalize();

			VecmathUtil.computeSignedAngleFromNormalsClampedY(p.forward, toCam, angleBack);
			float angle		= angleBack[0];
			float angleDir	= angleBack[1];
			
			// Also to world oZ to get rotation around Y
			VecmathUtil.computeSignedAngleFromNormalsClampedY(VecmathUtil.WorldZ, toCam, angleBack2);
			float angle2	= angleBack2[0];
			float angle2Dir	= angleBack2[1];

			// Do rotation
			localMat.setIdentity();
			localMat.setLocalZ (p.forward);

			// Sector tests run in order, the first match wins, and anything unmatched falls to row
			// 6.
			if(angle < -angle22)
			{
				vShift	= uvWidth * 2;
			}
			else
			if(angleDir < 0 && angle < angle112 && angle >= angle157)
			{
				vShift	= uvWidth;
			}
			else
			if(angleDir < 0 && angle >= angle112 && angle < angle67)
			{
				// vShift stays at zero
			}
			else
			if(angleDir >= 0 && angle < angle112 && angle >= angle157)
			{
				vShift	= uvWidth * 3;
			}
			else
			if(angleDir >= 0 && angle >= angle112 && angle < angle67)
			{
				vShift	= uvWidth * 4;
			}
			else
			if(angleDir < 0 && angle < angle22 && angle >= angle67)
			{
				vShift	= uvWidth * 7;
			}
			else
			if(angleDir >= 0 && angle < angle22 && angle >= angle67)
			{
				vShift	= uvWidth * 5;
			}
			else
				vShift	= uvWidth * 6;

			// Standard Y axis rotation, if not overridden by local Y axis
			if (yAxisLocal == null)
			{
				// Up vector for rotated output
				pYAxis.set (0, 1, 0);

				// Standard up to world behavior for particle
				if(angle2 < -angle22)
				{
					pXAxis.set(1,0,0);
				}
				else
				// Swing counter-clockwise
				if(angle2Dir < 0 && angle2 < angle112 && angle2 >= angle157)
				{
					pXAxis.set(1,0,1);
					pXAxis.normalize();
				}
				// Swing clockwise
				else
				if(angle2Dir >= 0 && angle2 < angle112 && angle2 >= angle157)
				{
					pXAxis.set(1,0,-1);
					pXAxis.normalize();
				}
				else
				if(angle2Dir < 0 && angle2 >= angle112 && angle2 < angle67)
				{
					pXAxis.set(0,0,1);
				}
				else
				if(angle2Dir >= 0 && angle2 >= angle112 && angle2 < angle67)
				{
					pXAxis.set(0,0,-1);
				}
				else
				if(angle2Dir < 0 && angle2 < angle22 && angle2 >= angle67)
				{
					pXAxis.set(-1, 0,1);
					pXAxis.normalize();
				}
				else
					if(angle2Dir >= 0 && angle2 < angle22 && angle2 >= angle67)
				{
					pXAxis.set(-1, 0,-1);
					pXAxis.normalize();
				}
				else
					pXAxis.set(-1,0,0);

				// U offset from current animation frame
				uShift	= uvWidth * (int)p.currentFrame;
			}
			else
			{
				pYAxis.set (yAxisLocal);

				pXAxis.cross(pYAxis, cameraZAxis);
				pXAxis.normalize();
			}
			
			// Update UVs
			uvArray.set (uShift, vShift);
			uvArray.set (uShift, vShift + uvWidth);
			uvArray.set (uShift + uvWidth, vShift);
			uvArray.set (uShift + uvWidth, vShift + uvWidth);

			// Increment
			p.currentFrame	+= 0.3f;
			// currentFrame is read before this step, so only columns 0 to 7 are used. Each column
			// holds for three or four updates.
			if(p.currentFrame > 8)
				p.currentFrame	= 0;
		}

		// Compute upper and lower vectors, scaled for X and Y axis of particle
		pXAxis.scale(p.scaleX);
		pYAxis.scale(p.scaleY);
		p.upperLeftVec.set (pYAxis);
		p.upperLeftVec.sub (pXAxis);
		p.upperRightVec.set (pYAxis);
		p.upperRightVec.add (pXAxis);

		upperLeftScaled.set(p.upperLeftVec);
		upperRightScaled.set(p.upperRightVec);

		// With scaleY 2 and a horizontal X axis, the base sits at position.y and the top at
		// position.y + 4.
		if (groundCenter)
		{
			// Ground is from -vecRight to +vecRight with vecUp for height
			vertexArray.set(p.position.x + upperLeftScaled.x, p.position.y + upperLeftScaled.y + upperLeftScaled.y, p.position.z + upperLeftScaled.z);
			vertexArray.set(p.position.x - upperRightScaled.x, p.position.y, p.position.z - upperRightScaled.z);
			vertexArray.set(p.position.x + upperRightScaled.x, p.position.y + upperRightScaled.y + upperLeftScaled.y, p.position.z + upperRightScaled.z);
			vertexArray.set(p.position.x - upperLeftScaled.x, p.position.y, p.position.z - upperLeftScaled.z);
		}
		else
		{
			// Simple square, centered at position
			vertexArray.addAndSetCoord(p.position, upperLeftScaled);
			vertexArray.subAndSetCoord(p.position, upperRightScaled);
			vertexArray.addAndSetCoord(p.position, upperRightScaled);
			vertexArray.subAndSetCoord(p.position, upperLeftScaled);
		}
	}
}
