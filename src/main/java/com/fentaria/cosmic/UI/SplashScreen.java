/*
 * Shows one image component on the HUD: show builds it from texturePath on the first call, pans it
 * in and adds it to the HUD, while remove takes it off and drops it so a later show builds it
 * again.
 */
package com.fentaria.cosmic.UI;

import com.fentaria.cosmic.RenderComponentManager;
import com.fentaria.jist3d.render.Camera;

public class SplashScreen
{
	/** Default: splashscreen.png */
	String texturePath = "textures/splashscreen.png";
	CosmicUIImage splashScreen = null;

	public SplashScreen()
	{
	}

	public SplashScreen(String texturePath)
	{
		this.texturePath = texturePath;
	}

	public void show()
	{
		if(splashScreen == null)
		{
			splashScreen = new CosmicUIImage("SplashScreen");

			// Both pan positions sit at the near clip plane.
			splashScreen.matInPos.set(0.0f, 0.0f, -Camera.nearClip);

			splashScreen.matOutPos.set(0.0f, 0.0f, -Camera.nearClip);

			splashScreen.quadTexture = texturePath;
			splashScreen.quadHasAlpha = true;

			splashScreen.initialize();

			splashScreen.getComponent().panIn();

			RenderComponentManager.inst.getHUD().addComponent(splashScreen.getComponent());
		}
	}

	public void remove()
	{
		if(splashScreen != null)
		{
			RenderComponentManager.inst.getHUD().removeComponent(splashScreen.getComponent());
			// Setting null lets a later show rebuild the image with the current texturePath.
			splashScreen = null;
		}
	}

	public CosmicUIImage getSplashScreen()
	{
		return splashScreen;
	}

	public void setSplashScreen(CosmicUIImage splashScreen)
	{
		this.splashScreen = splashScreen;
	}

	public String getTexturePath()
	{
		return texturePath;
	}

	public void setTexturePath(String texturePath)
	{
		this.texturePath = texturePath;
	}
}
