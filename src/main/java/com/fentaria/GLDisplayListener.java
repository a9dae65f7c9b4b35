/*
 * Passes JOGL drawable callbacks to the render manager held by RenderComponentManager, and starts
 * the application's initialize once GL init is done.
 */
package com.fentaria;

import com.fentaria.cosmic.RenderComponentManager;

import javax.media.opengl.GL;
import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLEventListener;

/**
 * Default implementation of GLEventListener for GLDisplay
 * 
 */
public final class GLDisplayListener implements GLEventListener {
    CosmicEngine.AppBase application;

    public GLDisplayListener(CosmicEngine.AppBase application)
    {
        this.application = application;
    }
    
    @Override
    public void init(GLAutoDrawable glad) {
        System.out.println("GLDisplayListener init");
        RenderComponentManager.inst.getRenderManager().init(glad);
        // initialize runs on its own thread, so init returns to the GL thread without waiting and
        // drawing goes on while the application sets itself up.
        new Thread(new Runnable()
        {

            @Override
            public void run()
            {
                application.initialize();
            }
        }).start();
    }

    @Override
    public void display(GLAutoDrawable glad) {
        GL gl = glad.getGL();
        RenderComponentManager.inst.getRenderManager().display(gl);
    }

    @Override
    public void reshape(GLAutoDrawable glad, int x, int y, int width, int height) {
        System.out.println("GLDisplayListener reshape");
        GL gl = glad.getGL();
        // The x and y offsets are dropped; the reshape always starts at 0, 0.
        RenderComponentManager.inst.reshape(gl, 0, 0, width, height);
    }

    @Override
    public void displayChanged(GLAutoDrawable glad, boolean modeChanged, boolean deviceChanged) {
        System.out.println("GLDisplayListener displayChanged");
        glad.getGL();
    }
}
