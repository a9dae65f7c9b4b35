/*
 * Places a PolygonMesh in the scene. The constructor wraps the mesh's geometry in a new Shape with
 * a fresh Appearance, sets the node transform from the matrix, and computes bounds from the mesh's
 * coordinates. setMaterial and then applyMaterial copy the transparency flags into that
 * appearance.
 */
package com.fentaria.scene.geometry;

import com.fentaria.jist3d.render.Appearance;
import com.fentaria.jist3d.render.Shape;
import com.fentaria.scene.Matrix;
import com.fentaria.scene.Transform;

/**
 * A ShapeNode drawing a PolygonMesh placed by a matrix. Instances of one mesh share its geometry,
 * while each has its own appearance.
 */
public final class MeshInstance extends ShapeNode
{
	MeshMaterial material = null;

	public MeshInstance( String name, PolygonMesh mesh, Matrix matrix )
	{
		super( name, new Shape( name, new Appearance(), mesh.geometry ) );
		setTransformMatrix( new Transform( matrix ) );
		// coords stays empty until the mesh is submitted, so submit before creating instances.
		generateShapeBounds( mesh.coords );
	}

	public void setMaterial( MeshMaterial material )
	{  this.material = material;  }

	/**
	 * Puts the material's transparency type into this instance's appearance.
	 */
	public void applyMaterial()
	{
		// Needs setMaterial first and a material with a transparency type set; otherwise this
		// throws NullPointerException.
		shape.appearance.hasAlpha = material.transparencyType.hasAlpha;
		shape.appearance.depthBufferWriteEnable = material.transparencyType.depthBufferWriteEnable;
	}
}
