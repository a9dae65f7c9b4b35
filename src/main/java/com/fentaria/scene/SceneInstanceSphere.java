package com.fentaria.scene;

import com.fentaria.Cosmic;
import com.fentaria.jist3d.render.Shape;
import com.fentaria.jist3d.util.GeoUtils;
import com.fentaria.scene.geometry.ShapeNode;
import com.fentaria.vecmath.Vector3f;

/**
 * A SceneInstanceSphere serves as a pre-template for a color sphere object.
 */
public final class SceneInstanceSphere extends SceneInstance {

	private static final long serialVersionUID = 1L;
	
	int iterations = 2;
	Vector3f scale = new Vector3f(1f,1f,1f);
	Vector3f color = null;		
	float colorAlpha = 1;	
	
	Vector3f position = new Vector3f();
	Vector3f rotation = new Vector3f();
	
	String texturePath = null;
	boolean textureHasAlpha = false;	
	
		
	
	/**
	 * Transient, so after deserialization assemble builds the sphere again.
	 */
	transient ShapeNode sphereNode = null;
	

	/**
	 * Constructor creating an instance color of sphere object.
	 * @param name Unique node name (among sibling nodes).
	 */
	public SceneInstanceSphere(String name) {
			
			super(name);						
	}	  	
	
	
	/**
	 * Allocate all of our core data, call when you need this data to exist.
	 */
	@Override
	public void assemble() {

		// Builds the sphere once. Later calls only log, so changes to color, alpha, iterations,
		// scale, texture or transform after assembly are not applied by this method.
		if(sphereNode == null) {

			// create and assign sphere shape
			sphereNode = new ShapeNode(getName(), GeoUtils.getColorSphere(color, colorAlpha, iterations)); 
			sphereNode.getTransform().getLocalMatrix().setRotation(rotation);
			sphereNode.getTransform().getLocalMatrix().setTranslation(position);	
			sphereNode.getTransform().getLocalMatrix().setScale(scale);

			// set longest radius			
			float largestScale = scale.x;
			// Bounds radius is the largest scale component, e.g. scale (1, 3, 2) gives 3. Signed
			// values are compared, so (-4, 1, 1) gives 1.
			if(scale.y > largestScale) {
				largestScale = scale.y;
			}
			if(scale.z > largestScale) {
				largestScale = scale.z;
			}				
			sphereNode.getShapeBounds().setRadius(largestScale);

			// handle texture settings	
			Shape shape = sphereNode.getShape();
			// Set whether or not a texture is used.
			shape.appearance.hasAlpha = textureHasAlpha;
			// A null path turns texturing off instead of loading a texture.
			if(texturePath != null) {			
				shape.appearance.initSimpleSingleTexture(Cosmic.getTexture(texturePath));
			}else {			
				shape.appearance.textureEnable = false;
			}

			// Clears every existing child so the sphere node is the only one.
			removeAllChildren();
			addChild(sphereNode);			

		}else {
			System.out.println("Skipping sphere assemble(), sphere node already assembled before: " + sphereNode.getName());
		}

		
	}
	
	
	public ShapeNode getSphereNode() {
		return sphereNode;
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
	
	
	public int getIterations() {
		return iterations;
	}	
	
	
	public void setIterations(int iterations) {
		this.iterations = iterations;
	}
	
	
	public Vector3f getScale() {
		return scale;
	}
	
	
	/**
	 * Copies into the existing vector, so a reference from getScale stays current. The value is
	 * read only on the first assemble.
	 */
	public void setScale(Vector3f radius) {
		scale.set(radius);				
	}	
	
	
	public void setScale(float radius) {
		scale.set(radius, radius, radius);				
	}	
	
	
	public void setScale(float x, float y, float z) {
		scale.set(x, y, z);				
	}
	
	
	/**
	 * Is transparency displayed via alpha blending for this sphere.
	 * @return bool alpha for texture
	 */
	public boolean isTextureHasAlpha() {
		return textureHasAlpha;
	}


	/**
	 * Set to true if you want transparency displayed via alpha blending.
	 * @param hasAlpha <i>false</i> = solid material (default).
	 */
	public void setTextureHasAlpha(boolean hasAlpha) {
		this.textureHasAlpha = hasAlpha;
	}
	
	
	/**
	 * Get a vector to set the position of this instance.
	 * @return Vector position of this instance.
	 */
	public Vector3f getPosition() {
		return position;
	}
	
	
	/**
	 * Get the rotation of this instance.
	 * @return Vector rotation of this instance.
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
	 * Sets the texture path for this sphere.
	 * 
	 * @param texturePath Texture external reference path
	 */
	public void setTexturePath(String texturePath) {		
		this.texturePath = texturePath;				
	}

}
