package com.fentaria.scene.particles;

import com.fentaria.cosmic.Environment;
import com.fentaria.cosmic.terrain.TerrainFactory;
import com.fentaria.jist3d.util.DataBuffer;
import com.fentaria.utils.MathUtils;
import com.fentaria.vecmath.Vector3f;

public final class ParticleGroupTriangle extends ParticleGroup
{
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor that creates a new instance of
	 * <code>ParticleGroupTriangle</code> with the given billboard state and
	 * camera type.
	 *
	 * @param billboard
	 *            Whether the group is billboarded.
	 * @param type
	 *            Camera type specified for this particle group.
	 */
	public ParticleGroupTriangle(boolean billboard, int type)
	{
		billboardState = billboard;
		this.type = type;
	}

	/**
	 * <code>initalizeGeometry</code> resets the vertexBuffer by creating a new
	 * delimited float array then assigning it to the vertexBuffer as a new
	 * instance.
	 *
	 * @param particleCount
	 *            The number of particles
	 */
	@Override
	public void initalizeGeometry(int particleCount)
	{
		// Create our buffer pointers and temp members
		int vertexCount = particleCount * 3;
		indicesPerParticle = 3;
		// Construct an initial index array for this particle system
		short[] indices = new short[particleCount * 6];
		short iCount = 0;
		// Triangles share no vertices: particle 1 uses 3, 4 and 5. Since indices are shorts,
		// particleCount must stay at or below 10922.
		for (int i = 0; i < particleCount; i++)
		{
			indices[i * 3] = iCount;
			indices[i * 3 + 1] = (short) (iCount + 1);
			indices[i * 3 + 2] = (short) (iCount + 2);
			iCount += 3;
		}
		getShape().getGeometry().indicesBuffer.allocateBuffer(indices);

		// Construct a position array for local particle geometry
		vertexArray.data = new float[vertexCount * 3];
		colorArray.data = new float[vertexCount * 4];
		int length = vertexCount * 4;
		for (int i = 0; i < length; i++)
		{
			colorArray.data[i] = 1.0f;
		}

		// Construct a uv array for this particle system
		uvArray.data = new float[vertexCount * 2];
		length = uvArray.data.length;
		// Every triangle gets the UVs (0,0), (0.5,1), (1,0).
		for (int i = 0; i < length; i += 6)
		{
			// Construct a base uv coordinate array for this particle system
			uvArray.data[i] = 0;
			uvArray.data[i + 1] = 0;
			uvArray.data[i + 2] = .5f;
			uvArray.data[i + 3] = 1;
			uvArray.data[i + 4] = 1;
			uvArray.data[i + 5] = 0;
		}
		useUVArray = false;
		getShape().getGeometry().vertexBuffer.allocateBuffer(vertexArray.data, true);
		getShape().getGeometry().colorBuffer.allocateBuffer(colorArray.data, true);
		getShape().getGeometry().textureCoordArray = new DataBuffer[1];

		// Assign the UV buffer for this particle
		getShape().getGeometry().textureCoordArray[0] = new DataBuffer();
		getShape().getGeometry().textureCoordArray[0].allocateBuffer(uvArray.data, true);
		getShape().getGeometry().staticHint = false;
	}

	/**
	 * Update the particle's geometry.
	 */
	@Override
	public void updateParticleGeometry(Particle p, int count)
	{
		// Type 6 selects anchored geometry; every other type is billboarded.
		if (type == ParticleGroupFactory.TRIANGLE_ANCHORED)
		{
			updateParticleGeometryToCameraTypeTriangleAnchored(p, count);
		}
		else
		{
			updateParticleGeometryToCameraTypeTriangleBillboarded(p, count);
		}
	}

	static Vector3f v0 = new Vector3f();
	static Vector3f v1 = new Vector3f();
	static Vector3f v2 = new Vector3f();
	static Vector3f v3 = new Vector3f();
	static Vector3f v4 = new Vector3f();

	/**
	 * Use local linear calculations. Update the particles geometry for anchored
	 * triangles.
	 */
	public void updateParticleGeometryToCameraTypeTriangleAnchored(Particle p, int count)
	{
		upperLeftScaled.set(upperLeftVec);
		upperRightScaled.set(upperRightVec);
		// Horizontal axes take scaleX and the vertical axis takes scaleY.
		upperLeftScaled.x *= p.scaleX;
		upperLeftScaled.z *= p.scaleX;
		upperLeftScaled.y *= p.scaleY;
		upperRightScaled.x *= p.scaleX;
		upperRightScaled.z *= p.scaleX;
		upperRightScaled.y *= p.scaleY;

		// The vertex order is +upperLeft, the centre, then +upperRight. The middle colour, color2,
		// lands on the centre vertex.
		vertexArray.addAndSetCoord(p.position, upperLeftScaled);
		vertexArray.set(p.position);
		vertexArray.addAndSetCoord(p.position, upperRightScaled);

		colorArray.setColor4(p.color1);
		colorArray.setColor4(p.color2);
		colorArray.setColor4(p.color1);
	}

	/**
	 * Update the particles geometry for billboarded triangles.
	 */
	public void updateParticleGeometryToCameraTypeTriangleBillboarded(Particle p, int count)
	{
		// note: only one scale (x) is applied to the triangle.

		if (p.lifetime >= 0)
		{
			float alpha = p.frameCount * p.lifetimeInverse;

			scale.interpolate(startScale, finalScale, alpha);

			// When colours are not written, the colour array keeps its initial white.
			if (useColorArray)
			{
				MathUtils.interpolate4f(startColor, finalColor, alpha, colorInterp);
				colorArray.setColor4(colorInterp);
				colorArray.setColor4(colorInterp);
				colorArray.setColor4(colorInterp);
			}
		}
		else
		{
			scale.x = startScale.x;
			scale.y = startScale.y;

			if (useColorArray)
			{
				colorArray.setColor4(startColor);
				colorArray.setColor4(startColor);
				colorArray.setColor4(startColor);
			}
		}

		upperLeftScaled.set(upperLeftVec);
		upperRightScaled.set(upperRightVec);
		upperLeftScaled.x *= scale.x;
		upperLeftScaled.z *= scale.x;
		upperLeftScaled.y *= scale.x;
		upperRightScaled.x *= scale.x;
		upperRightScaled.z *= scale.x;
		upperRightScaled.y *= scale.x;

		// Keep the particle above the terrain
		if (attract && TerrainFactory.mainTerrain != null)
		{
			Environment env = Environment.get();
			if (env != null)
			{
				float y = env.getCollisionTerrain().getHeight(p.position.x, p.position.z);
				if (y + groundYOffset > p.position.y)
				{
					p.position.y = y + groundYOffset;
				}
			}
		}

		vertexArray.addAndSetCoord(p.position, upperLeftScaled);
		// The middle vertex sits below the position by the scaled upper-left height.
		vertexArray
				.set(p.position.x, p.position.y - upperLeftScaled.y, p.position.z);
		vertexArray.addAndSetCoord(p.position, upperRightScaled);
	}
}
