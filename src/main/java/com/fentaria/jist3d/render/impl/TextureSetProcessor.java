/*
 * Applies an image already held in memory to a texture during a render update, then tells
 * TextureManager that the texture's image is loaded.
 */
package com.fentaria.jist3d.render.impl;

import com.fentaria.cosmic.ProcessorComponentRenderUpdate;
import com.fentaria.cosmic.TextureManager;
import com.fentaria.jist3d.render.Texture;
import com.fentaria.tools.TextureLoader;

import java.awt.image.BufferedImage;

import javax.media.opengl.GL;

public final class TextureSetProcessor extends ProcessorComponentRenderUpdate.ProcessorComponentSingleRenderUpdate{
    private Texture texture;
    private BufferedImage image;
    
    public TextureSetProcessor( final Texture texture, final Object image ){
        this.texture = texture;
        // The cast happens here, so an argument that is not a BufferedImage fails at construction
        // with ClassCastException rather than at render time.
        this.image = (BufferedImage)image; 
    }
    
    @Override
    public void renderUpdate(Object glHandle) {
        TextureLoader.setTextureImage(texture, image, (GL)glHandle );
        TextureManager.imageLoaded(texture);
    }
}
