/*
 * Hosts an engine application inside an applet. init hands the work to a background
 * AppletInitializer, which reads applet parameters, creates the application class by reflection
 * and sets the screen size. It then initializes the render manager and the other managers, creates
 * the GL display, puts its canvas in the applet, starts it and attaches InputProvider for key and
 * mouse events. The volatile initialized flag is set last: start and stop pause or unpause the
 * processor manager only once it is true. destroy sets the kill switch and stops the display if
 * one exists.
 */
package com.fentaria;

import com.fentaria.cosmic.EntityManager;
import com.fentaria.cosmic.ProcessorComponentManager;
import com.fentaria.input.InputProvider;
import com.fentaria.tools.CosmicResource;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JApplet;

public final class AppletWrapper extends JApplet {

    protected static final Logger logger = Logger.getLogger(AppletWrapper.class.getName());
    //Flag to specify initialization of application class
    private volatile boolean initialized = false;
    /**
     * Written by the loader thread and null until instantiation succeeds, so getApp can return
     * null early on.
     */
    private CosmicEngine.AppBase app = null;
    /**
     * Filled only from the appClassName applet parameter; no default is applied here, so without
     * it run() throws.
     */
    protected String appClassName = null;

    public CosmicEngine.AppBase getApp() {
        return app;
    }
    /**
     * Written by the loader thread and read by destroy, which copies it to a local so the null
     * check and the stop call see the same value.
     */
    protected GLDisplay glDisplay = null;

    @Override
    public void init() {
        logger.info("Applet init");
        // Turns off the writeTextureSideCars flag, which defaults to true in Cosmic.
        Cosmic.writeTextureSideCars = false;
        AppletInitializer appInit = new AppletInitializer(this);
        // Loading runs off the applet's init thread so init returns at once. Because of this,
        // start and stop can arrive before loading ends, which is why they test initialized.
        Thread loaderThread = new Thread(appInit);
        loaderThread.start();
    }

    @Override
    public void destroy() {
        logger.info("Applet destroy");
        // The kill switch is set before the display is stopped, and destroy still sets it when no
        // display was ever created.
        ProcessorComponentManager.inst.setKillSwitch(true);
        GLDisplay display = glDisplay;
        if (display != null) {
            display.stop();
        }
    }

    //application lifecycle methods
    @Override
    public void start() {
        logger.info("start");
        // Until the loader thread finishes, start does nothing, so the engine is never unpaused
        // half-built.
        if (initialized) {
            ProcessorComponentManager.inst.setPause(false);
        }
    }

    @Override
    public void stop() {
        logger.info("stop");
        if (initialized) {
            ProcessorComponentManager.inst.setPause(true);
        }
    }

    /**
     * Called from the loader thread: fills the applet with the GL canvas, revalidates the layout
     * and asks for focus so key events reach the listeners added later.
     */
    private void setRenderCanvas(Canvas canvas) {
        setLayout(new BorderLayout());
        add(canvas, BorderLayout.CENTER);
        setVisible(true);
        validate();
        requestFocusInWindow();
    }

    public boolean isInitialized() {
        return initialized;
    }

    //------------------------------------------
    //Class to separate applet initialization
    //-------------------------------------------
    private final class AppletInitializer implements Runnable {

        /**
         * Passed to the application's loadAppletParameters.
         */
        private AppletWrapper applet;
        /**
         * Applet parameters can override these defaults in parseParams.
         */
        private int displayWidth = CosmicEngine.DEFAULT_WIDTH;
        /**
         * Defaults are 854 by 480.
         */
        private int displayHeight = CosmicEngine.DEFAULT_HEIGHT;
        private boolean fullscreen = false;

        public AppletInitializer(AppletWrapper applet) {
            this.applet = applet;
        }

        @Override
        public void run() {
            //Parse parameters from applet parameters
            parseInitParams();

            logger.info("Initializing Cosmic Engine applet");

            //Check for existing class
            if (appClassName == null) {
                // Thrown on the loader thread, so it ends that thread only and initialized stays
                // false.
                throw new RuntimeException("Application class name was not specified!");
            }

            //Instantiating application
            try {
                Class appClass = Class.forName(appClassName);
                // The class needs a public no-argument constructor and must extend AppBase. Any
                // failure, such as an unknown class, a bad cast or a constructor exception, is
                // logged and rethrown as a RuntimeException.
                app = (CosmicEngine.AppBase) appClass.getConstructor().newInstance();
            } catch (Exception ex) {
                logger.log(java.util.logging.Level.SEVERE, "Application instantiation exception: {0}", ex);
                throw new RuntimeException("Application was not able to instantiate!");
            }

            //Parse display properties
            parseParams();
            // Sets the global size and aspect ratio, e.g. 854 by 480 gives 854/480 ≈ 1.779.
            CosmicEngine.initializeScreenSize(displayWidth, displayHeight);

            //Initialization
            app.loadAppletParameters(applet);
            // The render manager is set up before the managers and before the display exists,
            // since GLDisplayListener calls into RenderComponentManager's render manager.
            app.initializeRenderManager();

            app.initializeManagers();

            //Creating GL Display
            glDisplay = GLDisplay.createGLDisplay(
                    "Cosmic Engine",
                    displayWidth,
                    displayHeight,
                    fullscreen,
                    true);
            // Stored as the HelpDisplay user data, so help registrations reach this display.
            EntityManager.inst.addUserData(CosmicEngine.HelpDisplay.class, glDisplay);
            glDisplay.addGLEventListener(new GLDisplayListener(app));
            System.out.println("Set render canvas");

            //Set Render Canvas and start the display
            setRenderCanvas(glDisplay.getGlCanvas());
            glDisplay.start();

            //Input Provider initialization
            InputProvider inputProvider = InputProvider.inst;
            glDisplay.addKeyListener(inputProvider);
            glDisplay.addMouseListener(inputProvider);
            glDisplay.addMouseMotionListener(inputProvider);

            logger.info("Done initializing Cosmic Engine applet");

            // Set only after display start and listener setup, so start and stop act only on a
            // fully wired engine.
            initialized = true;
        }

        private void parseInitParams() {
            String param = null;
            // Each parameter is read once inside the condition. pathPrefix is applied before the
            // application is instantiated, so resources loaded from then on use it.
            if ((param = getParameter("pathPrefix")) != null) {
                String pathPrefix = param;
                CosmicResource.setPathPrefix(pathPrefix);
                logger.log(java.util.logging.Level.INFO, "Path prefix is set by applet parameter: {0}", pathPrefix);
            }
            if ((param = getParameter("appClassName")) != null) {
                appClassName = param;
                logger.log(java.util.logging.Level.INFO, "Application class name is set by applet parameter: {0}", appClassName);
            }
        }

        private void parseParams() {
            String param = null;
            if ((param = getParameter("displayWidth")) != null) {
                // A non-numeric value makes parseInt throw NumberFormatException, which ends the
                // loader thread before the display is created.
                displayWidth = Integer.parseInt(param);
                logger.log(java.util.logging.Level.INFO, "Display width plane is set by applet parameter: {0}", displayWidth);
            }
            if ((param = getParameter("displayHeight")) != null) {
                displayHeight = Integer.parseInt(param);
                logger.log(java.util.logging.Level.INFO, "Display height plane is set by applet parameter: {0}", displayHeight);
            }
            if ((param = getParameter("fullscreen")) != null) {
                // parseBoolean yields true only for "true" in any letter case; any other text
                // gives false.
                fullscreen = Boolean.parseBoolean(param);
                logger.log(java.util.logging.Level.INFO, "Fullscreen flag is set by applet parameter: {0}", fullscreen);
            }
        }
    }
    //------------------------------------------
    //End of class to separate applet initialization
    //-------------------------------------------
}
