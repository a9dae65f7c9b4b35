package com.fentaria.jist3d.render;

import java.util.ArrayList;
import java.util.List;

public final class RendererUtils {
	
	/**
	 * Scratch array for 16 matrix floats. It is static, so every caller shares the same instance.
	 */
	static final float [] mat = new float[16];
	
	/**
	 * Computes the Z depth within camera coordinates of the passed drawList. A Shape's cameraZ attribute is set
	 * Looks at each Shape's transform and appearance. A nuance is that Transparent objects with an alphaPriority of
	 * Integer.MAX_VALUE are not sorted
	 * @param drawListTransparent ArrayList
	 */
	public static void computeDrawListTransparentZDepth(Camera camera, ArrayList drawListTransparent) {
		// Every entry must be a Shape whose appearance is not null. Only cameraZ is written here;
		// the list order is left unchanged.
		for (int i = 0; i < drawListTransparent.size(); i++) {
			Shape renderShape = (Shape) drawListTransparent.get(i);
			float x,y,z;
			// TODO: Move this into shape OR directly to matrix
			if (renderShape.matrix != null) {
				// Elements 12-14 of a column-major 4x4 matrix hold its translation. The shape's
				// own x, y, z are added to that to get the point used for depth sorting.
				x = renderShape.matrix[12] + renderShape.x;
				y = renderShape.matrix[13] + renderShape.y;
				z = renderShape.matrix[14] + renderShape.z;
			} else {
				System.out.println("Empty mat");
				x = renderShape.x;
				y = renderShape.y;
				z = renderShape.z;
			}
			// Draw behind all ( non-translucent ) objects
			if (renderShape.appearance.alphaPriority == -1) {
				// Negative infinity sorts first under ZComparator's ascending order, so these
				// shapes draw before every other shape in the list.
				renderShape.cameraZ = Float.NEGATIVE_INFINITY;
			// Leave unsorted and draw first
			} else if (renderShape.appearance.alphaPriority == Integer.MAX_VALUE) {
				// Do NOT compute eyeZ
			} else { 	// Compute the eyeZ of this Shape so we can later sort on it
				// Shapes with alphaPriority Integer.MAX_VALUE skip this step and keep their
				// previous cameraZ, which is 0 for a new Shape.
				renderShape.cameraZ = VectorMatrixUtils.transformZ(camera.eyeViewMatrix, x,y,z);
			}
		} // end i
	} // End of method

	
	/**
	 * Generates render bins
	 * TODO: Reset bins only when cull distance / camera changes
	 * 
	 * @param drawListOpaque
	 * @param drawListOpaqueTransparent
	 * @param drawListTransparent
	 */
	static int renderFrame=0;
	public static void generateRenderBins(List drawListOpaque, List drawListOpaqueTransparent, List drawListTransparent, List list) {
		// Counts calls to this method. It is a class-wide static, separate from each Shape's own
		// renderFrame field.
		renderFrame++;
		// The bins are emptied on every call, so each Shape in list lands in exactly one bin per
		// call.
		drawListOpaque.clear();
		drawListOpaqueTransparent.clear();
		drawListTransparent.clear();
		int size = list.size();
		for (int i = 0; i < size; i++) {
			Object obj = list.get(i);
			// Entries that are not Shapes are skipped silently.
			if ( !(obj instanceof Shape)) {
				continue;
			}
			Shape renderShape = (Shape) obj;
			// Split list into three parts for speed: opaque, opaque with transparent texture ( which is sorted ) and transparent with lighting
			if (renderShape.getAppearance().hasAlpha == true && renderShape.getAppearance().depthBufferWriteEnable == true) {
				// Alpha with depth writes enabled goes here. Alpha without depth writes goes to
				// drawListTransparent, and no alpha goes to drawListOpaque.
				drawListOpaqueTransparent.add(renderShape);
			}
			else if (renderShape.getAppearance().hasAlpha == true) {
				drawListTransparent.add(renderShape);
			} else {
				drawListOpaque.add(renderShape);
			}
			// Leaves flag set for later sorting
			renderShape.inView = true;
		} // End of for
	} // End method
	
	
	
}
