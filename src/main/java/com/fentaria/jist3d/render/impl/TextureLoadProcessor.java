package com.fentaria.jist3d.render.impl;

import com.fentaria.cosmic.ProcessorComponentRenderUpdate;
import com.fentaria.cosmic.TextureManager;
import com.fentaria.jist3d.render.Texture;
import com.fentaria.tools.TextureLoader;

import javax.media.opengl.GL;

/**
 * Render update that loads a texture image from a file and marks the texture as loaded.
 * 
 */
public final class TextureLoadProcessor extends ProcessorComponentRenderUpdate.ProcessorComponentSingleRenderUpdate{
    private Texture texture;
    private String filePath;
    
    public TextureLoadProcessor( final String filepath, final Texture texture ){
        this.texture = texture;
        this.filePath = filepath; 
    }
    
    @Override
    public void renderUpdate(Object glHandle) {
        TextureLoader.loadTextureImage(filePath,texture,(GL)glHandle);
        TextureManager.imageLoaded(texture);
    }
}
