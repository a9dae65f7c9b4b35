/*
 * Builds an image or flat-coloured quad on the HUD. The serializable quad settings are turned into
 * a ShapeNode, which sits under a root Node that the base class wraps as its UIComponent.
 * initialize first builds the root and quad, applying appearance and transform.
 * initializeUIComponent then wraps that root, so the root has to exist before the wrap.
 * refreshUITextures, refreshQuadAppearance and refreshQuadTransform reapply settings to an already
 * built quad, and each does nothing when no quad exists yet.
 */
package com.fentaria.cosmic.UI;

import com.fentaria.Cosmic;
import com.fentaria.cosmic.TextureManager;
import com.fentaria.jist3d.render.Texture;
import com.fentaria.jist3d.util.GeoUtils;
import com.fentaria.scene.Node;
import com.fentaria.scene.Transform;
import com.fentaria.scene.geometry.ShapeNode;
import com.fentaria.tools.CosmicResource;
import com.fentaria.tools.KeyValueCapsule;
import com.fentaria.tools.TextureLoader;
import com.fentaria.vecmath.Vector3f;

import java.io.ObjectInputStream;

/**
 * Meta data for UIImage
 * 
 */
public class CosmicUIImage extends CosmicUIComponent
{	
	static final long 						serialVersionUID = -8300984683404447836L;
	
	transient ShapeNode						quad = null;
	/**
	 * Kept so that a delegate set before initialize is applied when the quad is created.
	 */
	transient ShapeNode.ShapeNodePreDrawDelegate	quadPreDraw = null;
	public boolean							quadGeometryIndicesReversed = false;
	public String							quadTexture = null;
	public boolean							quadTextureFlippedY = true;
	public float							quadTextureUVScale = 1;
	public boolean							quadHasAlpha = false;
	/**
	 * Used only for the untextured quad geometry and for the appearance colour; quadColorAlpha
	 * supplies the fourth component.
	 */
	public Vector3f							quadColor = new Vector3f(1, 1, 1);
	public float							quadColorAlpha = 1;
	public boolean							quadDepthBufferWriteEnable = true;
	public float							quadScaleX = 1;
	public float							quadScaleY = 1;
	/**
	 * Quad-local rotation in degrees and position in HUD units, applied under root, separate from
	 * the component's pan matrices.
	 */
	public Vector3f							quadRot = new Vector3f();
	public Vector3f							quadPos = new Vector3f();
	
	
	
	
	public CosmicUIImage ()
	{
		this("CosmicUIImage_NoName");
	}
	
	
	
	public CosmicUIImage (String name)
	{
		this.name = name;
	}
	
	
	
	/**
	 * Sets the panned-in and panned-out position and scale to the same values, so panning does not
	 * move or resize the image.
	 */
	public CosmicUIImage (String name, String imagePath, float x, float y, float z, 
			float scaleX, float scaleY, boolean hasAlpha)
	{
		this.name = name;
		matInPos.set(x, y, z);
		matOutPos.set(x, y, z);
		matInScaleX = scaleX;
		matInScaleY = scaleY;
		matOutScaleX = scaleX;
		matOutScaleY = scaleY;
		quadTexture = imagePath;
		quadHasAlpha = hasAlpha;
	}
	
	
	
	public void set (CosmicUIImage other)
	{
		super.set(other);
		quad = other.quad;
		quadPreDraw = other.quadPreDraw;
		quadTexture = other.quadTexture;
		quadTextureFlippedY = other.quadTextureFlippedY;
		quadTextureUVScale = other.quadTextureUVScale;
		quadHasAlpha = other.quadHasAlpha;
		quadDepthBufferWriteEnable = other.quadDepthBufferWriteEnable;
		quadScaleX = other.quadScaleX;
		quadScaleY = other.quadScaleY;
		quadRot.set(other.quadRot);
		quadPos.set(other.quadPos);
		quadGeometryIndicesReversed = other.quadGeometryIndicesReversed;
		quadColor.set(other.quadColor);
		quadColorAlpha = other.quadColorAlpha;
	}
	


	/**
	 * The base call runs any external refresh listener first. Then, if a quad and texture path
	 * exist, the texture is written and fetched again and put into texture stage 0.
	 */
	@Override
	public void refreshUITextures ()
	{
		super.refreshUITextures();
		if (quad != null && quadTexture != null)
		{
			// 3553 = GL_TEXTURE_2D
			String texturePath = TextureLoader.writeTexture(new Texture(3553, quadTexture, quadTextureFlippedY));
			Texture texture = TextureManager.getTexture(texturePath);
			quad.shape.appearance.textureStageState[0].texture = texture;
		}
	}
	
	
	
	/**
	 * Drops the quad and its delegate along with the base runtime objects; setQuadPreDraw must be
	 * called again to restore a delegate.
	 */
	@Override
	public void clear()
	{
		super.clear();
		quad = null;
		quadPreDraw = null;
	}
	
		
	
	@Override
	public void initialize()
	{
		initializeRootNode();
		initializeUIComponent();
		
		notifyInitialized();
	}
 
	
	
	/**
	 * Throws if root is already set, so clear must run before initializing again. The quad gets
	 * its appearance and transform before it is attached under root.
	 */
	protected void initializeRootNode ()
	{
		if (root != null)
			throw new RuntimeException("Initializing CosmicUIImage with a none null root: " + root);
		
		root = new Node(name, new Transform());
		quad = initializeQuad();
		refreshQuadAppearance();
		refreshQuadTransform();
		root.addChild(quad);
	}
	

	
	/**
	 * A non-null quadTexture selects a textured quad; otherwise a quad is coloured from quadColor
	 * and quadColorAlpha. Both take the UV scale and the index-order flag.
	 */
	ShapeNode initializeQuad()
	{
		ShapeNode	shapeNode = null;
		
		if (quadTexture != null)
		{
			// make textured quad
			shapeNode = GeoUtils.makeTexturedQuadShapeNode(name, quadTexture, 
					quadTextureFlippedY, quadTextureUVScale, quadGeometryIndicesReversed);
		}
		else
		{	// make colored quad
			shapeNode = new ShapeNode(
					name, 
					GeoUtils.makeQuad(name, quadColor, quadColorAlpha, 1, null, quadTextureUVScale, quadGeometryIndicesReversed));
		}
		
		if (quadPreDraw != null)
		{
			shapeNode.setPreDrawDelegate(quadPreDraw);
		}
		return shapeNode;	
	}
	
	
	
	public ShapeNode getQuad()
	{
		return quad;
	}
	
	
	
	/**
	 * Stores the delegate for any quad built later and also applies it at once to the current quad
	 * if one exists.
	 */
	public void setQuadPreDraw(ShapeNode.ShapeNodePreDrawDelegate snodePreDraw)
	{
		quadPreDraw = snodePreDraw;
		if (quad != null) quad.setPreDrawDelegate(snodePreDraw);
	}
	
	
	
	public static CosmicUIImage load (String filePath)
	{
		System.out.println("Load CosmicUIImage from " + filePath);

		CosmicResource resource = new CosmicResource(filePath);
		CosmicUIImage comp = null;
		ObjectInputStream in = null;
		try 
		{
			in = new ObjectInputStream(resource.getStream());
			comp = (CosmicUIImage) in.readObject();
			in.close();
		}
		catch (Exception ex)
		{
			throw new RuntimeException(ex);
		}	
		
		return comp;
	}
	

	
	/**
	 * Each key falls back to the current value when missing. quadColor, quadRot and quadPos are
	 * not read, and only fields change here: an existing quad is not updated by this method.
	 */
	public void refreshParams(KeyValueCapsule params)
	{
		name = params.getString("name", name);
		quadTexture = params.getString("quadTexture", quadTexture);
		quadTextureFlippedY = params.getBoolean("quadTextureFlippedY", quadTextureFlippedY);
		quadTextureUVScale = params.getFloat("quadTextureUVScale", quadTextureUVScale);
		quadHasAlpha = params.getBoolean("quadHasAlpha", quadHasAlpha);
		quadDepthBufferWriteEnable = params.getBoolean("quadDepthBufferWriteEnable", quadDepthBufferWriteEnable);
		quadScaleX = params.getFloat("quadScaleX", quadScaleX);
		quadScaleY = params.getFloat("quadScaleY", quadScaleY);
		quadGeometryIndicesReversed = params.getBoolean("quadGeometryIndicesReversed", quadGeometryIndicesReversed);
		quadColorAlpha = params.getFloat("quadColorAlpha", quadColorAlpha);
	}

	
	
	/**
	 * Set the transform based on quadRot, quadScale, and quadPos.
	 */
	public void refreshQuadTransform()
	{
		if (quad == null)
			return;

		Vector3f rot = Cosmic.scratch1;
		rot.set((float)Math.toRadians(quadRot.x), (float)Math.toRadians(quadRot.y), (float)Math.toRadians(quadRot.z));
		quad.getTransform().getLocalMatrix().setRotation(rot);
		quad.getTransform().getLocalMatrix().setScale(quadScaleX, quadScaleY, 1);
		quad.getTransform().getLocalMatrix().setTranslation(HUD.hudExtentsX * quadPos.x, 
				1.f * quadPos.y, quadPos.z);
		quad.getTransform().dirty = true;
	}
	
	
	
	/**
	 * Set the quad appearance from quadColor, quadColorAlpha, quadHasAlpha and quadDepthBufferWriteEnable.
	 */
	public void refreshQuadAppearance()
	{
		if (quad == null)
			return;
		
		quad.shape.appearance.color[0] = quadColor.x;
		quad.shape.appearance.color[1] = quadColor.y;
		quad.shape.appearance.color[2] = quadColor.z;
		quad.shape.appearance.color[3] = quadColorAlpha;
		quad.getShape().getAppearance().hasAlpha = quadHasAlpha;
		quad.getShape().getAppearance().depthBufferWriteEnable = quadDepthBufferWriteEnable;
	}
}
