package com.fentaria.scene.particles;

import com.fentaria.jist3d.util.DataBuffer;
import com.fentaria.vecmath.Vector3f;

/** Particle group of shapes */
public final class ParticleGroupShape extends ParticleGroup
{
	private static final long serialVersionUID = 1L;

	// Flag for the particle shape
	public boolean	crosshatch	= false;

	// Color of particle shape
	final float[] colorInterp = new float[4];
	short []indices;
	int	vertsPerParticle;

	/** Create particle group, may be billboarded and shape used */
	public ParticleGroupShape(boolean billboard, int type)
	{
		this.billboardState = billboard;
		this.type = type;
	}
	
	/** Set */
	public void set (ParticleGroup other)
	{
		super.set (other);
		
		if (other instanceof ParticleGroupShape)
		{
			ParticleGroupShape pg = (ParticleGroupShape) other;
			this.crosshatch = pg.crosshatch;
		}
	}

	/** Create my shape for my defined particle type */
	public void initalizeGeometry(int particleCount)
	{
		if (!crosshatch)
		{
			// The corkscrew is three triangles fanned from one apex, so 9 indices over 7 vertices
			// (apex plus six rim points). The crosshatch is two triangles, so 6 indices over 5
			// vertices.
			indicesPerParticle	= 9;
			vertsPerParticle	= 7;
		}
		else
		{
			indicesPerParticle	= 6;
			vertsPerParticle	= 5;
		}

		// Indices must fit into short values
		if (particleCount * indicesPerParticle >= Short.MAX_VALUE)
			throw new IllegalArgumentException ("Max particle count to high for this particle type [count * 9]");
		
		// The count check above runs before any allocation. Index values stay below the index
		// count, so a count that fits in a short also fits the values. For example, 3640 corkscrew
		// particles give 32760 indices, and 3641 are rejected.
		indices	= new short[particleCount * indicesPerParticle];

		// Main shape particle
		if (!crosshatch)
		{
			short iCount = 0;
			// Each particle's triangles reference only its own block of vertices, offset by
			// vertsPerParticle. For example, particle 2 uses vertices 14 to 20.
			for(int i = 0, length = indices.length; i < length; i += indicesPerParticle)
			{
				// Triangles sharing the first vertex
				// Front
				indices[i] = iCount;
				indices[i + 1] = (short) (iCount + 1);
				indices[i + 2] = (short) (iCount + 2);
				// Back
				indices[i + 3] = iCount;
				indices[i + 4] = (short) (iCount + 3);
				indices[i + 5] = (short) (iCount + 4);
				// Bottom
				indices[i + 6] = iCount;
				indices[i + 7] = (short) (iCount + 5);
				indices[i + 8] = (short) (iCount + 6);

				iCount += vertsPerParticle;
			}
			
			int vertexCount = particleCount * vertsPerParticle;
			vertexArray.data	= new float[vertexCount * 3];
			colorArray.data		= new float[vertexCount * 4];
			for(int i = 0, length = vertexCount * 4; i < length; i++)
				colorArray.data[i] = 1.0f;

			// Initial texture coordinates per particle
			uvArray.data = new float[vertexCount * 2];
			// The stride is 14 floats, one (u, v) pair for each of the 7 vertices.
			for (int i = 0, length = uvArray.data.length; i < length; i += (vertsPerParticle * 2))
			{
				uvArray.data[i] = 0.0f;
				uvArray.data[i + 1] = 1.0f;
				uvArray.data[i + 2] = 0.0f;
				uvArray.data[i + 3] = 0.0f;
				uvArray.data[i + 4] = 0.3333f;
				uvArray.data[i + 5] = 0.3333f;
				uvArray.data[i + 6] = 0.3333f;
				uvArray.data[i + 7] = 0.3333f;
				uvArray.data[i + 8] = 0.6666f;
				uvArray.data[i + 9] = 0.6666f;
				uvArray.data[i + 10] = 0.6666f;
				uvArray.data[i + 11] = 0.6666f;
				uvArray.data[i + 12] = 0.9999f;
				uvArray.data[i + 13] = 0.9999f;
			}
		}
		// CrossHatch particle
		else
		{
			// Indices for two crossed quads
			short iCount = 0;
			for(int i = 0, length = indices.length; i < length; i += indicesPerParticle)
			{
				// Triangles sharing the first vertex
				// Front
				indices[i] = iCount;
				indices[i + 1] = (short) (iCount + 1);
				indices[i + 2] = (short) (iCount + 2);
				// Back
				indices[i + 3] = iCount;
				indices[i + 4] = (short) (iCount + 3);
				indices[i + 5] = (short) (iCount + 4);

				iCount += vertsPerParticle;
			}
			
			int vertexCount = particleCount * vertsPerParticle;
			vertexArray.data	= new float[vertexCount * 3];
			colorArray.data		= new float[vertexCount * 4];
			for(int i = 0, length = vertexCount * 4; i < length; i++)
				colorArray.data[i] = 1.0f;

			// Initial texture coordinates per particle
			uvArray.data = new float[vertexCount * 2];
			// The stride is 10 floats, one (u, v) pair for each of the 5 vertices.
			for (int i = 0, length = uvArray.data.length; i < length; i += (vertsPerParticle * 2))
			{
				uvArray.data[i] = 1.0f;
				uvArray.data[i + 1] = 0.0f;
				uvArray.data[i + 2] = 0.5f;
				uvArray.data[i + 3] = 1.0f;
				uvArray.data[i + 4] = 1.5f;
				uvArray.data[i + 5] = 1.0f;
				uvArray.data[i + 6] = 0.5f;
				uvArray.data[i + 7] = 1.0f;
				uvArray.data[i + 8] = 1.5f;
				uvArray.data[i + 9] = 1.0f;
			}
		}

		// Update geom
		getShape().getGeometry().indicesBuffer.allocateBuffer(indices);
		getShape().getGeometry().vertexBuffer.allocateBuffer(vertexArray.data, true);
		getShape().getGeometry().colorBuffer.allocateBuffer(colorArray.data, true);

		// Replaces any earlier texture coordinate sets with a single one.
		getShape().getGeometry().textureCoordArray	= new DataBuffer[1];
		getShape().getGeometry().textureCoordArray[0]	= new DataBuffer();
		getShape().getGeometry().textureCoordArray[0].allocateBuffer(uvArray.data, true);

		// Dynamic geometry for shape
		getShape().getGeometry().staticHint	= false;
	}

	// Scale of rotating shape
	float	scaleC	= 0.5f;

	// Angle overlap for corkscrew
	float angleOverlap = 20.0f;

	Vector3f v0	= new Vector3f();
	Vector3f v1	= new Vector3f();
	Vector3f v2	= new Vector3f();
	Vector3f v3	= new Vector3f();
	Vector3f v4	= new Vector3f();
	Vector3f v5	= new Vector3f();
	Vector3f v6	= new Vector3f();
	Vector3f delta	= new Vector3f();

	// Rim offset swinging between -0.5 and 0.5
	static float dd = 0.0f;
	float move		= 0.01f;
	
	/** Update geometry for shape */
	public void updateParticleGeometry(Particle p, int count)
	{
		// Corkscrew
		if (!crosshatch)
		{
			// Advance the rim offset once per update
			if (count == 0)
			{	
				// dd is static, so all shape groups share one offset, and each group advances it
				// on its first particle. It ping-pongs in steps of move, taking 100 steps of 0.01
				// to go from -0.5 to 0.5.
				dd += move;
				if (dd > 0.5f)
				{
					dd = 0.5f;
					move *= -1.0f;
				}
				if (dd < -0.5f)
				{
					dd = -0.5f;
					move *= -1.0f;
				}
			}
			
			// Sides
			float rot = 10.0f * count;
			// Each particle's rim turns 10 degrees more than the one before. With overlap 20 the
			// three triangles span rot-20 to rot+140, rot+100 to rot+260 and rot+220 to rot+380,
			// so each overlaps the next by 40 degrees.
			float sin0 = (float) Math.sin(Math.toRadians(-angleOverlap + rot)) * scaleC;
			float cos0 = (float) Math.cos(Math.toRadians(-angleOverlap + rot)) * scaleC;

			float sin1 = (float) Math.sin(Math.toRadians(angleOverlap + rot + 120.0f)) * scaleC;
			float cos1 = (float) Math.cos(Math.toRadians(angleOverlap + rot + 120.0f)) * scaleC;

			float sin2 = (float) Math.sin(Math.toRadians(-angleOverlap + rot + 120.0f)) * scaleC;
			float cos2 = (float) Math.cos(Math.toRadians(-angleOverlap + rot + 120.0f)) * scaleC;

			float sin3 = (float) Math.sin(Math.toRadians(angleOverlap + rot + 240.0f)) * scaleC;
			float cos3 = (float) Math.cos(Math.toRadians(angleOverlap + rot + 240.0f)) * scaleC;

			float sin4 = (float) Math.sin(Math.toRadians(-angleOverlap + rot + 240.0f)) * scaleC;
			float cos4 = (float) Math.cos(Math.toRadians(-angleOverlap + rot + 240.0f)) * scaleC;
			
			float sin5 = (float) Math.sin(Math.toRadians(angleOverlap + rot)) * scaleC;
			float cos5 = (float) Math.cos(Math.toRadians(angleOverlap + rot)) * scaleC;
			
			// Shape vertices
			v0.set(0,-0.1f, 0);
			v1.set(cos0,1,sin0);
			v2.set(cos1,1,sin1);
			v3.set(cos2,1,sin2);
			v4.set(cos3,1,sin3);
			v5.set(cos4,1,sin4);
			v6.set(cos5,1,sin5);

			// Shift rim along x
			v1.x += dd;
			v2.x += dd;
			v3.x += dd;
			v4.x += dd;
			v5.x += dd;
			v6.x += dd;

			// Scale uniformly by x scale
			v1.scale (p.scaleX);
			v2.scale (p.scaleX);
			v3.scale (p.scaleX);
			v4.scale (p.scaleX);
			v5.scale (p.scaleX);
			v6.scale (p.scaleX);

			// Update vertex positions
			vertexArray.addAndSetCoord(p.position, v0); //0
			vertexArray.addAndSetCoord(p.position, v1); //1
			vertexArray.addAndSetCoord(p.position, v2); //2
			vertexArray.addAndSetCoord(p.position, v3); //3
			vertexArray.addAndSetCoord(p.position, v4); //4
			vertexArray.addAndSetCoord(p.position, v5); //5
			vertexArray.addAndSetCoord(p.position, v6); //6
			
			// Color of particle
			colorInterp[0] = p.shading;
			colorInterp[1] = p.shading;
			colorInterp[2] = p.shading;
			colorInterp[3] = 1.0f;
			colorArray.setColor4x4 (colorInterp);

			// Remaining vertices, all same
			colorArray.setColor4x2 (colorInterp);
			colorArray.setColor4 (colorInterp);
		}
		// CrossHatch
		else
		{
			// Random quad orientation
			float rot = 360.0f * (float)Math.random();
			float sin0 =  (float) Math.sin(Math.toRadians(rot));
			float cos0 =  (float) Math.cos(Math.toRadians(rot));
			float sin1 =  (float) Math.sin(Math.toRadians(rot + (360.0f / 4.0f)));
			float cos1 =  (float) Math.cos(Math.toRadians(rot + (360.0f / 4.0f)));

			// Shape vertices
			v0.set(0, -0.1f, 0);
			// v1 and v2 are opposite tips of one quad, and v3 and v4 are the tips of the quad
			// turned 90 degrees.
			v1.set(cos0, 1, sin0);
			v2.set(-cos0, 1, -sin0);
			v3.set(cos1, 1, sin1);
			v4.set(-cos1, 1, -sin1);
			
			// Scale x and z by x scale, y by y scale
			v1.x *= p.scaleX;
			v1.z *= p.scaleX;
			v1.y *= p.scaleY;
			v2.x *= p.scaleX;
			v2.z *= p.scaleX;
			v2.y *= p.scaleY;
			v3.x *= p.scaleX;
			v3.z *= p.scaleX;
			v3.y *= p.scaleY;
			v4.x *= p.scaleX;
			v4.z *= p.scaleX;
			v4.y *= p.scaleY;

			// Update vertex positions
			int i	= count * 2 * vertsPerParticle;
			// Only lifetimes -1 and -2 write anything. Any other value leaves this particle's
			// vertices, UVs and colors untouched.
			if (p.lifetime == -1)
			{
				vertexArray.addAndSetCoord(p.position, v0);
				vertexArray.addAndSetCoord(p.position, v1);
				vertexArray.addAndSetCoord(p.position, v2);
				vertexArray.addAndSetCoord(p.position, v3);
				vertexArray.addAndSetCoord(p.position, v4);

				// Update texture coordinates
				uvArray.data [i + 0]	= 0.5f;
				uvArray.data [i + 1]	= 1.0f;
				uvArray.data [i + 2]	= 0.0f;
				uvArray.data [i + 3]	= 0.0f;
				uvArray.data [i + 4]	= 1.0f;
				uvArray.data [i + 5]	= 0.0f;
				uvArray.data [i + 6]	= 0.0f;
				uvArray.data [i + 7]	= 0.0f;
				uvArray.data [i + 8]	= 1.0f;
				uvArray.data [i + 9]	= 0.0f;

				// Update color
				colorArray.setColor4(p.color2);
				colorArray.setColor4(p.color1);
				colorArray.setColor4(p.color1);
				colorArray.setColor4(p.color1);
				colorArray.setColor4(p.color1);
			}
			else
			if (p.lifetime == -2)
			{
				// Here the vertices are mirrored through the position. Raising by scaleY first
				// puts the flipped tips at the old height. The raise is undone after the vertices
				// are written, so it does not add up across calls.
				p.position.y += p.scaleY;
				vertexArray.subAndSetCoord(p.position, v0);
				vertexArray.subAndSetCoord(p.position, v1);
				vertexArray.subAndSetCoord(p.position, v2);
				vertexArray.subAndSetCoord(p.position, v3);
				vertexArray.subAndSetCoord(p.position, v4);
				p.position.y -= p.scaleY;

				// Update texture coordinates
				uvArray.data [i + 0]	= 1.0f;
				uvArray.data [i + 1]	= 0.0f;
				uvArray.data [i + 2]	= 0.5f;
				uvArray.data [i + 3]	= 1.0f;
				uvArray.data [i + 4]	= 1.5f;
				uvArray.data [i + 5]	= 1.0f;
				uvArray.data [i + 6]	= 0.5f;
				uvArray.data [i + 7]	= 1.0f;
				uvArray.data [i + 8]	= 1.5f;
				uvArray.data [i + 9]	= 1.0f;
				
				// Update color of crosshatch shape
				colorArray.setColor4(p.color1);
				colorArray.setColor4(p.color2);
				colorArray.setColor4(p.color2);
				colorArray.setColor4(p.color2);
				colorArray.setColor4(p.color2);
			}
		}
	}
}
