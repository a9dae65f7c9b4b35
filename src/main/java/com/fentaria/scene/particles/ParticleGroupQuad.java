package com.fentaria.scene.particles;

import com.fentaria.cosmic.terrain.TerrainFactory;
import com.fentaria.utils.MathUtils;

import java.util.Arrays;

/**
 * Basic particle that is a quad
 */
public class ParticleGroupQuad extends ParticleGroup {

    private static final long serialVersionUID = 1L;
    //The number of frames in the animation
    public int numberOfFrames;

    //An array of frames for animation support
    // animation[FRAME] = {p1,p2,p3,p4}
    float[][] uvArrayAnimation;

    public void set(final ParticleGroup other) {
        super.set(other);
        if (other instanceof ParticleGroupQuad) {
            final ParticleGroupQuad pg = (ParticleGroupQuad) other;
            this.numberOfFrames = pg.numberOfFrames;
            // Arrays.copyOf copies only the outer array, so the per-frame rows stay shared with
            // the source.
            this.uvArrayAnimation = Arrays.copyOf(pg.uvArrayAnimation, pg.uvArrayAnimation.length);
        }
    }

    /** Creates a new instance of ParticleGroupQuad
     */
    public ParticleGroupQuad(final boolean billboard, final int type, final int frameCount) {
        this.billboardState = billboard;
        this.type = type;

        /**
         * Build the animation array
         */
        this.numberOfFrames = frameCount * frameCount;

        uvArrayAnimation = new float[this.numberOfFrames][8];

        int index = 0;
        float uTile = 0.0f;
        float vTile = 0.0f;
        final float tileSize = 1.0f / frameCount;

        for (int v = 0; v < frameCount; v++) {
            vTile = v * tileSize;
            for (int u = 0; u < frameCount; u++) {
                uTile = u * tileSize;

                // Frames run row by row. Example: frameCount 4 gives tileSize 0.25, and u 2, v 1
                // is frame 6 with its corner at (0.5, 0.25).
                index = u + (v * frameCount);

                // Corner order is top-left, bottom-left, top-right, bottom-right. This matches the
                // vertex order in updateParticleGeometry.
                uvArrayAnimation[index][0] = uTile;
                uvArrayAnimation[index][1] = vTile;

                uvArrayAnimation[index][2] = uTile;
                uvArrayAnimation[index][3] = vTile + tileSize;

                uvArrayAnimation[index][4] = uTile + tileSize;
                uvArrayAnimation[index][5] = vTile;

                uvArrayAnimation[index][6] = uTile + tileSize;
                uvArrayAnimation[index][7] = vTile + tileSize;
            }
        }
    }

    public void updateParticleGeometry(final Particle p, final int count) {
        //-----------------------------------------------------------------
        // Vertices
        //-----------------------------------------------------------------
        //store and compute the live time for the particle that is 0 -> 1
        final float alpha = p.frameCount * p.lifetimeInverse;

        //Check the scale of the particle and interpolate
        scale.interpolate(startScale, finalScale, alpha);

        //Add the particle to the gemetry
        //Upper Left
        upperLeftScaled.set(upperLeftVec);
        upperLeftScaled.scale(scale.x);
        upperLeftScaled.scale(p.scaleX);

        //Upper Right
        upperRightScaled.set(upperRightVec);
        upperRightScaled.scale(scale.y);
        upperRightScaled.scale(p.scaleY);

        // Keep the particle from sinking below the terrain
        if (TerrainFactory.mainTerrain != null) {
            final float y = TerrainFactory.mainTerrain.getCollisionTerrain().getHeight(p.position.x, p.position.z);
            if (y + groundYOffset > p.position.y) {
                p.position.y = (y + groundYOffset);
            }
        }

        // With upperLeftVec (-1,1) and upperRightVec (1,1), these calls write the top-left,
        // bottom-left, top-right and bottom-right corners.
        vertexArray.addAndSetCoord(p.position, upperLeftScaled);
        vertexArray.subAndSetCoord(p.position, upperRightScaled);

        vertexArray.addAndSetCoord(p.position, upperRightScaled);
        vertexArray.subAndSetCoord(p.position, upperLeftScaled);

        //-----------------------------------------------------------------
        // Colors
        //-----------------------------------------------------------------

        //Check the color of the particle and interpolate
        MathUtils.interpolate4f(startColor, finalColor, alpha, colorInterp);

        //Set the color
        colorArray.setColor4x4(colorInterp);

        //-----------------------------------------------------------------
        // UVS
        //-----------------------------------------------------------------

        // Loops the animation
        int pFrameCount = p.animationCount;
        // The reset is written back to animationCount so the next update starts at frame 0.
        if (pFrameCount >= numberOfFrames) {
            pFrameCount = p.animationCount = 0;
        }

        uvArray.set(uvArrayAnimation[pFrameCount][0], uvArrayAnimation[pFrameCount][1]);
        uvArray.set(uvArrayAnimation[pFrameCount][2], uvArrayAnimation[pFrameCount][3]);
        uvArray.set(uvArrayAnimation[pFrameCount][4], uvArrayAnimation[pFrameCount][5]);
        uvArray.set(uvArrayAnimation[pFrameCount][6], uvArrayAnimation[pFrameCount][7]);
    }
}
