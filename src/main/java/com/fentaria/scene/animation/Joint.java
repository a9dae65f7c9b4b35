package com.fentaria.scene.animation;

import com.fentaria.vecmath.Matrix4f;

import java.io.Serializable;

/** this is bind al little differen then the text book, this is a convenience class. */
public final class Joint implements Serializable {
	/** used for culling agains pose. */
	final Matrix4f pose = new Matrix4f(); //-> model pose

	/** this is bind al little differen then the text book, this is a convenience class */
	final Matrix4f bind = new Matrix4f(); //-> bindPose

	/**
	 * Returns the internal matrix, so changes made by the caller change this joint.
	 */
	public Matrix4f getPose() {
		return pose;
	}

	public Matrix4f getBind() {
		return bind;
	}

	/** conveniece for setting both the pose and bind of a joint. */
	public void setPoseAndBind(Matrix4f matIn) {
		// Pose keeps the input as given, while bind holds its orthonormal inverse. This only holds
		// when the input has no scale or shear.
		pose.set(matIn);
		bind.set(matIn);
		bind.orthonormalInvert();
	}
}
