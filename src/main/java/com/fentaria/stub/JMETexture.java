package com.fentaria.stub;

import com.fentaria.scene.geometry.TextureMaterialProperties;

/**
 *
 * Shim for jME classes when running with built in PM.
 * @deprecated
 */
@Deprecated
public final class JMETexture {

    @Deprecated
    public interface TextureRenderer {

    }

    /**
     * These names match JMEGeometry.Spatial.LightCombineMode one for one, but the two are distinct
     * types.
     */
    @Deprecated
    public static enum TextureCombineMode {

        Off,
        CombineFirst,
        CombineClosest,
        CombineClosestEnabled,
        Inherit,
        Replace,
    }

    /**
     * usesMipMapLevels is false only for the two NoMipMaps filters. The four mipmap filters pass
     * true, so a texture that uses them needs mip levels built.
     */
    @Deprecated
    public static enum MinificationFilter {

        /**
         * The magnification function returns the weighted average of a 2x2 area
         * of texture elements closest to the center of the pixel being
         * textured. The mipmap is not used
         */
        NearestNeighborNoMipMaps(false),
        /**
         * Bilinear magnification
         */
        BilinearNoMipMaps(false),
        /**
         * The minification function returns the value of the texture element
         * that is nearest (in Manhattan distance) to the center of the pixel
         * being textured. The mipmap closest to the size of the pixel being
         * textured is used.
         */
        NearestNeighborNearestMipMap(true),
        /**
         * The minification function returns the weighted average of the four
         * texture elements that are closest to the center of the pixel being
         * textured. The mipmap nearest to the size of the pixel being textured
         * is used.
         */
        BilinearNearestMipMap(true),
        /**
         * The minification function returns the weighted average of two texture
         * elements that are closest to the center of the pixel being textured.
         * These values are retrieved from the two mipmaps that most closely
         * match the size of the pixel being textured and use the 
         * <code>GL..._MipmapLinear</code> criterion (a weighted average of the two
         * texture elements that are closest to the center of the pixel) to
         * produce a texture value.
         */
        NearestNeighborLinearMipMap(true),
        /**
         * The minification function returns the weighted average of the four
         * texture elements that are closest to the center of the pixel being
         * textured. These values are retrieved from the two mipmaps that most
         * closely match the size of the pixel being textured and use the
         * <code>GL..._MipmapLinear</code> criterion (a weighted average of the two
         * texture elements that are closest to the center of the pixel) to
         * produce a texture value.
         */
        Trilinear(true);
        /**
         * a boolean used when building a Texture's image, to determine if
         * mipmap levels should be created or not.
         */
        private boolean usesMipMapLevels;

        /**
         * Constructor sets the mipmapLevel flag
         * @param val
         */
        MinificationFilter(boolean val) {
            // This is set once per constant; nothing changes it later.
            usesMipMapLevels = val;
        }

        /**
         * Getter for the mipmap level flag
         *
         * @return boolean usesMipMapLevels
         */
        public boolean usesMipMapLevels() {
            return usesMipMapLevels;
        }
    }

    @Deprecated
    public enum MagnificationFilter {

        /**
         * The magnification function returns the weighted average of a 2x2 area
         * of texture elements closest to the center of the pixel being
         * textured. Mipmaps are not used.
         */
        NearestNeighbor,
        /**
         * Bilinear magnification.
         */
        Bilinear;
    }

    @Deprecated
    public enum CombinerFunctionAlpha {

        /**
         * The alpha value is the first alpha source.
         */
        Replace,
        /**
         * The alpha value is the product of the all alpha sources.
         */
        Modulate,
        /**
         * The alpha value is the sum of all alpha sources.
         */
        Add,
        /**
         * The alpha value is the sum of all alpha sources with 0.5.
         */
        AddSigned,
        /**
         * The alpha value is an even blend of all alpha sources.
         */
        Interpolate,
        /**
         * The alpha value is the subtractive result of all alpha sources.
         */
        Subtract;
    }

    /**
     * TextureStub.setWrap acts on S and T only, so a wrap mode set on R has no effect through that
     * class.
     */
    @Deprecated
    public enum WrapAxis {

        /**
         * s axis = x
         */
        S,
        /**
         * t axis = y
         */
        T,
        /**
         * r axis = z
         */
        R
    }

    @Deprecated
    public enum WrapMode {

        /**
         * Standard texture wrapping. The texture repeats evenly enough over the
         * face.
         */
        Repeat,
        /**
         * A texture wrapping mode where the texture repeats, but will mirror
         * once.
         */
        MirroredRepeat,
        /**
         * Clamps the texture from edge to edge based on the texture coordinate.
         * Values less than 0 and greater than 1 are clamped to 0 and 1,
         * respectively. This means that if the texture coordinate is out of
         * bounds at all, the color is only sampled at pixels from the extreme
         * edge of the texture; the border color is only ever sampled when
         * clamping to border color. This mode is primarily used when creating a
         * decal (applying a texture to a blank mesh).
         */
        Clamp,
        /**
         * A texture wrap mode which mirrors the texture coordinate once and
         * then clamps as in {@link WrapMode#Clamp}.
         */
        MirrorClamp,
        /**
         * A texture wrap mode where if the texture coordinate is out of bounds,
         * the border color is used when sampling. WrapMode isn't used.
         */
        BorderClamp,
        /**
         * Not implemented, but it works pretty similar to MirrorClamp, except
         * the mirrored texture coordinate range is 1-2.
         */
        MirrorBorderClamp,
        /**
         * Clamps the texture coordinate to the range of [1/2n, 1-1/2n] where
         * <code>n</code> is the size of the texture in the direction of clamping.
         */
        EdgeClamp,
        /**
         * Clamps the texture coordinate to the range of (-1, 1) before sampling
         * the texture.
         */
        MirrorEdgeClamp;
    }

    @Deprecated
    public enum ApplyMode {

        /**
         * Texture color overrides spatial color.
         */
        Replace,
        /**
         * Texture color overrides spatial color except for alpha value of
         * texture. If texture has alpha (RGBA textures), alpha is interpolated
         * between the spatial color and texture color. If texture does not have
         * alpha (RGB textures), mode decays to Replace.
         */
        Decal,
        /** Multiplies the texture color by the spatial color. */
        Modulate,
        /**
         * Interpolates between the texture color and spatial color with saved
         * blend constants.
         */
        Blend,
        /** Applies the texture with previously defined combine values. */
        Combine,
        /** Adds spatial and texture colors. */
        Add;
    }

    /**
     * This is the part of the jME Texture API the engine uses; TextureStub below maps it onto
     * TextureMaterialProperties.
     */
    @Deprecated
    public interface Texture {

        public abstract void setWrap(WrapAxis wrapAxis, WrapMode wrapMode);

        public abstract void setCombineFuncAlpha(CombinerFunctionAlpha combinerFunction);

        public abstract void setApply(ApplyMode applyMode);

        public abstract String getImageLocation();
    }
    
    /**
     * Texture backed by a TextureMaterialProperties instance
     */
    @Deprecated
    public static class TextureStub implements Texture {
        
        /**
         * This is set only by the constructor and never checked for null. Passing null makes the
         * first method call throw NullPointerException.
         */
        TextureMaterialProperties prop;
        public TextureStub(TextureMaterialProperties p) {
            prop = p;
        }
        
        @Override
        public void setWrap(WrapAxis at, WrapMode wm) {
            // S and T are forwarded to separate setters. Any other axis, including R, and a null
            // axis fall through and change nothing.
            if (at == WrapAxis.S) {
                prop.setWrapS(wm);
            } else if (at == WrapAxis.T) {
                prop.setWrapT(wm);
            }
        }

        @Override
        public void setCombineFuncAlpha(CombinerFunctionAlpha c) {
           // The shim enum value is passed through unchanged, so TextureMaterialProperties stores
           // the shim type itself.
           prop.setAlphaCombineMode(c);
        }

        @Override
        public void setApply(ApplyMode a) {
           // The shim ApplyMode goes straight into the properties without translation.
           prop.setApplyMode(a);
        }
        
        @Override
        public String getImageLocation() {
            // This returns only the relative path of the stored image location. If no location is
            // set, the call throws NullPointerException.
            return prop.getImageLocation().getRelativePath();
        }
    }
}
