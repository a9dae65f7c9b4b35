/*
 * Holds an appearance's lighting parameters as public mutable fields with GL-style defaults.
 * Appearances share a Material by reference, and AppearanceManager matches appearances on that
 * reference.
 */
package com.fentaria.jist3d.render;

import java.nio.FloatBuffer;

import org.lwjgl.BufferUtils;

/**
 * Lighting material of an Appearance. Colours are RGBA.
 */
public final class Material {

	/** When false the shape is drawn unlit */
	public boolean lightingEnable = false;
	public float shininess = 30;
	/** The colour that vertex colours track: GL_AMBIENT_AND_DIFFUSE */
	public int colorTarget = 5634;
	/**
	 * Each colour is a 4-element RGBA array; diffuseColorB is a separate buffer and holds
	 * diffuseColor only after a renderer copies it there.
	 */
	public float[] ambientColor = new float[]{0.2f, 0.2f, 0.2f, 1};
	public float[] emissiveColor = new float[]{0, 0, 0, 1};
	public float[] diffuseColor = new float[]{0.8f, 0.8f, 0.8f, 1};
	public float[] specularColor = new float[]{0, 0, 0, 1};
	/** Direct buffer the LWJGL renderer copies diffuseColor into */
	public final FloatBuffer diffuseColorB = BufferUtils.createFloatBuffer(4);
}
