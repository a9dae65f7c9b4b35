package com.fentaria.stub;

import com.fentaria.scene.geometry.MeshInstance;

/**
 *
 * Shim for jME classes when running with built in PM.
 */
@Deprecated
public final class JMERenderState {

    /**
     * Shim  for jME's RenderQueueType class
     */
    @Deprecated
    public static enum RenderQueueType {

        /** the object is skipped in the render queue and not drawn */
        QUEUE_SKIP,
        /** the object is drawn in the opaque pass of the render queue */
        QUEUE_OPAQUE,
        /** the object is drawn in the transparent pass of the render queue */
        QUEUE_TRANSPARENT,
        /** the object is drawn in the ortho pass of the render queue */
        QUEUE_ORTHO;
    }

    /**
     * shim for jMEs StateType class
     */
    @Deprecated
    public static enum StateType {

        /**
         * Each constant passes its quick-compare flag to the constructor, and this list is the
         * only place the flag is set. A new state type must pick true or false here. True: Blend,
         * Shade, ZBuffer, Cull, VertexProgram, FragmentProgram, Stencil, GLSLShaderObjects,
         * ColorMask and Clip. False: Fog, Light, Material, Texture and Wireframe.
         */
        Blend(true),
        Fog(false),
        Light(false),
        Material(false),
        Shade(true),
        Texture(false),
        Wireframe(false),
        ZBuffer(true),
        Cull(true),
        VertexProgram(true),
        FragmentProgram(true),
        Stencil(true),
        GLSLShaderObjects(true),
        ColorMask(true),
        Clip(true);

        /**
         * Returns the flag fixed when the constant was declared. Nothing in the enum writes it
         * afterwards, so it is constant for the life of the program.
         */
        public boolean canQuickCompare() {
            return quickCompare;
        }

        /**
         * Only the constant list above can call this, since enum constructors are private.
         */
        private StateType(boolean canQuickCompare) {
            this.quickCompare = canQuickCompare;
        }
        /**
         * The false initializer runs before the constructor body, so every constant ends up with
         * the value passed in its declaration. The default here is never what a caller sees.
         */
        private boolean quickCompare = false;
    }

    /**
     * Shim for jMEs CullHint class
     */
    @Deprecated
    public enum CullHint {

        /**
         * Wherever possible, the frustum of this Spatial and all its children
         * are compared with the view frustum to determine if they should be
         * culled. If a Node Spatial is marked as CULL_SPATIAL_DYNAMIC, its
         * children may have a different state, but if the parent Spatial is not
         * culled, no culling will be performed on it or its children. When a
         * child is culled, it and its children are not added to the rendering
         * queue. Otherwise, the Spatial is added to the appropriate rendering
         * queue for the current RenderManager. This is the default cull state.
         */
        Dynamic,
        /**
         * This Spatial is always culled; it and its children do not draw. When
         * a Spatial is culled, its children are not traversed, thus its render
         * states are never applied. This is equivalent to "turning the Spatial
         * off".
         */
        Always,
        /**
         * This Spatial is never culled, thus it and all its children will
         * always be included in the rendering queue. However, this does not
         * override any culling that may apply to its parents.
         */
        Never;
    }

    /**
     * Stub for jME's LightState class
     */
    @Deprecated
    public interface LightState extends RenderState {

        /**
         * This is the only setter LightState adds to RenderState; enabling goes through
         * RenderState.setEnabled.
         */
        public abstract void setTwoSidedLighting(boolean twoSidedLighting);
    }

    /**
     * Shim for jME's WireframeState class
     */
    @Deprecated
    public interface WireframeState extends RenderState {

        /**
         * Not the same type as CullState.Face, which has the same simple name. This one has no
         * None value, so code that uses both must qualify the name with the enclosing interface.
         */
        @Deprecated
        public static enum Face {

            /**
             * These are the faces whose wireframe setting applies; FrontAndBack covers both sides.
             */
            Front,
            Back,
            FrontAndBack,
        }

        /**
         * These three setters only record settings; the interface places no range on line width
         * and defines no check on the face.
         */
        public abstract void setAntialiased(boolean antialiased);

        public abstract void setLineWidth(float lineWidth);

        public abstract void setFace(Face face);
    }

    /**
     * Shim for jME's GLSLShaderObjectsState class
     */
    @Deprecated
    public interface GLSLShaderObjectsState extends RenderState {

        /**
         * Each 4x4 matrix takes 16 consecutive floats, so data for n matrices holds 16*n values.
         * For example, 3 matrices need 48 floats. name is the uniform being set, and transpose
         * says whether the data must be transposed on upload.
         */
        public abstract void setUniformMatrix4Array(String name, float[] data, boolean transpose);
    }

    /**
     * Shim for the AbstractShaderProgram class
     */
    @Deprecated
    public interface AbstractShaderProgram {

        /**
         * The target is the engine's MeshInstance rather than a shim Spatial, so implementations
         * work against engine meshes directly.
         */
        public abstract void applyToRenderStates(MeshInstance target);
    }

    /**
     * Shim for jME's RenderState class
     */
    @Deprecated
    public interface RenderState {

        /**
         * enables or disables its affect on child Spatials. When a RenderState
         * is disabled, apply(...) does nothing on all Spatials attached to the
         * RenderState's Spatial. When a RenderState is re-enabled, restore()
         * will be called on the first attached Spatial and apply() will be
         * called on the RenderState's Spatial
         *
         * @param enable
         */
        public abstract void setEnabled(boolean enable);
    }

    /**
     * Shim for jME's ZBufferState class
     * @see TestFunction
     */
    @Deprecated
    public interface ZBufferState extends RenderState {

        /**
         * sets the comparison function to use for z-testing. Possible values
         * are: NEVER, LESS_THAN, EQUAL_TO, LESS_THAN_OR_EQUAL_TO, GREATER_THAN,
         * NOT_EQUAL_TO, GREATER_THAN_OR_EQUAL_TO, ALWAYS
         *
         * @see TestFunction
         *
         * @param function
         *            the comparison function to use for z-testing.
         */
        public void setFunction(TestFunction function);

        /**
         * turns on writing to the zBuffer
         *
         * @param writable
         *            true to write to the zBuffer, false otherwise
         */
        public void setWritable(boolean writable);

        /**
         * <code>TestFunction</code> defines the test to use in comparing two
         * z-values. The function is set by calling <code>setFunction</code>.
         */
        @Deprecated
        public static enum TestFunction {

            /** The fragment never passes the test. */
            Never,
            /** The fragment always passes the test. */
            Always,
            /** Values are equal.*/
            EqualTo,
            /** Values are not equal.*/
            NotEqualTo,
            /** If incoming value is less than existing value. */
            LessThan,
            /** If incoming value is less than or equal to existing value.*/
            LessThanOrEqualTo,
            /** If incoming value is greater than existing value.*/
            GreaterThan,
            /** If incoming value is greater than or equal to existing value.*/
            GreaterThanOrEqualTo,
        }
    }

    /**
     * Shim for jME's BlendState class
     */
    @Deprecated
    public interface BlendState extends RenderState {

        /**
         * sets the blend equation used by the renderer. The default is ADD.
         */
        @Deprecated
        public enum BlendEquation {

            /**
             * Default blend equation. Source + Destination
             */
            Add,
            /**
             * Source - Destination
             */
            Subtract,
            /**
             * Destination - Source
             */
            ReverseSubtract,
            /**
             * The minimum of the source and destination is used as output for
             * all three components
             */
            Min,
            /**
             * The maximum of the source and destination is used as output for
             * all three components
             */
            Max
        }

        /**
         * sets the source function used by the renderer. The default is
         * SourceAlpha except when blending QUICK objects and in that case the
         * default is One because of pre-multiplied textures.
         * @param sourceFunction the source function used by the renderer
         * @see SourceFunction
         */
        void setSourceFunction(SourceFunction sourceFunction);

        /**
         * sets the source function used by the renderer for red, green, and
         * blue. The default is SourceAlpha.
         *
         * @param sourceFunctionRGB
         */
        void setSourceFunctionRGB(SourceFunction sourceFunctionRGB);

        /**
         * sets the destination function used by the renderer for. The default
         * is OneMinusSourceAlpha except when blending OPAQUE objects and in
         * that case the default is Zero.
         *
         * @param destinationFunction the destination function used by the renderer
         * @see DestinationFunction
         */
        void setDestinationFunction(DestinationFunction destinationFunction);

        /**
         * sets the destination function used by the renderer for red, green,
         * and blue. The default is OneMinusSourceAlpha.
         *
         * @param destinationFunctionRGB
         *
         */
        void setDestinationFunctionRGB(DestinationFunction destinationFunctionRGB);

        /**
         * sets the test function used by the renderer. The test function is the
         * function used to determine the RGBA values which are considered when
         * updating the color buffer or color buffer and depth buffer
         * simultaneously. The default test function is allow all.
         * @param function sets the test function used by the renderer
         */
        void setTestFunction(TestFunction function);

        /**
         * enables or disables blending operations as controlled by the blend
         * equation, source function, and destination function. The default
         * state is disabled (off).
         */
        void setBlendEnabled(boolean enabled);

        /**
         * If false, this BlendState doesn't perform the test operation and
         * writes the fragment's color unconditionally; if true, only fragments
         * that pass the operation criteria are written.
         *
         * @param enabled
         */
        void setTestEnabled(boolean enabled);

        /**
         * <code>SourceFunction</code> represents the available functions for
         * the source of a blending operation.
         */
        @Deprecated
        public static enum SourceFunction {

            /** The color -> (0,0,0) */
            Zero(false),
            /** The color -> (1,1,1) */
            One(false),
            /** The color -> destination */
            DestinationColor(false),
            /**
             * The color -> (1 - destinationR, 1 - destinationG, 1 -
             * destinationB)
             */
            OneMinusDestinationColor(false),
            /** The color -> (sourceAlpha, sourceAlpha, sourceAlpha) */
            SourceAlpha(false),
            /**
             * The color -> (1 - sourceAlpha, 1 - sourceAlpha, 1 - sourceAlpha)
             * <br>
             * DEFAULT
             */
            OneMinusSourceAlpha(false),
            /** The color -> (destinationalpha, destinationalpha, destinationalpha) */
            DestinationAlpha(false),
            /**
             * The color -> (1 - destinationalpha, 1 - destinationalpha, 1 -
             * destinationalpha)
             */
            OneMinusDestinationAlpha(false),
            /**
             * The color -> (f,f,f) f = min(sourceAlpha, 1 - destinationAlpha)
             */
            SourceAlphaSaturate(false),
            /** The color -> (rc, gc, bc) */
            ConstantColor(true),
            /**
             * The color -> (1 - rc, 1 - gc, 1 - bc) <br>
             * QUICK: the default
             */
            OneMinusConstantColor(true),
            /** The color -> (ac, ac, ac) */
            ConstantAlpha(true),
            /** The color -> (1 - ac, 1 - ac, 1 - ac) */
            OneMinusConstantAlpha(true);
            /** The value of usesConstantColor */
            private boolean usesConstantColor;

            /**
             * Constructor sets the value of the usesConstantColor flag
             * @param val
             */
            private SourceFunction(boolean val) {
                // Only the four Constant* functions pass true, because they alone read the blend
                // constant color; every other source function passes false.
                usesConstantColor = val;
            }

            /**
             * Getter for usesConstantColor
             *
             * @return boolean usesConstantColor
             */
            public boolean usesConstantColor() {
                // When this is true, a blend constant color must be supplied for the function to
                // have a defined input.
                return usesConstantColor;
            }
        }

        /**
         * <code>DestinationFunction</code> represents the available functions
         * for the destination of a blending operation.
         */
        @Deprecated
        public static enum DestinationFunction {

            /** The color -> (0,0,0) */
            Zero(false),
            /** The color -> (1,1,1) */
            One(false),
            /** The color -> source */
            SourceColor(false),
            /**
             * The color -> (1 - sourceR, 1 - sourceG, 1 - sourceB)
             */
            OneMinusSourceColor(false),
            /** The color -> (sourceAlpha, sourceAlpha, sourceAlpha) */
            SourceAlpha(false),
            /**
             * The color -> (1 - sourceAlpha, 1 - sourceAlpha, 1 - sourceAlpha)
             * <br>
             * DEFAULT
             */
            OneMinusSourceAlpha(false),
            /** The color -> (destinationalpha, destinationalpha, destinationalpha) */
            DestinationAlpha(false),
            /**
             * The color -> (1 - destinationalpha, 1 - destinationalpha, 1 -
             * destinationalpha)
             */
            OneMinusDestinationAlpha(false),
            /** The color -> (rc, gc, bc) */
            ConstantColor(true),
            /** The color -> (1 - rc, 1 - gc, 1 - bc) <br> DEFAULT */
            OneMinusConstantColor(true),
            /** The color -> (ac, ac, ac) */
            ConstantAlpha(true),
            /** The color -> (1 - ac, 1 - ac, 1 - ac) */
            OneMinusConstantAlpha(true);
            /** The value of usesConstantColor */
            private boolean usesConstantColor;

            /**
             * Constructor sets the value of the usesConstantColor flag
             * @param val
             */
            private DestinationFunction(boolean val) {
                // Same rule as SourceFunction: only the four Constant* destination functions are
                // flagged true.
                usesConstantColor = val;
            }

            /**
             * Getter for usesConstantColor
             *
             * @return boolean usesConstantColor
             */
            public boolean usesConstantColor() {
                // A true result means this destination function reads the blend constant color.
                return usesConstantColor;
            }
        }

        /**
         * <code>TestFunction</code> represents the available functions for the
         * test function of a blending operation.
         */
        @Deprecated
        public static enum TestFunction {

            /** Never pass the fragment */
            Never,
            /** Always pass the fragment. */
            Always,
            /** If alpha value equals reference. */
            EqualTo,
            /** If alpha value does not equal reference. */
            NotEqualTo,
            /** If alpha value is less than reference. <br> DEFAULT */
            LessThan,
            /** If alpha value is less than or equal to reference. */
            LessThanOrEqualTo,
            /** If alpha value is greater than reference. */
            GreaterThan,
            /** If alpha value is greater than or equal to reference. */
            GreaterThanOrEqualTo;
        }
    }

    /**
     * Shim for jME's MaterialState class
     */
    @Deprecated
    public interface MaterialState extends RenderState {

        /**
         * sets the value of this MaterialState's specular exponent, and thus
         * its "shininess." Valid values are in the range of 0 to 128. At 0, the
         * specular highlight will be really large and ill-defined. At 128, the
         * specular highlight will be very small and sharply accented.
         *
         * @param specularExponent
         *            the shininess this MaterialState uses.
         */
        public void setShininess(int specularExponent);

        /**
         * sets the colors used to paint the diffuse coloring using an integer.
         * This coloring will be altered by the colored light values the object
         * is hit with (if any); a red sphere will appear red when hit with pure
         * white light.
         *
         * @param diffuse
         *            the colors to draw the diffuse coloring this MaterialState
         *            uses.
         */
        public void setDiffuse(int diffuse);

        /**
         * sets the colors used to paint the ambient coloring using an integer.
         * This coloring will be altered by the colored light values the object
         * is hit with (if any); a red sphere will appear red when hit with pure
         * white light.
         *
         * @param ambient
         *            the colors to draw the ambient coloring this MaterialState
         *            uses.
         */
        public void setAmbient(int ambient);

        /**
         * Sets the emissive color for this MaterialState. Anything that is
         * emissive also reflects at the full specular highlight color.
         *
         * @param emissive
         *            the colors to draw the specular coloring this
         *            MaterialState uses.
         */
        public void setEmissive(int emissive);

        /**
         * sets the colors used to paint the specular coloring this
         * MaterialState.
         *
         * @param specular
         *            the colors to draw the specular coloring this
         *            MaterialState uses.
         */
        public void setSpecular(int specular);

        /**
         * Setting the color material for a state causes the values for
         * ambient/diffuse/specular/emissive to continuously be updated to the
         * current material color. The mode set is used to dictate which face
         * will be changed with the material color.
         *
         * @param colorMaterial
         *            the color material mode to set. One of None, Ambient,
         *            Diffuse, AmbientAndDiffuse, Specular, or Emissive
         */
        public void setColorMaterial(ColorMaterial colorMaterial);

        /**
         * @see MaterialFace
         * @param materialFace
         */
        public void setMaterialFace(MaterialFace materialFace);
    }

    /**
     * Shim for jME's CullState class
     */
    @Deprecated
    public interface CullState extends RenderState {

        /**
         * <code>CullFace</code> is the enumerated type which represents the
         * guts of the OpenGL CullFace call.
         */
        @Deprecated
        public static enum Face {

            /** No Polygons are culled. */
            None,
            /** Polygons that face forwards are culled. */
            Front,
            /** Polygons that face away are culled. */
            Back,
            /** Polygons that face towards and away are culled. */
            FrontAndBack;
        }

        /**
         * <code>PolygonWind</code> is the enumerated type which represents the
         * guts of the OpenGL FrontFace call.
         */
        @Deprecated
        public static enum PolygonWind {

            /**
             * counter clock wise polygon vertices make the front of a polygon.
             */
            CounterClockWise,
            /**
             * clock wise polygon vertices make the front of a polygon.
             */
            ClockWise;
        }

        /**
         * sets the face that should be culled. Valid types are Front, Back,
         * FrontAndBack, or None.
         *
         * @param cullFace
         *            the face that should be culled. FrontAndBack will produce
         *            unpredictable results.
         */
        void setCullFace(Face cullFace);
    }

    /**
     * Shim for jME's TextureState class
     */
    @Deprecated
    public interface TextureState extends RenderState {

        /**
         * sets the texture for this TextureState at the specified texture unit.
         * Use -1 for always apply to texture unit 0.
         *
         * @param texture
         *            the texture for this TextureState.
         * @param unit
         *            the texture unit to apply the texture to.
         */
        public abstract void setTexture(JMETexture.Texture texture, int unit);

        /**
         * sets a TextureRendererProvider that can be used to override the
         * behavior for rendering texture when rendering the scene to a texture
         * by default no override is used (TextureRendererProvider is null).
         *
         * @param override
         *            the provider used for texture rendering.
         */
        public void setTextureRenderingOverride(JMETexture.TextureRenderer override);
    }

    /**
     * Shim for jME's ColorMaterial class
     * @see MaterialState
     */
    @Deprecated
    public static enum ColorMaterial {

        /**
         * Indicates no color material is active.
         */
        None,
        /**
         * Indicates only ambient should be applied to shading.
         */
        Ambient,
        /**
         * Indicates only diffuse should be applied to shading.
         */
        Diffuse,
        /**
         * Indicates both ambient and diffuse should be applied to shading.
         */
        AmbientAndDiffuse,
        /**
         * Indicates only specular should be applied to shading.
         */
        Specular,
        /**
         * Indicates only emissive should be applied to shading.
         */
        Emissive;
    }

    /**
     * Shim for jME's MaterialFace class
     * @see MaterialState
     */
    @Deprecated
    public enum MaterialFace {

        /**
         * These are the sides a MaterialState setting applies to. Unlike CullState.Face there is
         * no None, so every value affects at least one side.
         */
        Front,
        Back,
        FrontAndBack
    }
}
