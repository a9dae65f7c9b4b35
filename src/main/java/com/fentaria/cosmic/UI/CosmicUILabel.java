/*
 * Extends the image UI component with a text layer: a text particle group built from the public
 * text fields and attached as a child of the component's root node. initializeRootNode builds the
 * root, with or without the image quad, then creates the text group only when text is set.
 * refreshTextTransform maps the rotation, scale and position fields onto the text node. load reads
 * a whole label back from a serialized file.
 */
package com.fentaria.cosmic.UI;

import com.fentaria.Cosmic;
import com.fentaria.geometry.ShapeFactory;
import com.fentaria.scene.Node;
import com.fentaria.scene.Transform;
import com.fentaria.scene.particles.TextParticleGroup;
import com.fentaria.tools.CosmicResource;
import com.fentaria.vecmath.Vector3f;

import java.io.ObjectInputStream;

public class CosmicUILabel extends CosmicUIImage
{
	static final long serialVersionUID = 2609696770024781140L;

	/**
	 * Transient, so Java serialization does not store it; initializeRootNode rebuilds it from the
	 * fields below, and it stays null whenever text is null.
	 */
	transient TextParticleGroup textPG = null;

	public String text = null;
	public float textColorR = 1;
	public float textColorG = 1;
	public float textColorB = 1;
	public int textCount = 20;
	public boolean textDepthBufferWriteEnable = true;
	public float textScaleX = 1.0f;
	public float textScaleY = 1.0f;
	/**
	 * Degrees per axis; refreshTextTransform converts them to radians.
	 */
	public Vector3f textRot = new Vector3f();
	/**
	 * x and y are fractions scaled by HUD.hudExtentsX and HUD.hudExtentsY; z is used unscaled.
	 */
	public Vector3f textPos = new Vector3f();
	public float textAreaWidth = 1000;
	public float textAreaHeight = 500;

	public CosmicUILabel()
	{
		this("CosmicUILabel_NoName");
	}

	public CosmicUILabel(String name)
	{
		super();
		this.name = name;
	}

	public void set(CosmicUILabel other)
	{
		super.set(other);
		// Plain reference assignment, so both labels then share the same text particle group.
		textPG = other.textPG;
		text = other.text;
		textColorR = other.textColorR;
		textColorG = other.textColorG;
		textColorB = other.textColorB;
		textCount = other.textCount;
		textDepthBufferWriteEnable = other.textDepthBufferWriteEnable;
		textScaleX = other.textScaleX;
		textScaleY = other.textScaleY;
		textRot.set(other.textRot);
		textPos.set(other.textPos);
		textAreaWidth = other.textAreaWidth;
		textAreaHeight = other.textAreaHeight;
	}

	/**
	 * Disassociate most data & set to null
	 */
	@Override
	public void clear()
	{
		super.clear();
		textPG = null;
	}

	@Override
	public void refreshUITextures()
	{
		super.refreshUITextures();
		// a label without text has no text particle group
		if (textPG != null)
			textPG.refreshTexture();
	}

	@Override
	protected void initializeRootNode()
	{
		// May run only once per label: a root left from an earlier call throws.
		if (root != null)
			throw new RuntimeException("Initializing CosmicUILabel with a none null root: " + root);

		// Without a quad texture the root is a bare node and quad is null, so a label can be text
		// only.
		if (quadTexture != null)
			super.initializeRootNode();
		else
		{
			root = new Node(name, new Transform());
			quad = null;
		}

		if (text != null)
		{
			initializeTextParticleGroup();
			// As a child of the root, the text node moves with the label's root transform.
			root.addChild(textPG.getShapeNode());
		}
		else
			textPG = null;
	}

	void initializeTextParticleGroup()
	{
		textPG = ShapeFactory.makeTextParticleGroup(ShapeFactory.defaultFontImagePath, ShapeFactory.defaultFontDataPath, ShapeFactory.getDefaultFont(), textColorR, textColorG, textColorB, textCount, 1, 1);

		textPG.setText(text);
		textPG.textAreaWidth = textAreaWidth;
		textPG.textAreaHeight = textAreaHeight;

		textPG.getShapeNode().getShape().getAppearance().depthBufferWriteEnable = textDepthBufferWriteEnable;

		// Must come after textPG is assigned, since refreshTextTransform dereferences it.
		refreshTextTransform();
	}

	public TextParticleGroup getTextPG()
	{
		return textPG;
	}

	public static CosmicUILabel load(String filePath)
	{
		System.out.println("Load CosmicUILabel from " + filePath);
		CosmicResource resource = new CosmicResource(filePath);

		CosmicUILabel comp = null;

		ObjectInputStream in = null;

		try
		{
			in = new ObjectInputStream(resource.getStream());
			comp = (CosmicUILabel) in.readObject();
			in.close();
		}
		catch (Exception ex)
		{
			// Any I/O or class error, including a file that holds another type (ClassCastException
			// from the cast), is rethrown unchecked.
			throw new RuntimeException(ex);
		}

		return comp;
	}

	public void refreshTextTransform()
	{
		// Requires textPG to exist, i.e. text was set before initializeRootNode. Writes into the
		// shared Cosmic.scratch1 vector, overwriting what it held.
		Vector3f rot = Cosmic.scratch1;
		rot.set((float) Math.toRadians(textRot.x), (float) Math.toRadians(textRot.y), (float) Math.toRadians(textRot.z));
		textPG.getShapeNode().getTransform().getLocalMatrix().setRotation(rot);
		textPG.getShapeNode().getTransform().getLocalMatrix().setScale(textScaleX, textScaleY, 1);
		// Example: with hudExtentsX 1.5 and textPos.x 0.5 the text sits at x 0.75; y is scaled by
		// hudExtentsY, which is 1.
		textPG.getShapeNode().getTransform().getLocalMatrix().setTranslation(HUD.hudExtentsX * textPos.x, HUD.hudExtentsY * textPos.y, textPos.z);
		// Marks the transform dirty so the changed local matrix is picked up.
		textPG.getShapeNode().getTransform().dirty = true;
	}
}
