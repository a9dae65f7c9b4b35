/*
 * A plain serializable record of one glyph's metrics in public mutable fields, which
 * TextParticleGroup reads to place each glyph quad and cut it from the font texture.
 */
package com.fentaria.scene.particles;

import java.io.Serializable;

/**
 * One glyph of a FontData: its rectangle in the font texture, the offset of that rectangle from
 * the pen position, and the pen advance, all in texels.
 */
public final class FontDataChar implements Serializable {
    private static final long serialVersionUID = 1L;

    public int id;
    public int x;
    public int y;
    public int width;
    public int height;
    public int xoffset;
    public int yoffset;
    public int xadvance;
    public int page;
}
