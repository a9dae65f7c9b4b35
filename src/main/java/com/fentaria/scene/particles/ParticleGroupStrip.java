package com.fentaria.scene.particles;

import com.fentaria.jist3d.util.DataBuffer;
import com.fentaria.utils.MathUtils;
import com.fentaria.vecmath.Vector3f;

public final class ParticleGroupStrip extends ParticleGroup
{
	private static final long serialVersionUID = 1L;
	/**
	 * These amounts are added to the UVs on every update, so the texture scrolls along the strip.
	 */
	public float uVelocity = .2f; // Scrolling speed
	public float vVelocity = 0; // Scrolling speed
	public float uScale = 1; // Scroller width
	public float vScale = 1; // Scroller height

	@Override
	public void set(ParticleGroup other)
	{
		super.set(other);
		if (other instanceof ParticleGroupStrip)
		{
			ParticleGroupStrip pg = (ParticleGroupStrip) other;
			uVelocity = pg.uVelocity;
			vVelocity = pg.vVelocity;
			uScale = pg.uScale;
			vScale = pg.vScale;
		}		
	}


	/**
	 * Constructor that creates a new instance of <code>ParticleGroupStrip</code>
	 * with the given billboard state and camera type.
	 *
	 * @param billboard
	 *            Whether the group is billboarded.
	 * @param type
	 *            Camera type specified for this particle group.
	 */
	public ParticleGroupStrip(boolean billboard, int type)
	{
		billboardState = billboard;
		this.type = type;
	}

	/**
	 * <code>initalizeGeometry</code> sets up the polygons, indices and UV's for
	 * a specified number of particles given.
	 * 
	 * @param particleCount
	 *            The number of particles
	 */
	@Override
	public void initalizeGeometry(int particleCount)
	{
		// Create our buffer pointers and temp members
		int vertexCount = particleCount * 4;
		indicesPerParticle = 6;
				
		// A strip of n particles has n - 1 segments, so particleCount must be at least 1. The
		// vertex count above still uses the original n.
		particleCount--;
		// Construct an index array for the geometry
		short[] indices = new short[particleCount * 6];
		// Indices are shorts, so vertex numbers must stay at or below 32767.
		short iCount = 0;
		// Consecutive segments share an edge, which is why iCount advances by 2. Segment 0 uses
		// 0,1,2 / 1,2,3 and segment 1 uses 2,3,4 / 3,4,5.
		for (int i = 0; i < particleCount; i++)
		{
			indices[i * 6] = iCount;
			indices[i * 6 + 1] = (short) (iCount + 1);
			indices[i * 6 + 2] = (short) (iCount + 2);
			indices[i * 6 + 3] = (short) (iCount + 1);
			indices[i * 6 + 4] = (short) (iCount + 2);
			indices[i * 6 + 5] = (short) (iCount + 3);
			iCount += 2;
		}
		getShape().getGeometry().indicesBuffer.allocateBuffer(indices);

		// Construct a position array for local particle geometry
		vertexArray.data = new float[vertexCount * 3];
		// Colours start as opaque white.
		colorArray.data = new float[vertexCount * 4];
		int length = colorArray.data.length;
		for (int i = 0; i < length; i++)
		{
			colorArray.data[i] = 1.0f;
		}
		uvArray.data = new float[vertexCount * 2];

		// This must run after uvArray.data is allocated and before it is uploaded.
		resetUVs();

		getShape().getGeometry().vertexBuffer.allocateBuffer(vertexArray.data, true);
		getShape().getGeometry().colorBuffer.allocateBuffer(colorArray.data, true);
		getShape().getGeometry().textureCoordArray = new DataBuffer[1];

		// Assign the UV buffer for this particle
		getShape().getGeometry().textureCoordArray[0] = new DataBuffer();
		getShape().getGeometry().textureCoordArray[0].allocateBuffer(uvArray.data, true);
		getShape().getGeometry().staticHint = false;
	}

	/**
	 * Reset the UV's to create our strip.
	 */
	public void resetUVs()
	{
		float uvOffset = 0;
		int length = uvArray.data.length;
		// Each 4 floats hold the (u,v) pair of one particle's two edge vertices. The k-th pair
		// gets u = k·uScale, so uScale 2 gives 0, 2, 4, and v is 0 or vScale.
		for (int i = 0; i < length; i += 4)
		{
			// Construct a base uv coordinate array for this particle system
			uvArray.data[i] = (0 + uvOffset) * uScale;
			uvArray.data[i + 1] = 0;
			uvArray.data[i + 2] = (0 + uvOffset) * uScale;
			uvArray.data[i + 3] = 1 * vScale;
			uvOffset += 1;
		}
	}

	@Override
	public void setAutoEmit(boolean state)
	{
		// UVs are reset only when emission switches from off to on, which clears any accumulated
		// scroll.
		if (state && !autoEmit)
		{
			resetUVs();
		}
		super.setAutoEmit(state);
	}

	@Override
	public void doParticleEmission()
	{
		// Only emit a particle at an interval
		if (autoEmit)
		{
			frameCountSinceLast++;
			// If the counter reaches the emit interval, make our particle
			if (frameCountSinceLast >= numFramesPerEmit)
			{
				// With numFramesPerEmit 3, a particle is emitted on every third call.
				frameCountSinceLast = 0;
				emitParticle();
			}
		}
	}

	/**
	 * Reset the position of our first particle along the strip (to the
	 * particle's origin).
	 */
	public void positionFirstParticle()
	{
		// Set it to the origin
		Particle p = liveList.head(); // Get the first particle

		// The head is reset only when at least one other particle follows it.
		if (p != null && p.next != null)
		{
			resetParticle(p);
		}
	}

	/**
	 * <code>refreshIndices</code> overrides the inherited version since the
	 * strip particle group has a custom indices array; a strip of n particles
	 * has n - 1 segments.
	 */
	@Override
	public void refreshIndices(int count)
	{
		// Five particles give four segments, so the limit is 24 indices. An empty strip clamps to
		// 0.
		if (--count < 0)
		{
			count = 0;
		}

		getShape().getGeometry().indicesBuffer.getBuffer().limit(count * indicesPerParticle);
	}

	// Temp math objects
	Vector3f camDir = new Vector3f();
	/**
	 * Scratch vectors reused by every updateParticleGeometry call on this group.
	 */
	Vector3f particlePerp = new Vector3f();
	Vector3f pDir = new Vector3f();
	Vector3f particleY = new Vector3f();

	Particle pPrev = null;

	@Override
	public void updateParticleGeometry(Particle p, int count)
	{
		if (p.next != null)
		{
			float alpha = p.frameCount * p.lifetimeInverse;
			
			scale.interpolate(startScale, finalScale, alpha);		
			Particle p2 = p.next;

			pDir.sub(p2.position, p.position);
			camDir.sub(cameraPos, p.position);

			// The side vector is perpendicular to both the camera's Z axis and the segment, which
			// keeps the ribbon facing the camera.
			particleY.cross(cameraZAxis, pDir);
			particleY.normalize();

			upperLeftScaled.set(particleY);
			upperLeftScaled.scale(scale.x);
			// Each particle contributes two vertices, one on each side, set scale.x apart from the
			// centre.
			vertexArray.addAndSetCoord(p.position, upperLeftScaled);
			vertexArray.subAndSetCoord(p.position, upperLeftScaled);

			// If we are scrolling on the u axis
			int uvOffset = count * 4;
			if (uVelocity != 0)
			{
				uvArray.data[uvOffset] += uVelocity;
				uvArray.data[uvOffset + 2] += uVelocity;
			}

			// If we are scrolling on the v axis
			if (vVelocity != 0)
			{
				uvArray.data[uvOffset + 1] += vVelocity;
				uvArray.data[uvOffset + 3] += vVelocity;
			}
			MathUtils.interpolate4f(startColor, finalColor, alpha, colorInterp);
			colorArray.setColor4x2(colorInterp);

			// The last particle has no successor. It reuses this segment's side vector and uses an
			// alpha one frame ahead.
			if (p.next.next == null)
			{
				p = p.next;
				alpha = (p.frameCount + 1) * p.lifetimeInverse;

				scale.interpolate(startScale, finalScale, alpha);
				upperLeftScaled.set(particleY);
				upperLeftScaled.scale(scale.x);

				vertexArray.addAndSetCoord(p.position, upperLeftScaled);
				vertexArray.subAndSetCoord(p.position, upperLeftScaled);

				MathUtils.interpolate4f(startColor, finalColor, alpha, colorInterp);
				colorArray.setColor4x2(colorInterp);

				// If we are scrolling on the u axis
				if (uVelocity != 0)
				{
					// Offsets 4 to 7 are the UVs of the next slot, which belongs to the last
					// particle.
					uvArray.data[uvOffset + 4] += uVelocity;
					uvArray.data[uvOffset + 6] += uVelocity;
				}

				// If we are scrolling on the v axis
				if (vVelocity != 0)
				{
					uvArray.data[uvOffset + 5] += vVelocity;
					uvArray.data[uvOffset + 7] += vVelocity;
				}
			}
		}

		// Track the previous particle in our list
		pPrev = p;
	}
}
