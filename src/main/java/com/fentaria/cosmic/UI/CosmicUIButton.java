/*
 * Builds a clickable UIButton from serializable settings and then treats it as an ordinary UI
 * component. The button is either round or rectangular, and either plain or textured. initialize
 * picks the circle or rect builder from buttonCircle and attaches the listener and toggle state.
 * It then hands the button and its node to the base class, which applies the shared transform and
 * visibility fields. load reads a saved instance back, with its transient button and listener left
 * null until initialize runs.
 */
package com.fentaria.cosmic.UI;

import com.fentaria.cosmic.TextureManager;
import com.fentaria.jist3d.render.Shape;
import com.fentaria.jist3d.render.Texture;
import com.fentaria.scene.Node;
import com.fentaria.scene.geometry.ShapeNode;
import com.fentaria.tools.CosmicResource;
import com.fentaria.tools.TextureLoader;

import java.io.ObjectInputStream;

/**
 * Meta data for UIButton
 * 
 */
public class CosmicUIButton extends CosmicUIComponent 
{	
	static final long			serialVersionUID = -4245454034144098304L;
	/**
	 * Built by initialize and never serialized, so after load it stays null until initialize is
	 * called; clear resets it to null.
	 */
	transient UIButton			button = null;
	/**
	 * Attached to the button in initialize only if set before that call; assigning it afterwards
	 * does not reach an existing button.
	 */
	public transient UIButton.UIButtonListener	buttonListener = null;
	
	/**
	 * toggleButton and toggleButtonOn are pushed onto the button during initialize, after any
	 * listener has been added.
	 */
	public boolean 				toggleButton = false;
	public boolean 				toggleButtonOn = false;
	public boolean 				buttonAdditive = false;
	public boolean 				buttonCircle = true;
	/**
	 * Used only when buttonCircle is true; the textured quad is 2 * buttonRadius wide, so 0.15
	 * gives a 0.3 by 0.3 quad.
	 */
	public float 				buttonRadius = 0.15f;
	/**
	 * buttonRectWidth and buttonRectHeight are used only when buttonCircle is false, both as quad
	 * size and as the rect passed to setRect.
	 */
	public float				buttonRectWidth = 0.9f;
	public float				buttonRectHeight = 0.9f;
	public String				buttonTexture = null;
	public String				buttonTexturePressed = null;
	public boolean				buttonTextureFlippedY = false;
	public boolean				buttonHasAlpha = true;
	public boolean				buttonDepthBufferWriteEnable = true;
	
	
	
	
	
	public CosmicUIButton ()
	{
		this("CosmicUIButton_NoName");
	}
	
	
	
	public CosmicUIButton (String name)
	{
		this.name = name;
	}
	
	
	
	/**
	 * Copies the transient button and listener references as well as the settings, so afterwards
	 * both objects point at the same UIButton.
	 */
	public void set (CosmicUIButton other)
	{
		super.set(other);
		button = other.button;
		buttonListener = other.buttonListener;
		toggleButton = other.toggleButton;
		toggleButtonOn = other.toggleButtonOn;
		buttonAdditive = other.buttonAdditive;
		buttonCircle = other.buttonCircle;
		buttonRadius = other.buttonRadius;
		buttonRectWidth = other.buttonRectWidth;
		buttonRectHeight = other.buttonRectHeight;
		buttonTexture = other.buttonTexture;
		buttonTexturePressed = other.buttonTexturePressed;
		buttonTextureFlippedY = other.buttonTextureFlippedY;
		buttonHasAlpha = other.buttonHasAlpha;
		buttonDepthBufferWriteEnable = other.buttonDepthBufferWriteEnable;
	}
	


	@Override
	public void refreshUITextures ()
	{
		super.refreshUITextures();
	}
	
	
	
	/**
	 * The base clear drops component and root, and this also drops the button, so initialize can
	 * run again without hitting its non-null root check.
	 */
	@Override
	public void clear()
	{
		super.clear();
		button = null;
	}
	
	
	
	/**
	 * Throws if root is already set, so call clear before initializing a second time.
	 */
	@Override
	public void initialize ()
	{
		if (root != null)
			throw new RuntimeException("Initializing CosmicUIButton with a none null root: " + root);
		
		if (buttonCircle)
		{
			button = makeCircleButton();
		}
		else
		{
			button = makeRectButton();
		}
		
		if (buttonListener != null)
		{
			button.addListener(buttonListener);
		}
		button.setToggleButton(toggleButton);
		button.setToggleOn(toggleButtonOn);
		
		// component and root must be set before initializeUIComponentFields, because it applies
		// the listener, the transforms and the visibility to component.
		component = button;
		root = button.node;
		initializeUIComponentFields();
		
		// Called last so the initialize listener sees a fully built button.
		notifyInitialized();
	}

	

	/**
	 * With no buttonTexture, returns a button on a bare Node that has only a radius. Otherwise it
	 * writes and fetches both the normal and the pressed texture, builds a white square quad with
	 * the normal texture, and gives both textures to initLook.
	 */
	private UIButton makeCircleButton ()
	{
		if (buttonTexture == null)
		{
			Node buttonNode = new Node("CircleButton: NOTEXTURE");
			UIButton buttonOut = new UIButton(buttonNode, 2);
			buttonOut.setRadius(buttonRadius);
			return buttonOut;
		}
		
		// 3553 = GL_TEXTURE_2D
		String 		texturePath = TextureLoader.writeTexture(new Texture(3553, buttonTexture, buttonTextureFlippedY));
		Texture 	texture = TextureManager.getTexture(texturePath);
		String 		texturePathPressed = TextureLoader.writeTexture(new Texture(3553, buttonTexturePressed, buttonTextureFlippedY));
		Texture 	texturePressed = TextureManager.getTexture(texturePathPressed);
		Shape 		quad = null;
		// Both colour sets are all ones, so only the texture decides how the quad looks.
		quad = UIButton.makeGradientQuad(
				buttonRadius*2, buttonRadius*2, 
				1, 1, 1, 1, 
				1, 1, 1, 1, !buttonAdditive);
		quad.getAppearance().initSimpleSingleTexture(texture);
		quad.getAppearance().hasAlpha = buttonHasAlpha;
		quad.getAppearance().depthBufferWriteEnable = buttonDepthBufferWriteEnable;
		ShapeNode buttonShapeNode = new ShapeNode("CircleButton: " + buttonTexture, quad);
		
		// The textured variant wraps a ShapeNode holding the quad, while the untextured one wraps
		// a plain Node.
		UIButton buttonOut = new UIButton(buttonShapeNode);
		buttonOut.initLook((buttonAdditive ? 1 : 0), texture, texturePath,
				texturePressed, texturePathPressed);
		buttonOut.setRadius(buttonRadius);
		return buttonOut;
	}
	

	
	/**
	 * Mirrors makeCircleButton, but sizes the quad and hit area from buttonRectWidth by
	 * buttonRectHeight instead of the radius.
	 */
	private UIButton makeRectButton ()
	{
		if (buttonTexture == null)
		{
			Node buttonNode = new Node("RectButton: NOTEXTURE");
			UIButton buttonOut = new UIButton(buttonNode, 2);
			buttonOut.setRect(buttonRectWidth, buttonRectHeight);
			return buttonOut;
		}

		String 		texturePath = TextureLoader.writeTexture(new Texture(3553, buttonTexture, buttonTextureFlippedY));
		Texture 	texture = TextureManager.getTexture(texturePath);
		String 		texturePathPressed = TextureLoader.writeTexture(new Texture(3553, buttonTexturePressed, buttonTextureFlippedY));
		Texture 	texturePressed = TextureManager.getTexture(texturePathPressed);
		Shape 		quad = null;
		quad = UIButton.makeGradientQuad(
				buttonRectWidth, buttonRectHeight, 
				1, 1, 1, 1, 
				1, 1, 1, 1, !buttonAdditive);
		quad.getAppearance().initSimpleSingleTexture(texture);
		quad.getAppearance().hasAlpha = buttonHasAlpha;
		quad.getAppearance().depthBufferWriteEnable = buttonDepthBufferWriteEnable;
		ShapeNode buttonShapeNode = new ShapeNode("RectButton: " + buttonTexture, quad);
			
		UIButton buttonOut = new UIButton(buttonShapeNode);
		buttonOut.initLook((buttonAdditive ? 1 : 0), texture, texturePath, texturePressed, texturePathPressed);
		buttonOut.setRect(buttonRectWidth, buttonRectHeight);
		
		return buttonOut;
	}
	
	
	
	public UIButton getButton ()
	{
		return button;
	}
	
	
	
	/**
	 * Any failure, including a stream whose object is not a CosmicUIButton, is rethrown wrapped in
	 * a RuntimeException.
	 */
	public static CosmicUIButton load (String filePath)
	{
		System.out.println("Load CosmicUIButton from " + filePath);

		CosmicResource resource = new CosmicResource(filePath);
		CosmicUIButton comp = null;
		ObjectInputStream in = null;
		try 
		{
			in = new ObjectInputStream(resource.getStream());
			comp = (CosmicUIButton) in.readObject();
			in.close();
		}
		catch (Exception ex)
		{
			throw new RuntimeException(ex);
		}	
		
		return comp;
	}
	
	
}
