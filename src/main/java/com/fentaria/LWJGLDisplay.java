/*
 * Creates and runs an LWJGL window. createGLDisplay sets the global screen size, and the
 * constructor opens the Display and stores the instance as LWJGLDisplay user data. start installs
 * LWJGL render implementations and draws until the window is asked to close, then calls stop. stop
 * notifies the exit listeners, destroys the Display and ends the JVM.
 */
package com.fentaria;

import com.fentaria.cosmic.EntityManager;
import com.fentaria.cosmic.RenderComponentManager;
import com.fentaria.jist3d.render.impl.RenderManagerLWJGL;
import com.fentaria.jist3d.render.impl.RenderSetRendererLWJGL;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.lwjgl.LWJGLException;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;

public class LWJGLDisplay {

    /**
     * Returned as the live list by getExitListeners; CosmicEngine adds and removes listeners
     * through it.
     */
    private List<CosmicEngine.ExitListener> exitListeners = new ArrayList<>();
    
    public static LWJGLDisplay createGLDisplay(
            String title,
            int width,
            int height,
            boolean fullscreen) {
        CosmicEngine.initializeScreenSize(width, height);

        LWJGLDisplay glDisplay = new LWJGLDisplay(
                title,
                width,
                height,
                fullscreen);

        return glDisplay;
    }

    private LWJGLDisplay(
            String title,
            int width,
            int height,
            boolean fullscreen) {

        try {
            Display.setDisplayMode(new DisplayMode(width, height));
            Display.setTitle(title);
            Display.setFullscreen(fullscreen);
            Display.create();
        } catch (LWJGLException ex) {
            Logger.getLogger(CosmicEngine.class.getName()).log(Level.SEVERE, null, ex);
            // Any failing mode, title, fullscreen or create call aborts construction, so no
            // instance is stored as user data.
            throw new RuntimeException("LWJGL exception: " + ex);
        }

        EntityManager.inst.addUserData(LWJGLDisplay.class, this);
    }

    public void start() {
        System.out.println("Starting LWJGLDisplay");
        //------------------
        // Init all specific render presets to share all info about render specific
        //------------------
        RenderComponentManager.inst.initialize(new RenderSetRendererLWJGL(), new RenderManagerLWJGL());

        //------------------
        // Init the graphics context library
        //------------------
        RenderComponentManager.inst.getRenderManager().init(null);
        // The LWJGL render manager receives null in place of a GL handle for init, reshape and
        // display.
        RenderComponentManager.inst.getRenderManager().reshape(null, 0, 0, Display.getWidth(), Display.getHeight());

        // Blocks the calling thread until a close is requested; start never returns normally,
        // because stop exits the process.
        while (!Display.isCloseRequested()) {
            RenderComponentManager.inst.getRenderManager().display(null);
            Display.update();
        }

        stop();
    }

    public void stop() {
        System.out.println("lwjglDisplay - stop()");
        try {
            for (CosmicEngine.ExitListener lis : exitListeners)
            {
                lis.onApplicationExit();
            }
            Display.destroy();

        } catch (Exception e) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, "stop() {0}", e);
        } finally {
            // Runs even if a listener or Display.destroy throws, so the process always exits once
            // stop is called.
            System.exit(0);
        }
    }

    public List<CosmicEngine.ExitListener> getExitListeners()
    {
        return exitListeners;
    }
}
