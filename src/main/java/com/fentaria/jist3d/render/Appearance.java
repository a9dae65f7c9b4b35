/*
 * A mutable bundle of render settings read per shape, every field public with its default in
 * place. The copy constructor gives a bundle whose scalar settings and colour change on their own,
 * while changes inside the shared material, stage array or uv map show in both.
 */
package com.fentaria.jist3d.render;

/**
 * The render state of a Shape: colour, material, textures, blending, depth, culling and fog.
 * Integer values are OpenGL enums.
 */
public final class Appearance {

	/** RGBA used when the shape is unlit and has no vertex colours */
	public float[] color = new float[]{1, 1, 1, 1};
	/** Lighting material; null draws the shape unlit */
	public Material material = null;
	/** Texture stages, one per texture unit; null for none */
	public TextureStageState[] textureStageState = null;
	public boolean textureEnable = true;
	/** Number of textures set up by initSimpleSingleTexture */
	public int textureCount = 0;
	/** Texture coordinate set used by each texture stage */
	public int[] uvToTextureMap = null;

	public boolean hasAlpha = false;
	/**
	 * With alphaDest, the default blends as source * alpha + destination * (1 - alpha).
	 */
	public int alphaSrc = 770;				// GL_SRC_ALPHA
	public int alphaDest = 771;				// GL_ONE_MINUS_SRC_ALPHA
	/**
	 * Under GL_GREATER with 0.1, fragments of alpha 0.1 or less fail the alpha test.
	 */
	public int alphaTestFunction = 516;		// GL_GREATER
	public float alphaTestValue = 0.1f;
	/**
	 * -1 draws the shape before all other transparent shapes, Integer.MAX_VALUE leaves it
	 * unsorted; any other value sorts it by depth.
	 */
	public int alphaPriority = 0;

	public boolean depthBufferEnable = true;
	public boolean depthBufferWriteEnable = true;
	public boolean fogEnable = true;
	public boolean ignoreVertexColors = false;
	public boolean CULL = false;
	public int cullFace = 1029;				// GL_BACK
	public int shadeModel = 7425;			// GL_SMOOTH
	public float lineWidth = 1;

	public Appearance() {
	}

	/**
	 * Copies all values of rhs; the colour is copied, the material and texture stages are shared.
	 */
	public Appearance(Appearance rhs) {
		color = rhs.color.clone();
		material = rhs.material;
		// Replacing a stage inside the shared array changes both appearances;
		// initSimpleSingleTexture on either assigns a new array and ends the sharing.
		textureStageState = rhs.textureStageState;
		textureEnable = rhs.textureEnable;
		textureCount = rhs.textureCount;
		uvToTextureMap = rhs.uvToTextureMap;
		hasAlpha = rhs.hasAlpha;
		alphaSrc = rhs.alphaSrc;
		alphaDest = rhs.alphaDest;
		alphaTestFunction = rhs.alphaTestFunction;
		alphaTestValue = rhs.alphaTestValue;
		alphaPriority = rhs.alphaPriority;
		depthBufferEnable = rhs.depthBufferEnable;
		depthBufferWriteEnable = rhs.depthBufferWriteEnable;
		fogEnable = rhs.fogEnable;
		ignoreVertexColors = rhs.ignoreVertexColors;
		CULL = rhs.CULL;
		cullFace = rhs.cullFace;
		shadeModel = rhs.shadeModel;
		lineWidth = rhs.lineWidth;
	}

	/**
	 * Sets up a single enabled texture stage drawing texture.
	 */
	public void initSimpleSingleTexture(Texture texture) {
		// A new array replaces any earlier stages, so stages past the first are dropped;
		// uvToTextureMap is left as it was.
		textureStageState = new TextureStageState[]{new TextureStageState()};
		textureStageState[0].texture = texture;
		textureEnable = true;
		textureCount = 1;
	}
}
