package com.fentaria;

import com.fentaria.cosmic.EntityManager;
import com.fentaria.cosmic.ProcessorComponentManager;
import com.fentaria.cosmic.ProcessorComponentRenderUpdate;
import com.fentaria.cosmic.UI.HUD;
import com.fentaria.input.InputProvider;

import javax.swing.JApplet;
import javax.swing.KeyStroke;

public final class CosmicEngine {

    public static final int DEFAULT_WIDTH = 854;
    public static final int DEFAULT_HEIGHT = 480;
    public static int SCREEN_WIDTH = DEFAULT_WIDTH;
    public static int SCREEN_HEIGHT = DEFAULT_HEIGHT;
    /**
     * Stays 1.0 until initializeScreenSize runs. After that it is width/height, for example
     * 854/480 ≈ 1.779.
     */
    public static float ASPECT_RATIO = 1.0f;

    /**
     * Float division, so a height of 0 gives Infinity rather than an exception. The HUD is
     * recomputed from the new ratio on every call.
     */
    public static void initializeScreenSize(int width, int height) {
        SCREEN_WIDTH = width;
        SCREEN_HEIGHT = height;

        ASPECT_RATIO = (float) SCREEN_WIDTH / (float) SCREEN_HEIGHT;

        HUD.updateAspectRatioAndFieldOfView();
    }
    //Default application class name
    private static String applicationClassName = "com.fentaria.app.Game";

    /**
     * Abstract application class
     *
     * User application classes must extend this class
     */
    public static abstract class AppBase {

        /**
         * Initializes the render manager.
         */
        public void initializeRenderManager() {
            Cosmic.initializeRenderManager();
        }

        /**
         * Special method for initializing managers that are used only in
         * specific applications. Override and place specific managers
         * initialization here.
         */
        public abstract void initializeManagers();

        /**
         * Main initialization method. Must be overriden in user applications
         */
        public abstract void initialize();

        //---------------------------------------
        // applet parameters
        //---------------------------------------
        public void loadAppletParameters(JApplet applet) {
            System.out.println("Load applet parameters for: " + applet);
        }
    }

    /**
     * Sets the kill switch, then stops whichever display types are registered. Either type may be
     * absent and is then skipped.
     */
    public static void exit()
    {
        ProcessorComponentManager.inst.setKillSwitch(true);
        GLDisplay dis = Cosmic.getUserData(GLDisplay.class);
        if (dis!=null) dis.stop();
        LWJGLDisplay display = Cosmic.getUserData(LWJGLDisplay.class);
        if (display!=null) display.stop();
        
    }
    /**
     * The listener reaches only displays registered at the time of the call. A display created
     * later does not receive it.
     */
    public static void addExitListener(ExitListener lis)
    {
        GLDisplay dis = Cosmic.getUserData(GLDisplay.class);
        if (dis!=null) dis.getExitListeners().add(lis);
        LWJGLDisplay display = Cosmic.getUserData(LWJGLDisplay.class);
        if (display!=null) display.getExitListeners().add(lis);
    }
    public static void removeExitListener(ExitListener lis)
    {
        GLDisplay dis = Cosmic.getUserData(GLDisplay.class);
        if (dis!=null) dis.getExitListeners().remove(lis);
        LWJGLDisplay display = Cosmic.getUserData(LWJGLDisplay.class);
        if (display!=null) display.getExitListeners().remove(lis);
        
    }
    public interface ExitListener {
        public void onApplicationExit();
    }
    /**
     * Cosmic Engine main method
     *
     * @param args command line arguments, stored in Cosmic.args
     */
    public static void main(String[] args) {

        // main always uses the default size and windowed mode. The arguments are only stored.
        int width = DEFAULT_WIDTH;
        int height = DEFAULT_HEIGHT;
        boolean fullscreen = false;

        //Save args into Cosmic utility class
        Cosmic.args = args;

        AppBase application = null;

        //Check for existing class
        if (applicationClassName == null) {
            throw new RuntimeException("Application class name was not specified!");
        }

        //Instantiating application
        try {
            System.out.println("Instantiating application class: " + applicationClassName);
            Class appClass = Class.forName(applicationClassName);

            // Same contract as the applet: a public no-argument constructor and a subclass of
            // AppBase.
            application = (CosmicEngine.AppBase) appClass.getConstructor().newInstance();
            System.out.println("Application class instantiated!");
        } catch (Exception ex) {
            throw new RuntimeException("Application was not able to instantiate! " + ex);
        }
        run(application, width, height, fullscreen);
    }

    /**
     * Run CosmicEngine with specified arguments
     *
     * @param application cosmic engine application class instance
     * @param width display width
     * @param height display height
     * @param fullscreen display full screen
     */
    public static void run(
            AppBase application,
            int width,
            int height,
            boolean fullscreen) {

        initializeScreenSize(width, height);

        // Order here: screen size, render manager, display, user data, managers, display start.
        // Input listeners are attached only after the display has started.
        application.initializeRenderManager();

        //Initialize 3D graphics display
        GLDisplay glDisplay = GLDisplay.createGLDisplay(
                application.getClass().getSimpleName() + " [Powered by: CosmicEngine]",
                width,
                height,
                fullscreen,
                false);
        glDisplay.addGLEventListener(new GLDisplayListener(application));

        /**
         * Show help for specific key combination.
         */
        EntityManager.inst.addUserData(HelpDisplay.class, glDisplay);
        // Registered under both HelpDisplay and GLDisplay so exit, the exit listener helpers and
        // setTitle can find it.
        EntityManager.inst.addUserData(GLDisplay.class, glDisplay);

        application.initializeManagers();

        //Start the display
        glDisplay.start();

        //Input Provider initialization
        InputProvider inputProvider = InputProvider.inst;
        glDisplay.addKeyListener(inputProvider);
        glDisplay.addMouseListener(inputProvider);
        glDisplay.addMouseMotionListener(inputProvider);
    }

    /**
     * Run CosmicEngine with specified arguments
     *
     * @param application cosmic engine application class instance
     * @param width display width
     * @param height display height
     * @param fullscreen display full screen
     */
    public static void runLWJGL(
            final AppBase application,
            int width,
            int height,
            boolean fullscreen) {

        // createGLDisplay also sets the screen size. The render manager is initialized inside
        // LWJGLDisplay.start, not here.
        LWJGLDisplay lwjglDisplay = LWJGLDisplay.createGLDisplay(
                application.getClass().getSimpleName() + " [Powered by: CosmicEngine]",
                width,
                height,
                fullscreen);

        //Create an init update that will do initialization on the render thread
        new ProcessorComponentRenderUpdate.ProcessorComponentSingleRenderUpdate() {

            @Override
            public void renderUpdate(Object glcontext) {
                application.initializeManagers();
                application.initialize();
            }
        };

        // Blocks in the render loop until a window close is requested, then stops and exits the
        // JVM.
        lwjglDisplay.start();
    }

    //-------------------------------
    //
    //Interfaces
    //
    //-------------------------------
    public interface HelpDisplay {

        public void registerHelpForKeyStroke(
                int keyCode,
                int modifiers,
                boolean releaseInput,
                String help);

        public void registerHelpForKeyStroke(KeyStroke keyStroke, String help);

        public void registerHelpForMouseEvent(int keyCode, int modifiers, String help);
    }
}
