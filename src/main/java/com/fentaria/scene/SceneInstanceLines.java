package com.fentaria.scene;

import com.fentaria.jist3d.render.Shape;
import com.fentaria.jist3d.util.GeoUtils;
import com.fentaria.scene.geometry.ShapeNode;
import com.fentaria.vecmath.Vector3f;

import java.util.ArrayList;
import java.util.List;

/**
 * A SceneInstanceLines serves as a pre-template for a line object.
 * 
 * <P>The basic model geometry is loaded into a node when this instance is assembled.
 */
public class SceneInstanceLines extends SceneInstance {

	private static final long serialVersionUID = 1L;

	/**
	 * Transient, so it is null again after deserialization and the next assemble builds a fresh
	 * shape node.
	 */
	transient ShapeNode shapeNode = null;
	
	Vector3f position = new Vector3f();
	Vector3f rotation = new Vector3f();
	Vector3f scale = new Vector3f(1f,1f,1f);	
	
	float lineWidth = 1;
	boolean appearance_depthBufferWriteEnable = true;

	List<Vector3f> points = new ArrayList<Vector3f>();
	List<Vector3f> colors = new ArrayList<Vector3f>();
	
	/**
	 * Constructor creating instance line object.
	 * @param name Unique node name (among sibling nodes).
	 */
	public SceneInstanceLines(String name) {
		
			super(name);
						
	}	
	

	/**
	 * Allocate all of our core data, call when you need this data to exist.
	 */
	@Override
	public void assemble() {

		// Only the first call creates the node. Later calls re-send points, colors and transform,
		// but leave line width and depth writing as last set.
		if(shapeNode == null) {
			
			shapeNode = new ShapeNode(getName());
			// The node must exist before createShape, which sets its shape and transform.
			createShape();
			addChild(shapeNode);
			
		}else {
			
			refreshPoints();
			refreshTransform();
			
		}
							
	}
	
	
	private void createShape() {		
		
		Shape lineShape = new Shape("Line");
		GeoUtils.initializeLineShape(lineShape, lineWidth);		
		GeoUtils.setLinePoints(lineShape, points, colors);
		shapeNode.setShape(lineShape);
		refreshTransform();		
								
		// handle appearance settings		
		Shape shape = shapeNode.getShape();
		shape.appearance.depthBufferWriteEnable = appearance_depthBufferWriteEnable;						
		shape.appearance.textureEnable = false;				
		
	}
	
	
	/**
	 * Alter current transform 
	 */
	public void refreshTransform() {		
		// Needs an assembled instance, because shapeNode is null before the first assemble.
		shapeNode.getTransform().getLocalMatrix().setRotation(rotation);
		shapeNode.getTransform().getLocalMatrix().setTranslation(position);	
		shapeNode.getTransform().getLocalMatrix().setScale(scale);
		shapeNode.setTransformDirty();				
	}
	
	
	/**
	 * Also needs an assembled instance. The lists from getPoints and getColors are live, so edit
	 * them and call this to show the change.
	 */
	public void refreshPoints() {
		GeoUtils.setLinePoints(shapeNode.getShape(), points, colors);		
	}
	  	
	
	public void setAppearance_depthBufferWriteEnable(boolean appearance_depthBufferWriteEnable) {
		
		this.appearance_depthBufferWriteEnable = appearance_depthBufferWriteEnable;
		
		// Before assembly only the field is stored, and createShape applies it later.
		if(shapeNode != null) {
			
			shapeNode.getShape().appearance.depthBufferWriteEnable = appearance_depthBufferWriteEnable;						

		}
	}
	
	
	public boolean isAppearance_depthBufferWriteEnable() {
		return appearance_depthBufferWriteEnable;
	}
	
			
	
	/**
	 * Get a vector reference to our position.
	 */
	public Vector3f getPosition() {
		return position;
	}	
	
	
	public ShapeNode getShapeNode() {
		return shapeNode;
	}
		
	
	/**
	 * Get a vector reference to our rotation.
	 */
	public Vector3f getRotation() {
		return rotation;
	}
	
	
	public Vector3f getScale() {
		return scale;
	}	
	


	/**
	 * Get list of vertex colors
	 * <P>This colors data is read when the instance is reassembled.
	 * @return rgb color values for each point.
	 */	
	public List<Vector3f> getColors() {
		return colors;
	}
	
	
	/**
	 * Get list of points in this line.
	 * <P>This points data is read when the instance is reassembled.
	 * @return x,y,z line position for each point.
	 */	
	public List<Vector3f> getPoints() {
		return points;
	}
	
	
	/**
	 * Get line width used for this instance.
	 */	
	public float getLineWidth() {
		return lineWidth;
	}


	/**
	 * Set line width for this instance
	 * @param lineWidth of line, also applied to an already assembled shape.
	 */
	public void setLineWidth(float lineWidth) {
		
		this.lineWidth = lineWidth;		
		// As with depth writing, an unassembled instance only stores the width until createShape
		// reads it.
		if(shapeNode != null) {
			
			shapeNode.getShape().getAppearance().lineWidth = lineWidth;
			
		}
		
	}



}
