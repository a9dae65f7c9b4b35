/*
 * Maps an integer type code to a new particle group, passing the billboard flag and type code on
 * to the constructors that take them.
 */
package com.fentaria.scene.particles;

/**
 * Useful generator class for easily creating a particle group
 */
public final class ParticleGroupFactory {
    public static final int QUAD = 0;
    public static final int QUAD_ANIMATED = 1;
    public static final int STRIP = 2;
    public static final int SHAPE = 3;
    public static final int SPRITE = 4;
    public static final int TRIANGLE_BILLBOARDED = 5;
    public static final int TRIANGLE_ANCHORED = 6;
    public static final int TEXT = 7;
    public static final int SPRITE_2D = 8;

    /**
     * Uses billboarding by default.
     */
    public static ParticleGroup makeParticleGroup(final int type) {
        return makeParticleGroup(true, type);
    }

    public static ParticleGroup makeParticleGroup(final boolean billboard, final int type) {
        ParticleGroup particleGroup = null;
        switch (type) {
            // The animated quad gets a 4 by 4 grid, which makes 16 animation frames.
            case QUAD_ANIMATED:
                particleGroup = new ParticleGroupQuad(billboard, type, 4);
                break;
            case STRIP:
                particleGroup = new ParticleGroupStrip(billboard, type);
                break;
            case SPRITE:
                particleGroup = new ParticleGroupSprite(billboard, type);
                break;
            // Sprite 2D and text groups take neither the billboard flag nor the type code.
            case SPRITE_2D:
                particleGroup = new ParticleGroupSprite2D();
                break;
            case SHAPE:
                particleGroup = new ParticleGroupShape(billboard, type);
                break;
            // Both triangle codes build the same class, told apart only by the type code passed
            // in.
            case TRIANGLE_BILLBOARDED:
                particleGroup = new ParticleGroupTriangle(billboard, type);
                break;
            case TRIANGLE_ANCHORED:
                particleGroup = new ParticleGroupTriangle(billboard, type);
                break;
            case TEXT:
                particleGroup = new TextParticleGroup();
                break;
            default:
                // QUAD and any unlisted code land here as a plain ParticleGroup, with the flag and
                // code set directly.
                particleGroup = new ParticleGroup();
                particleGroup.billboardState = billboard;
                particleGroup.type = type;
                break;
        }
        return particleGroup;
    }
}
