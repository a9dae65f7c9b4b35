/*
 * Holds one view's matrices in GL column-major order. It rebuilds the projection from the static
 * lens settings and this camera's own aspect ratio, and setAspectRatio marks the camera dirty.
 */
package com.fentaria.jist3d.render;

import java.nio.FloatBuffer;

import org.lwjgl.BufferUtils;

/**
 * The view of a RenderSet: the view matrix (world to eye) and the perspective projection, both
 * as OpenGL column-major float[16]. The *FB buffers are the LWJGL renderer's copies.
 */
public final class Camera {

	/** Vertical field of view in degrees */
	public static float fieldOfView = 45;
	/**
	 * fieldOfView, nearClip and farClip are static, so they apply to every camera, and changing
	 * them sets dirty on none.
	 */
	public static float nearClip = 1;
	public static float farClip = 3000;

	/**
	 * Starts as the identity, so an untouched camera sits at the origin looking down -z with y up.
	 */
	public final float[] eyeViewMatrix = new float[]{1,0,0,0, 0,1,0,0, 0,0,1,0, 0,0,0,1};
	/**
	 * All zero until rebuildPerspectiveMatrix fills it; rebuildPerspectiveMatrix leaves dirty
	 * unchanged.
	 */
	public final float[] eyeFrustumMatrix = new float[16];
	public final FloatBuffer eyeViewMatrixFB = BufferUtils.createFloatBuffer(16);
	public final FloatBuffer eyeFrustumMatrixFB = BufferUtils.createFloatBuffer(16);

	/** Window height over width */
	private float aspectRatio = 0.75f;
	/** Set when the projection must be rebuilt before the next frame */
	public boolean dirty = true;
	public boolean autoUpdatePerspectiveMatrix = true;

	/**
	 * @param aspectRatio window height over width, e.g. 0.75 for 800x600
	 */
	public void setAspectRatio(float aspectRatio) {
		this.aspectRatio = aspectRatio;
		dirty = true;
	}

	/**
	 * Builds eyeFrustumMatrix as a perspective projection from fieldOfView, the aspect ratio and
	 * the clip distances (as gluPerspective with width over height).
	 */
	public void rebuildPerspectiveMatrix() {
		// f is the cotangent of half the vertical angle. 45 degrees gives 1/tan(22.5) ≈ 2.414, and
		// with aspect 0.75, m[0] ≈ 1.811.
		float f = (float) (1 / Math.tan(Math.toRadians(fieldOfView * 0.5f)));
		float[] m = eyeFrustumMatrix;
		java.util.Arrays.fill(m, 0);
		m[0] = f * aspectRatio;
		m[5] = f;
		// These depth terms map nearClip to -1 and farClip to +1 after the divide; with 1 and
		// 3000, m[10] ≈ -1.00067 and m[14] ≈ -2.0007.
		m[10] = (farClip + nearClip) / (nearClip - farClip);
		// Copies -z of the eye point into w, which produces the perspective divide.
		m[11] = -1;
		m[14] = 2 * farClip * nearClip / (nearClip - farClip);
	}
}
