/*
 * Holds the serializable settings shared by every HUD component: name, visibility, the panned-in
 * and panned-out rotation, position and scale, and the visibility-on-pan flags. It also holds the
 * transient runtime UIComponent and Node built from them. Subclasses override initialize to build
 * root and component, then call initializeUIComponentFields to push these settings onto the
 * component, and finally notifyInitialized. save and load move instances through Java
 * serialization, so every transient field is null after load until initialize runs. clear drops
 * the runtime objects so initialize can run again.
 */
package com.fentaria.cosmic.UI;

import com.fentaria.cosmic.RenderComponentManager;
import com.fentaria.scene.Node;
import com.fentaria.tools.CosmicResource;
import com.fentaria.vecmath.Vector3f;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Meta data for UI components
 * 
 */
public class CosmicUIComponent implements Serializable
{	
	static final long 						serialVersionUID = 1L;

	/**
	 * component and root are runtime-only. The subclass initializers throw if they are already
	 * set, and clear resets them.
	 */
	protected transient UIComponent			component = null;
	protected transient Node				root = null;
	transient InitializeListener			cosmicUIComponentListener = null;
	transient RefreshUITexturesListener		refreshUITexturesListener = null;
	
	public String							name = null;
	public boolean                          visible = true;
	/**
	 * Rotations are stored in degrees and converted to radians in refreshComponentTransforms.
	 * Positions keep x in HUD units that are later multiplied by HUD.hudExtentsX.
	 */
	public Vector3f							matInRot = new Vector3f();
	public Vector3f							matInPos = new Vector3f();
	public float							matInScaleX = 1.0f;
	public float							matInScaleY = 1.0f;
	public Vector3f							matOutRot = new Vector3f();
	public Vector3f							matOutPos = new Vector3f();
	public float							matOutScaleX = 1.0f;
	public float							matOutScaleY = 1.0f;
	/**
	 * Each SetVisible switch turns the behaviour on, and its Flag field gives the visibility value
	 * handed to the default listener when that pan happens.
	 */
	public boolean							onPannedOutSetVisible = false;
	public boolean							onPannedOutSetVisibleFlag = false;
	public boolean							onPannedInSetVisible = false;
	public boolean							onPannedInSetVisibleFlag = false;

	public interface RefreshUITexturesListener
	{
		/**
		 * Called when the UI textures of this component are refreshed.
		 */
		public void refreshUITextures ();	
	}
	
	
	public interface InitializeListener
	{
		/**
		 * Called when this UI component has been initialized.
		 */
		public void initialized (CosmicUIComponent comp);	
	}
	
	
	public CosmicUIComponent ()
	{
		this("CosmicUIComponent_NoName");
	}
	
	
	
	public CosmicUIComponent (String name)
	{
		this.name = name;
	}
	
	
	
	/**
	 * Copies the transient component, root and listeners by reference, and copies the vector
	 * fields by value into this object's own vectors.
	 */
	public void set (CosmicUIComponent other)
	{
		component = other.component;
		root = other.root;
		refreshUITexturesListener = other.refreshUITexturesListener;
		cosmicUIComponentListener = other.cosmicUIComponentListener;
		name = other.name;
		visible = other.visible;
		matInRot.set(other.matInRot);
		matInPos.set(other.matInPos);
		matInScaleX = other.matInScaleX;
		matInScaleY = other.matInScaleY;
		matOutRot.set(other.matOutRot);
		matOutPos.set(other.matOutPos);
		matOutScaleX = other.matOutScaleX;
		matOutScaleY = other.matOutScaleY;
		onPannedOutSetVisible = other.onPannedOutSetVisible;
		onPannedOutSetVisibleFlag = other.onPannedOutSetVisibleFlag;
		onPannedInSetVisible = other.onPannedInSetVisible;
		onPannedInSetVisibleFlag = other.onPannedInSetVisibleFlag;
	}
	


	public void refreshUITextures ()
	{
		if (refreshUITexturesListener != null)
		{
			refreshUITexturesListener.refreshUITextures();
		}
	}
	
	

	/**
	 * Keeps the initialize listener and all serialized settings, so a later initialize rebuilds
	 * the component the same way and still notifies the same listener.
	 */
	public void clear()
	{
		component = null;
		root = null;
		refreshUITexturesListener = null;
	}
	
	
	
	/**
	 * Does nothing here; subclasses override it to build the component.
	 */
	public void initialize ()
	{
		
	}

	
	
	/**
	 * Remove us from the HUD.
	 */
	public void removeFromHUD ()
	{
		// Both HUD calls are skipped when the component is not built yet or no HUD exists.
		if (component != null)
		{
			HUD hud = RenderComponentManager.inst.getHUD();
			if (hud != null)
			{
				hud.removeComponent(component);
			}
		}
	}
	
	
	/**
	 * Add us to the HUD.
	 */
	public void addToHUD ()
	{
		if (component != null)
		{
			HUD hud = RenderComponentManager.inst.getHUD();
			if (hud != null)
			{
				hud.addComponent(component);
			}
		}
	}
	
	
	
	/**
	 * Notify the listener when we have finished initializing.
	 */
	protected void notifyInitialized ()
	{
		if (cosmicUIComponentListener != null)
		{
			cosmicUIComponentListener.initialized(this);		
		}
	}

	
	
	public UIComponent getComponent ()
	{
		return component;		
	}
	
	
	
	public Node getRoot ()
	{
		return root;		
	}
	
	
	
	/**
	 * Get the listener.
	 */
	public RefreshUITexturesListener getRefreshUITexturesListener ()
	{
		return refreshUITexturesListener;
	}
	

	
	/**
	 * Set the refresh UI textures listener.
	 */
	public void setRefreshUITexturesListener (RefreshUITexturesListener refreshUITexturesListener)
	{
		this.refreshUITexturesListener = refreshUITexturesListener;
	}
	
	
	
	/**
	 * Get the listener.
	 */
	public InitializeListener getInitializeListener ()
	{
		return cosmicUIComponentListener;
	}
	

	
	/**
	 * Set the initialize listener.
	 */
	public void setInitializeListener (InitializeListener cosmicUIComponentListener)
	{
		this.cosmicUIComponentListener = cosmicUIComponentListener;
	}
	
	
	
	/**
	 * Helper used by subclasses to initialize the UI component with defaults.
	 */
	protected void initializeUIComponent ()
	{
		if (component != null)
			throw new RuntimeException("initializing a none null component: " + component);

		component = new UIComponent(root){
			@Override
			public void refreshTextures () 
			{
				CosmicUIComponent.this.refreshUITextures();
			}
		};
		initializeUIComponentFields();
	}
	
	
	
	/**
	 * Called when we have loaded from file, or when we are initializing something.
	 */
	protected void initializeUIComponentFields ()
	{
		if (onPannedOutSetVisible || onPannedInSetVisible)
		{
			component.setListener(new UIComponent.UIComponentDefaultListener(component));
		}
		
		if (onPannedOutSetVisible)
		{
			((UIComponent.UIComponentDefaultListener)component.getListener()).enableOnPannedOutSetVisible(onPannedOutSetVisibleFlag);
		}
		
		if (onPannedInSetVisible)
		{
			((UIComponent.UIComponentDefaultListener)component.getListener()).enableOnPannedInSetVisible(onPannedInSetVisibleFlag);
		}
		
		refreshComponentTransforms();
		component.setVisible(visible);
	}
	
	
	
	/**
	 * A single static scratch vector shared by every instance and overwritten on each call, so no
	 * vector is allocated per refresh.
	 */
	private final static Vector3f rotScratch = new Vector3f();
	/**
	 * Refresh the in and out MatN transforms from the init vectors.
	 */
	public void refreshComponentTransforms ()
	{
		rotScratch.set(
				(float)Math.toRadians(matInRot.x),
				(float)Math.toRadians(matInRot.y),
				(float)Math.toRadians(matInRot.z));
		component.matIn.setRotation(rotScratch);
		component.matIn.setScale(matInScaleX, matInScaleY, 1.0f);
		component.matIn.setTranslationX(HUD.hudExtentsX * matInPos.x);
		component.matIn.setTranslationY(1.0f * matInPos.y);
		component.matIn.setTranslationZ(matInPos.z);
		rotScratch.set(
				(float)Math.toRadians(matOutRot.x),
				(float)Math.toRadians(matOutRot.y),
				(float)Math.toRadians(matOutRot.z));
		component.matOut.setRotation(rotScratch);
		component.matOut.setScale(matOutScaleX, matOutScaleY, 1);
		component.matOut.setTranslationX(HUD.hudExtentsX * matOutPos.x);
		component.matOut.setTranslationY(1.0f * matOutPos.y);
		component.matOut.setTranslationZ(matOutPos.z);
	}
	

	
	/**
	 * Set the position in the current state (pannedIn or pannedOut)
	 */
	public void setPosition (int x, int y)
	{
		if (component == null)
			return;
		
		if (component.isPannedIn())
		{	
			// matInPos is passed to HUD.getHUDPositionRaw and read back on the next lines to fill
			// the matrix translation.
			HUD.getHUDPositionRaw(x, y, matInPos);
			component.matIn.setTranslationX(HUD.hudExtentsX * matInPos.x);
			component.matIn.setTranslationY(1.0f * matInPos.y);
			component.matIn.setTranslationZ(matInPos.z);
			component.setPannedIn();
		}	
		else
		{	
			HUD.getHUDPositionRaw(x, y, matOutPos);
			component.matOut.setTranslationX(HUD.hudExtentsX * matOutPos.x);
			component.matOut.setTranslationY(1.0f * matOutPos.y);
			component.matOut.setTranslationZ(matOutPos.z);
			component.setPannedOut();
		}
	}	
	
	
	
	
	/**
	 * Creates any missing parent directories first. Only IOException is caught, and it is rethrown
	 * wrapped in a RuntimeException.
	 */
	public static void save (String filePath, CosmicUIComponent comp)
	{
		System.out.println("Save " + comp + " to " + filePath);
		
		File file = new File(filePath);
		File parent = file.getParentFile();
		if (parent != null)
			parent.mkdirs();
		FileOutputStream fos = null;
		ObjectOutputStream out = null;
		try 
		{
			fos = new FileOutputStream(file);
			out = new ObjectOutputStream(fos);
			out.writeObject(comp);
			out.close();
		}
		catch (IOException ex)
		{
			throw new RuntimeException(ex);
		}	
	}
	
	
	
	/**
	 * Reads from a CosmicResource rather than a File. Any exception, including a failed cast, is
	 * rethrown wrapped in a RuntimeException.
	 */
	public static CosmicUIComponent load (String filePath)
	{
		System.out.println("Load CosmicUIComponent from " + filePath);

		CosmicResource resource = new CosmicResource(filePath);
		CosmicUIComponent comp = null;
		ObjectInputStream in = null;
		try 
		{
			in = new ObjectInputStream(resource.getStream());
			comp = (CosmicUIComponent) in.readObject();
			in.close();
		}
		catch (Exception ex)
		{
			throw new RuntimeException(ex);
		}	
		
		return comp;
	}

}
