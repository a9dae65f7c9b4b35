/*
 * Names a material and its transparency type. The type stays null until setTransparencyType and is
 * read by MeshInstance.applyMaterial.
 */
package com.fentaria.scene.geometry;

/**
 * Named render settings that MeshInstance.applyMaterial puts into the instance's appearance.
 */
public final class MeshMaterial
{
	/**
	 * How a mesh is blended and queued. The name of each type reads: transparency, depth writes,
	 * render queue.
	 */
	public enum TransparencyType
	{
		/** Opaque and drawn in the unsorted opaque queue, without writing depth: a background. */
		NO_TRANSPARENCY_ZWRITE_DISABLED_QUEUE_SKIP( false, false );

		final boolean hasAlpha;
		final boolean depthBufferWriteEnable;

		/**
		 * Each constant carries the two appearance flags that applyMaterial copies.
		 */
		TransparencyType( boolean hasAlpha, boolean depthBufferWriteEnable )
		{
			this.hasAlpha = hasAlpha;
			this.depthBufferWriteEnable = depthBufferWriteEnable;
		}
	}

	public final String name;
	TransparencyType transparencyType = null;

	public MeshMaterial( String name )
	{  this.name = name;  }

	public void setTransparencyType( TransparencyType transparencyType )
	{  this.transparencyType = transparencyType;  }
}
