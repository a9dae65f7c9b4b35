/*
 * Holds the image resource of a mesh material texture together with the wrap, apply and alpha
 * combine modes chosen for it. The image is fixed at construction, while each mode stays null
 * until its setter runs. The fields are package private, so code in this package reads them
 * directly; there are no getters for the modes.
 */
package com.fentaria.scene.geometry;

import com.fentaria.stub.JMETexture;
import com.fentaria.tools.CosmicResource;

/**
 * The texture settings of a mesh material: its image and how the jME shim wraps, applies and
 * combines it.
 */
public final class TextureMaterialProperties
{
	final CosmicResource imageLocation;
	JMETexture.WrapMode wrapS;
	JMETexture.WrapMode wrapT;
	JMETexture.ApplyMode applyMode;
	JMETexture.CombinerFunctionAlpha alphaCombineMode;

	public TextureMaterialProperties( CosmicResource imageLocation )
	{  this.imageLocation = imageLocation;  }

	public CosmicResource getImageLocation()
	{  return imageLocation;  }

	public void setWrapS( JMETexture.WrapMode wrapS )
	{  this.wrapS = wrapS;  }

	public void setWrapT( JMETexture.WrapMode wrapT )
	{  this.wrapT = wrapT;  }

	public void setApplyMode( JMETexture.ApplyMode applyMode )
	{  this.applyMode = applyMode;  }

	public void setAlphaCombineMode( JMETexture.CombinerFunctionAlpha alphaCombineMode )
	{  this.alphaCombineMode = alphaCombineMode;  }
}
