/*
 * Builds ribbon geometry from particles emitted in pairs: each even-numbered particle and the
 * particle linked through its next field become one quad, turned to face the camera.
 * initalizeGeometry sizes the index, vertex, color and texture arrays for a particle count and
 * hands them to the shape's geometry buffers. resetUVs lays texture coordinates along the ribbon.
 * Each frame, doParticleEmission emits two particles at a time and updateParticleGeometry writes
 * four vertices and their colors for each pair.
 */
package com.fentaria.scene.particles;

import com.fentaria.jist3d.util.DataBuffer;
import com.fentaria.utils.MathUtils;
import com.fentaria.vecmath.Vector3f;

/**
 * Renders pairs of linked particles as ribbon segments oriented against the camera
 */
public final class ParticleGroupAxis extends ParticleGroup {

    private static final long serialVersionUID = 1L;
    public float uVelocity = 0.2f;
    public float vVelocity = 0.f;
    public float uScale = 1.f;
    public float vScale = 1.f;


    /**
     * The scroll and scale settings are copied only from a ParticleGroupStrip source; any other
     * source, including another ParticleGroupAxis, leaves them unchanged.
     */
    public void set(final ParticleGroup other)
    {
        super.set(other);
        if (other instanceof ParticleGroupStrip)
        {
            final ParticleGroupStrip pg = (ParticleGroupStrip) other;
            this.uVelocity = pg.uVelocity;
            this.vVelocity = pg.vVelocity;
            this.uScale = pg.uScale;
            this.vScale = pg.vScale;
        }
    }

    public ParticleGroupAxis(final boolean billboard, final int type) {
        this.billboardState = billboard;
        this.type = type;
    }

    public void initalizeGeometry(final int particleCount) {
        // The layout is two vertices per particle and one quad per particle pair, so 8 particles
        // give 16 vertices, 4 quads and 24 indices. Indices are shorts, so vertex numbers must
        // stay below 32768.
        final int vertexCount = particleCount * 2;
        indicesPerParticle = 3;

        int length = particleCount / 2;
        short[] indices = new short[length * 6];

        short iCount = 0;
        for (int i = 0; i < length; i++) {
            final int offset = i * 6;
            // Each quad uses triangles (n, n+1, n+2) and (n+3, n+2, n+1), matching the p+w, p-w,
            // p2+w, p2-w vertex order in updateParticleGeometry; quad 1 uses vertices 4 to 7.
            indices[offset] = iCount;
            indices[offset + 1] = (short) (iCount + 1);
            indices[offset + 2] = (short) (iCount + 2);
            indices[offset + 3] = (short) (iCount + 3);
            indices[offset + 4] = (short) (iCount + 2);
            indices[offset + 5] = (short) (iCount + 1);

            iCount += 4;
        }
        // add the indices to the master indice map
        getShape().getGeometry().indicesBuffer.allocateBuffer(indices);

        // Initalize the data buffers
        this.vertexArray.data = new float[vertexCount * 3];
        this.colorArray.data = new float[vertexCount * 4];

        length = this.colorArray.data.length;
        // Every color channel starts at 1, opaque white, until particles overwrite it.
        for (int i = 0; i < length; i++) {
            colorArray.data[i] = 1.f;
        }

        this.uvArray.data = new float[vertexCount * 2];
        resetUVs();

        // Allocate the buffer objects
        getShape().getGeometry().vertexBuffer.allocateBuffer(this.vertexArray.data, true);
        getShape().getGeometry().colorBuffer.allocateBuffer(this.colorArray.data, true);
        getShape().getGeometry().textureCoordArray = new DataBuffer[1];
        getShape().getGeometry().textureCoordArray[0] = new DataBuffer();
        getShape().getGeometry().textureCoordArray[0].allocateBuffer(this.uvArray.data, true);

        getShape().getGeometry().staticHint = false;
    }

    public void resetUVs() {
        float uvOffset = 0.f;
        final int length = uvArray.data.length;
        // Each step covers one particle's two vertices. u is the particle's index along the strip
        // times uScale, and v is 0 and vScale; with uScale 1 the third particle gets u = 2.
        for (int i = 0; i < length; i += 4) {
            uvArray.data[i] = (0 + uvOffset) * uScale;
            uvArray.data[i + 1] = 0;
            uvArray.data[i + 2] = (0 + uvOffset) * uScale;
            uvArray.data[i + 3] = 1.f * vScale;

            uvOffset += 1.f;
        }
    }

    public void setAutoEmit(final boolean state) {
        if (state) {
            // UVs are reset only when auto-emission switches from off to on.
            if (!autoEmit) {
                resetUVs();
            }
        }
        super.setAutoEmit(state);
    }

    public void doParticleEmission() {
        if (autoEmit) {
            frameCountSinceLast++;
            if (frameCountSinceLast >= numFramesPerEmit) {
                frameCountSinceLast = 0;
                // Emitting twice per tick keeps particles paired, so the even/odd split in
                // updateParticleGeometry lines up.
                emitParticle();
                emitParticle();
            }
        }
    }

    Vector3f camDir = new Vector3f();
    Vector3f particlePerp = new Vector3f();
    Vector3f pDir = new Vector3f();
    Vector3f particleY = new Vector3f();

    Particle pPrev = null;

    public void updateParticleGeometry(final Particle p, final int count) {
        // Odd-numbered particles are only the far end of a segment and write nothing themselves.
        if (count % 2 == 1) {
            return;
        }

        if (p.next != null) {
            // This is the first particle's age fraction: frameCount 150 with lifetime 300 gives
            // 0.5, halfway between the start and final scale and color.
            final float alpha = p.frameCount * p.lifetimeInverse;
            scale.interpolate(startScale, finalScale, alpha);

            //add support for the camera to affect the direction of the
            //particles
            final Particle p2 = p.next;
            pDir.sub(p2.position, p.position);
            camDir.sub(cameraPos, p.position);
            // The width direction is perpendicular to both the camera's Z axis and the segment, so
            // the ribbon stays flat to the view; its half-width is scale.x.
            particleY.cross(cameraZAxis, pDir);
            particleY.normalize();

            upperLeftScaled.set(particleY);
            upperLeftScaled.scale(scale.x);

            vertexArray.addAndSetCoord(p.position, upperLeftScaled);
            vertexArray.subAndSetCoord(p.position, upperLeftScaled);
            vertexArray.addAndSetCoord(p2.position, upperLeftScaled);
            vertexArray.subAndSetCoord(p2.position, upperLeftScaled);

            MathUtils.interpolate4f(startColor, finalColor, alpha, colorInterp);

            //set the color array
            colorArray.setColor4x2(colorInterp);
            colorArray.setColor4x2(colorInterp);
        }
        pPrev = p;
    }


}
