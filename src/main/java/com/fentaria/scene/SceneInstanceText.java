package com.fentaria.scene;

import com.fentaria.geometry.ShapeFactory;
import com.fentaria.scene.geometry.ShapeNode;
import com.fentaria.scene.particles.FontData;
import com.fentaria.scene.particles.TextParticleGroup;
import com.fentaria.vecmath.Vector3f;

/**
 * A SceneInstanceText serves as a pre-template for a text node.
 * 
 * <P>The basic model geometry is loaded into a node when this instance is assembled.
 */
public class SceneInstanceText extends SceneInstance {

	private static final long serialVersionUID = 1L;
	
	String text = "";
	Vector3f color = new Vector3f(1,1,1);
	float scaleX = 1;
	float scaleY = 1;
	int maxSize = 1000;
	
	Vector3f position = new Vector3f();
	Vector3f rotation = new Vector3f();
	Vector3f scale = new Vector3f(1f,1f,1f);	
				
	String fontImagePath = "textures/trebuchet_00.png";
	String fontDataPath = "textures/trebuchet.fnt";
	/**
	 * Both are transient. After deserialization a font set through setFontData is lost, and
	 * assemble falls back to the default font.
	 */
	transient FontData fontData = null;
	transient TextParticleGroup textPG = null;
	

	/**
	 * Constructor creating instance text object.
	 * @param name Unique node name (among sibling nodes).
	 */
	public SceneInstanceText(String name) {
			
			super(name);
						
	}	  	
	
	
	/**
	 * Allocate all of our core data, call when you need this data to exist.
	 */
	@Override
	public void assemble() {
		
		// The default font is fetched only when none is set, so a font given through setFontData
		// survives reassembly.
		if(fontData == null) {
			
			fontData = ShapeFactory.getDefaultFont();
			
		}
		
		// make text
		textPG = ShapeFactory.makeTextParticleGroup(fontImagePath, fontDataPath, fontData, color.x, color.y, color.z, maxSize, scaleX, scaleY);
		// Every assemble builds a new text group from the current color, size, scale and font
		// paths; setText and the other setters only store values until then. Depth writing is
		// forced on each time.
		textPG.getShape().appearance.depthBufferWriteEnable = true;
		textPG.setText(text);
		
		// create and assign the text shape
		ShapeNode snode = textPG.getShapeNode(); 
		// This node transform scale is separate from scaleX and scaleY, which are passed to the
		// text factory.
		snode.getTransform().getLocalMatrix().setRotation(rotation);
		snode.getTransform().getLocalMatrix().setTranslation(position);	
		snode.getTransform().getLocalMatrix().setScale(scale);
            
	    // Removes the previous text node, so repeated assembles replace it rather than add another
	    // child.
	    removeAllChildren();
		addChild(snode);
								
	}

	
	public Vector3f getColor() {		
		return color;
	}
	
	
	/**
	 * Sets the color of this object
	 * @param color
	 */
	public void setColor(Vector3f color) {
		this.color.set(color);
	}
	
	
	/**
	 * Sets the color of this object
	 * @param r
	 * @param g
	 * @param b
	 */
	public void setColor(float r, float g, float b) {		
		this.color.set(r,g,b);	
	}
		
	
	public Vector3f getScale() {
		return scale;
	}
	
	
	public void setScale(Vector3f scaleIn) {
		scale.set(scaleIn);				
	}	
	
	
	public void setScale(float scaleIn) {
		scale.set(scaleIn, scaleIn, scaleIn);				
	}	
	
	
	public void setScale(float x, float y, float z) {
		scale.set(x, y, z);				
	}
	
	
	/**
	 * Get the position of this instance.
	 * @return Vector position of this instance.
	 */
	public Vector3f getPosition() {
		return position;
	}	
	
	
	/**
	 * Get a vector reference to our rotation.
	 */
	public Vector3f getRotation() {
		return rotation;
	}
	

	public String getText() {
		return text;
	}	
	
	
	public void setText(String text) {
		this.text = text;
	}
	
	
	public TextParticleGroup getTextPG() {
		// Null until assemble. Each assemble replaces it, so an earlier reference points to a
		// group whose node was removed.
		return textPG;
	}
	
	
	/**
	 * Get the current font data used by this instance.
	 * @return font data, or null before assembly if none was set.
	 */
	public FontData getFontData() {
		return fontData;
	}


	/**
	 * Set the font data used by this instance.
	 * @param fontData font data, the default font is used on assemble when null.
	 */
	public void setFontData(FontData fontData) {
	
		this.fontData = fontData;
	}
	
	
	public String getFontImagePath() {
		return fontImagePath;
	}
	
	
	public void setFontImagePath(String fontImagePath) {
		this.fontImagePath = fontImagePath;
	}
	
	
	public String getFontDataPath() {
		return fontDataPath;
	}
	
	
	public void setFontDataPath(String fontDataPath) {
		this.fontDataPath = fontDataPath;
	}
	
	
	public int getMaxSize() {
		return maxSize;
	}
	
	
	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}
	
	
	public float getScaleX() {
		return scaleX;
	}
	
	
	public void setScaleX(float scaleX) {
		this.scaleX = scaleX;
	}
	
	
	public float getScaleY() {
		return scaleY;
	}
	
	
	public void setScaleY(float scaleY) {
		this.scaleY = scaleY;
	}


}
