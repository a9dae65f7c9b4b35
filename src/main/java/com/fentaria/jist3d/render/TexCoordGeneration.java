package com.fentaria.jist3d.render;

/**
 * Texture coordinate generation settings of a texture stage. Stages built by the model loaders
 * carry one; the renderers use the coordinates from the geometry.
 */
public final class TexCoordGeneration {
}
