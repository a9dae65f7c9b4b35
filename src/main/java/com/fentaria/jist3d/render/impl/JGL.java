package com.fentaria.jist3d.render.impl;

/**
 * OpenGL constant values used by the renderer
 */
public final class JGL {

	// TODO: JGL.* static access methods work in packaging then move to RenderManager
    public static final int SHADE_FLAT      = 7424;
    /**
     * These values are passed straight to GL calls and must stay identical to the OpenGL enums
     * with the same names.
     */
    public static final int SHADE_SMOOTH     = 7425;	
	
    public static final int BACK     = 1029;
    public static final int FRONT      = 1028;
	
    /**
     * Same value as VertexGeometry's default glType of 4.
     */
    public static final int TRIANGLES = 4;
    public static final int TRIANGLES_STRIP = 5;
    public static final int LINES = 1;
    
    // Texture state
    public static final int TEXTURE_2D = 3553;
    
    // Alpha state
    public static final int GREATER = 516;
    public static final int ALWAYS		= 519;
    
    public static final int ONE = 1;
    public static final int SRC_ALPHA = 770;
    public static final int ONE_MINUS_SRC_ALPHA = 771;
    public static final int DST_ALPHA = 772;
    public static final int ONE_MINUS_DST_ALPHA = 773;
    public static final int CONSTANT_ALPHA = 32771;
    public static final int ONE_MINUS_CONSTANT_ALPHA = 32772;
    public static final int SRC_ALPHA_SATURATE = 776;

    
}
