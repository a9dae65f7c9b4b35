package com.fentaria.scene;

import com.fentaria.Cosmic;
import com.fentaria.jist3d.render.Shape;
import com.fentaria.jist3d.render.Texture;
import com.fentaria.jist3d.util.GeoUtils;
import com.fentaria.scene.geometry.ShapeNode;
import com.fentaria.vecmath.Vector3f;

/**
 * A SceneInstanceQuad serves as a pre-template for a quad object.
 */
public final class SceneInstanceQuad extends SceneInstance {
	
	private static final long serialVersionUID = -5235015572848394317L;

	Vector3f position = new Vector3f();
	Vector3f rotation = new Vector3f();
	Vector3f scale = new Vector3f(1,1,1);	
	
	Vector3f color = null;			
	float colorAlpha = 1;		
	String texturePath = null;
	boolean appearance_hasAlpha = false;
	boolean appearance_depthBufferWriteEnable = true;
	
	float texCoords[] = null;
	float quadScale = 1;
	float uvScale = 1;
				
	/**
	 * Transient, so after deserialization the next assemble creates a new quad node.
	 */
	transient ShapeNode quadNode = null;			


	/**
	 * Constructor creating a quad object.
	 * @param name Unique node name (among sibling nodes).
	 */
	public SceneInstanceQuad(String name) {
			
		super(name);						
	}	
	  	

	/**
	 * Allocate all of our core data, call when you need this data to exist.
	 */
	@Override
	public void assemble() {
		
		if(quadNode == null) {
			
			// With no texture the name ends in "null", since Java string concatenation prints null
			// that way.
			String name = getName() + ": " + texturePath;
			quadNode = new ShapeNode(name);
			
			// create and assign shape
			createShape();
									
			addChild(quadNode);
			
		}else {
		
			// Reassembly rebuilds the whole shape. Color, alpha, quad scale, texture coordinates,
			// UV scale and texture path set since the last assemble all take effect here.
			createShape();
						
		}
								
	}
	
	
	private void createShape() {
		
		String name = getName() + ": " + texturePath;
		
		// The shape must be set first, because the bounds and appearance below are read from the
		// node.
		quadNode.setShape(GeoUtils.makeQuad(name, color, colorAlpha, quadScale, texCoords, uvScale));
		// Bounds radius grows with quadScale; quadScale 2 gives about 1.414.
		quadNode.getShapeBounds().setRadius(0.70710677f * quadScale);
		
		// transform the quad node
		refreshTransform();							

		// handle appearance settings		
		Shape shape = quadNode.getShape();
		shape.appearance.hasAlpha = appearance_hasAlpha;
		shape.appearance.depthBufferWriteEnable = appearance_depthBufferWriteEnable;
						
		
		// A null path turns texturing off instead of loading a texture.
		if(texturePath != null) {			
			shape.appearance.initSimpleSingleTexture(Cosmic.getTexture(texturePath));			
		}else {			
			shape.appearance.textureEnable = false;
		}
		
				
	}
	
	
	public ShapeNode getQuadNode() {
		return quadNode;
	}

	
	public float getColorAlpha() {
		return colorAlpha;
	}


	public void setColorAlpha(float alpha) {
		this.colorAlpha = alpha;
	}
	
	
	public Vector3f getColor() {		
		return color;
	}
	
	
	/**
	 * Sets the color of this object
	 * @param color
	 */
	public void setColor(Vector3f color) {
		
		// A non-null color is copied into the existing vector when there is one, so the caller's
		// vector is never kept and a reference from getColor sees updates. Null clears the color.
		if(color == null) {
			this.color = null;
		}else if(this.color != null) {			
			this.color.set(color);			
		}else {
			this.color = new Vector3f(color);			
		}
	}
	
	
	/**
	 * Sets the color of this object
	 * @param r
	 * @param g
	 * @param b
	 */
	public void setColor(float r, float g, float b) {		
		
		if(this.color != null) {			
			this.color.set(r,g,b);			
		}else {
			this.color = new Vector3f(r,g,b);			
		}
		
	}
		
	
	public Vector3f getScale() {
		return scale;
	}
	
	
	public void setScale(Vector3f scale) {
		this.scale.set(scale);				
	}	
	
	
	public void setScale(float scale) {
		this.scale.set(scale, scale, scale);				
	}	
	
	
	public void setScale(float x, float y, float z) {
		scale.set(x, y, z);				
	}
	
	
	public boolean isAppearance_HasAlpha() {
		return appearance_hasAlpha;
	}	
	
	
	public void setAppearance_HasAlpha(boolean hasAlpha) {
		this.appearance_hasAlpha = hasAlpha;
		
		// Before assembly only the field is stored, and createShape applies it.
		if(quadNode != null) {
			
			quadNode.getShape().appearance.hasAlpha = appearance_hasAlpha;			

		}
	}
	
	
	public boolean isAppearance_depthBufferWriteEnable() {
		return appearance_depthBufferWriteEnable;
	}	
	
	
	public void setAppearance_depthBufferWriteEnable(boolean appearance_depthBufferWriteEnable) {
		
		this.appearance_depthBufferWriteEnable = appearance_depthBufferWriteEnable;
		
		if(quadNode != null) {
			
			quadNode.getShape().appearance.depthBufferWriteEnable = appearance_depthBufferWriteEnable;

		}
	}
	
	/**
	 * Get the position of this instance.
	 * @return Vector position of this instance.
	 */
	public Vector3f getPosition() {
		return position;
	}
	
	
	public float getQuadScale() {
		return quadScale;
	}
	
	
	/**
	 * Only stored; it takes effect on the next assemble.
	 */
	public void setQuadScale(float quadScale) {
		this.quadScale = quadScale;
	}
	
	
	public float getUvScale() {
		return uvScale;
	}
	
	
	public void setUvScale(float uvScale) {
		this.uvScale = uvScale;
	}
	
	
	/**
	 * Get a vector reference to our rotation.
	 */
	public Vector3f getRotation() {
		return rotation;
	}
	
	
	/**
	 * Gets the currently assigned texture name.
	 * 
	 * @return Texture external reference path
	 */
	public String getTexturePath() {
		return texturePath;
	}


	/**
	 * Sets the texture path for this quad.
	 * 
	 * @param texturePath Texture external reference path
	 */
	public void setTexturePath(String texturePath) {		
		this.texturePath = texturePath;				
	}
	
	
	/**
	 * Gets the texture coords to use.
	 */
	public float[] getTexCoords() {		
		return texCoords;				
	}


	public void setTexCoords(float[] texCoords) {
		this.texCoords = texCoords;
	}


	/**
	 * Rebuild our texture on demand
	 */
	public void refreshTexture() {
		
		// Does nothing before assembly. It swaps the texture on stage 0 of the existing shape
		// without rebuilding it.
		if(quadNode != null) {
			
			if(texturePath != null) {						
				
				Texture tex = Cosmic.getTexture(texturePath);
				quadNode.getShape().getAppearance().textureStageState[0].texture = tex;
				quadNode.getShape().appearance.textureEnable = true;	
			
			}else {
				quadNode.getShape().appearance.textureEnable = false;				
			}
			
		}
				
	}
	
	
	/**
	 * Alter current transform 
	 */
	public void refreshTransform() {		
		// Needs an assembled instance, because quadNode is null before the first assemble.
		quadNode.getTransform().getLocalMatrix().setRotation(rotation);
		quadNode.getTransform().getLocalMatrix().setTranslation(position);	
		quadNode.getTransform().getLocalMatrix().setScale(scale);
		quadNode.setTransformDirty();
	}
	
	
}
