/*
 * Turns a string into glyph particles. setFont stores the glyph table and takes the line height
 * from it. setText walks the text with a pen, takes one GlyphParticle per glyph that has area, and
 * stores its centre, its half-extent vectors and its texture rectangle. It then forces preDraw, so
 * that updateParticleGeometry writes each particle's four corners, colour and UVs. setFont must
 * run before setText, which reads fontData and lineHeight. createParticles fills the pool only
 * with GlyphParticle, and the casts in setText and updateParticleGeometry assume every particle is
 * one of those.
 */
package com.fentaria.scene.particles;

/**
 * Text drawn as particles: one quad particle per visible glyph, cut from the font texture with the
 * glyph metrics of a FontData. setText lays the text out and uploads the quads at once, so the
 * text shows while the group is stopped.
 * <p>
 * Layout is in font texels. The pen starts at the top left, moves right by each glyph's xadvance
 * and down by the font's line height on a '\n' or when the next glyph would pass textAreaWidth.
 * Lines that would pass textAreaHeight are dropped. One font texture width (256 texels) is one
 * unit of the group before startScale is applied; y points up, so lines go down into negative y.
 */
public class TextParticleGroup extends ParticleGroup {

    private static final long serialVersionUID = 1L;

    /** Width and height of the font texture in texels. */
    static final float FONT_TEXTURE_SIZE = 256;

    /** A particle holding its glyph's texture rectangle. */
    static final class GlyphParticle extends Particle {
        private static final long serialVersionUID = 1L;
        /**
         * u0, v0 is the glyph's top left and u1, v1 its bottom right in texture coordinates;
         * setText writes them and updateParticleGeometry reads them.
         */
        float u0, v0, u1, v1;
    }

    public String text = "";
    public String fontDataPath = null;
    public float textAreaWidth = 1000;
    public float textAreaHeight = 500;

    FontData fontData = null;
    /** Distance between lines in texels: the lowest glyph bottom of the font. */
    int lineHeight = 0;

    public TextParticleGroup() {
        type = ParticleGroupFactory.TEXT;
        billboardState = false;
        // glyphs neither age, move nor appear by themselves
        lifetime = -1;
        autoEmit = false;
        gravity = false;
        applyVelocity = false;
    }

    /**
     * @param fontDataPath the path the font data was loaded from
     * @param fontData the glyph metrics used by setText
     */
    public void setFont(String fontDataPath, FontData fontData) {
        this.fontDataPath = fontDataPath;
        this.fontData = fontData;
        // Reset so that a font whose glyphs are all shorter than the previous font's does not keep
        // the old height.
        lineHeight = 0;
        for (FontDataChar fdc : fontData.charTable) {
            // Null entries are characters the font lacks. A glyph with yoffset 3 and height 12
            // reaches down to 15, so lineHeight becomes at least 15.
            if (fdc != null && fdc.yoffset + fdc.height > lineHeight)
                lineHeight = fdc.yoffset + fdc.height;
        }
    }

    /**
     * Lays the text out into particles in startColor and startScale and uploads their quads. Glyphs
     * the font lacks are skipped; text beyond the particle count of the group is cut off.
     */
    public void setText(String text) {
        this.text = text;
        clearLiveList();

        // Texels become group units here: with startScale.x of 2, a glyph 128 texels wide is 128 *
        // 2 / 256 = 1 unit wide.
        final float unitX = startScale.x / FONT_TEXTURE_SIZE;
        final float unitY = startScale.y / FONT_TEXTURE_SIZE;
        int penX = 0;
        int penY = 0;
        for (int i = 0; i < text.length(); i++) {
            final char c = text.charAt(i);
            if (c == '\n') {
                penX = 0;
                penY += lineHeight;
                continue;
            }
            // The char is used directly as the table index, so characters at or past the table
            // length count as missing, like null entries.
            final FontDataChar fdc = c < fontData.charTable.length ? fontData.charTable[c] : null;
            if (fdc == null)
                continue;
            // penX > 0 keeps a glyph wider than the area on its own line instead of wrapping
            // before it. With textAreaWidth 1000, a pen at 990 and an xadvance of 20, 1010 > 1000
            // wraps.
            if (penX > 0 && penX + fdc.xadvance > textAreaWidth) {
                penX = 0;
                penY += lineHeight;
            }
            // The whole line must fit: with lineHeight 20 and textAreaHeight 500, a line at penY
            // 480 still fits (500 is not > 500), but one at 500 ends the layout after 25 lines.
            if (penY + lineHeight > textAreaHeight)
                break;

            // a glyph without area (a space) only advances the pen
            if (fdc.width > 0 && fdc.height > 0) {
                final GlyphParticle p = (GlyphParticle) emitParticle();
                // Null means the group has no free particle left, so the rest of the text is
                // dropped.
                if (p == null)
                    break;
                final float halfW = fdc.width * 0.5f;
                final float halfH = fdc.height * 0.5f;
                // The particle's position is the glyph centre: pen plus offset plus half size,
                // negated in y because lines go down. With penX 10, xoffset 2 and width 8, the
                // centre is at x = 16 texels before scaling.
                p.position.set((penX + fdc.xoffset + halfW) * unitX, -(penY + fdc.yoffset + halfH) * unitY, 0);
                // These are half-extents from the centre, not corners; adding and subtracting them
                // from position gives the four corners.
                p.upperLeftVec.set(-halfW * unitX, halfH * unitY, 0);
                p.upperRightVec.set(halfW * unitX, halfH * unitY, 0);
                // A glyph at x = 64 texels starts at u = 64 / 256 = 0.25.
                p.u0 = fdc.x / FONT_TEXTURE_SIZE;
                p.v0 = fdc.y / FONT_TEXTURE_SIZE;
                p.u1 = (fdc.x + fdc.width) / FONT_TEXTURE_SIZE;
                p.v1 = (fdc.y + fdc.height) / FONT_TEXTURE_SIZE;
            }
            // Glyphs without area still advance the pen, but missing glyphs skipped above never
            // do.
            penX += fdc.xadvance;
        }

        // preDraw writes and uploads the quads only while the group is enabled
        final boolean state = enableState;
        enableState = true;
        preDraw(null);
        enableState = state;
    }

    /** Writes the glyph quad: corners, colour and the glyph's texture rectangle. */
    @Override
    public void updateParticleGeometry(Particle p, int count) {
        // top left, bottom left, top right, bottom right, as the quad indices expect
        vertexArray.addAndSetCoord(p.position, p.upperLeftVec);
        // Subtracting the upper right half vector gives the bottom left corner, and subtracting
        // the upper left one gives the bottom right.
        vertexArray.subAndSetCoord(p.position, p.upperRightVec);
        vertexArray.addAndSetCoord(p.position, p.upperRightVec);
        vertexArray.subAndSetCoord(p.position, p.upperLeftVec);

        // Every glyph takes startColor; there is no per-glyph colour.
        colorArray.setColor4x4(startColor);

        final GlyphParticle g = (GlyphParticle) p;
        // The UVs follow the corner order above: v0 is the glyph's top row and pairs with the top
        // corners.
        uvArray.set(g.u0, g.v0);
        uvArray.set(g.u0, g.v1);
        uvArray.set(g.u1, g.v0);
        uvArray.set(g.u1, g.v1);
    }

    @Override
    protected void createParticles(int max) {
        // maxCount is set before the pool is filled, so the pool holds exactly max GlyphParticle
        // instances.
        maxCount = max;
        for (int i = 0; i < maxCount; i++)
            pool.push(new GlyphParticle());
    }
}
