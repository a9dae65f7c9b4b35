/*
 * Owns one GLCanvas and, outside an applet, the frame around it. Callers add GL, key and mouse
 * listeners; start then shows the window and starts a thread that calls display about sixty times
 * a second while the running flag is set. stop runs the exit listeners, clears the flag, and with
 * a frame disposes it and ends the JVM. Help texts registered for keys and mouse buttons print in
 * registration order when F1 is pressed on the canvas.
 */
package com.fentaria;

import java.awt.GraphicsEnvironment;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.media.opengl.GLCanvas;
import javax.media.opengl.GLEventListener;
import javax.swing.JFrame;
import javax.swing.KeyStroke;

import org.lwjgl.LWJGLException;

/**
 * The JOGL display: a GLCanvas, in its own frame or (in an applet) added by the caller, and a render
 * loop thread that keeps calling the canvas's display. As with JOGL, the listeners run on the event
 * dispatch thread.
 */
public class GLDisplay implements CosmicEngine.HelpDisplay {

    /**
     * Run by stop in list order; callers add to the live list that getExitListeners returns.
     */
    private final List<CosmicEngine.ExitListener> exitListeners = new ArrayList<>();
    private final GLCanvas glCanvas;
    /** Null in an applet, where the caller adds the canvas to the applet. */
    private JFrame frame = null;
    /**
     * Read only in start, and only when there is a frame.
     */
    private final boolean fullscreen;
    /**
     * Volatile because start and stop write it on the caller's thread while the render thread
     * reads it on every loop.
     */
    private volatile boolean running = false;
    /** Help texts by key or mouse combination, printed to the console when F1 is pressed. */
    private final Map<String, String> helpTexts = new LinkedHashMap<>();

    /**
     * Builds a new display on each call; nothing is shown or started until start.
     */
    public static GLDisplay createGLDisplay(
            String title,
            int width,
            int height,
            boolean fullscreen,
            boolean inApplet) {
        return new GLDisplay(title, width, height, fullscreen, inApplet);
    }

    private GLDisplay(
            String title,
            int width,
            int height,
            boolean fullscreen,
            boolean inApplet) {
        this.fullscreen = fullscreen;
        try {
            // A failure is logged and rethrown unchecked, so the final field is always set when
            // the constructor returns normally.
            glCanvas = new GLCanvas();
        } catch (LWJGLException ex) {
            Logger.getLogger(GLDisplay.class.getName()).log(Level.SEVERE, null, ex);
            throw new RuntimeException("LWJGL exception: " + ex);
        }
        glCanvas.setSize(width, height);
        // The canvas must be focusable to receive key events, including the F1 that prints the
        // help.
        glCanvas.setFocusable(true);
        glCanvas.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_F1) {
                    printHelp();
                }
            }
        });

        if (!inApplet) {
            frame = new JFrame(title);
            // This call must come before pack, which makes the frame displayable; setUndecorated
            // on a displayable frame throws.
            frame.setUndecorated(fullscreen);
            frame.add(glCanvas);
            frame.pack();
            // Passing null centres the window on the screen.
            frame.setLocationRelativeTo(null);
            // Closing the window exits the engine the same way CosmicEngine.exit does.
            frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
            frame.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent e) {
                    CosmicEngine.exit();
                }
            });
        }
    }

    public void addGLEventListener(GLEventListener listener) {
        glCanvas.addGLEventListener(listener);
    }

    public void addKeyListener(KeyListener listener) {
        glCanvas.addKeyListener(listener);
    }

    public void addMouseListener(MouseListener listener) {
        glCanvas.addMouseListener(listener);
    }

    public void addMouseMotionListener(MouseMotionListener listener) {
        glCanvas.addMouseMotionListener(listener);
    }

    /**
     * Shows the frame (full screen if asked) and starts the render loop thread.
     */
    public void start() {
        if (frame != null) {
            if (fullscreen) {
                // In full screen the default screen device takes the frame over instead of showing
                // it as an ordinary window.
                GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().setFullScreenWindow(frame);
            } else {
                frame.setVisible(true);
            }
        }
        // Focus goes to the canvas so key listeners get input without a click first.
        glCanvas.requestFocus();
        // Set before the thread starts so the loop's first check sees true.
        running = true;
        // Each call starts a new thread, so a second start gives two loops sharing the same flag.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (running) {
                    glCanvas.display();
                    // The frame wait, outside the paint so the window's input gets the AWT lock.
                    try {
                        // 1000 / 60 is integer division, 16 ms, so the loop runs at most about 62
                        // times a second, fewer as display takes longer.
                        Thread.sleep(1000 / 60);
                    } catch (InterruptedException e) {
                        // An interrupt ends the loop at once, without waiting for running to turn
                        // false.
                        return;
                    }
                }
            }
        }, "GLDisplay Render Thread").start();
    }

    /**
     * Runs the exit listeners, ends the render loop and closes the window. With a frame this
     * exits the JVM, as LWJGLDisplay.stop does; in an applet the browser ends it.
     */
    public void stop() {
        System.out.println("GLDisplay - stop()");
        try {
            // The try wraps the whole loop, so one listener that throws skips every listener after
            // it.
            for (CosmicEngine.ExitListener lis : exitListeners) {
                lis.onApplicationExit();
            }
        } catch (Exception e) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, "stop() {0}", e);
        }
        // The loop ends after its current frame. Disposing the frame waits for a frame in
        // progress, since the canvas destroys its context under the lock it paints with.
        running = false;
        if (frame != null) {
            frame.dispose();
            System.exit(0);
        }
    }

    public JFrame getFrame() {
        return frame;
    }

    public GLCanvas getGlCanvas() {
        return glCanvas;
    }

    /**
     * Returns the list itself, not a copy: listeners added through it run in stop.
     */
    public List<CosmicEngine.ExitListener> getExitListeners() {
        return exitListeners;
    }

    @Override
    public void registerHelpForKeyStroke(int keyCode, int modifiers, boolean releaseInput, String help) {
        // Builds the same KeyStroke the other overload takes, so both forms of one combination
        // share one entry.
        registerHelpForKeyStroke(KeyStroke.getKeyStroke(keyCode, modifiers, releaseInput), help);
    }

    @Override
    public void registerHelpForKeyStroke(KeyStroke keyStroke, String help) {
        // Locked because registration can happen on any thread while printHelp reads the map on
        // the event thread.
        synchronized (helpTexts) {
            // Keyed by the stroke's text; registering the same stroke again replaces its help but
            // keeps its first place in the printout.
            helpTexts.put(keyStroke.toString(), help);
        }
    }

    @Override
    public void registerHelpForMouseEvent(int keyCode, int modifiers, String help) {
        synchronized (helpTexts) {
            // The key joins the modifier text and the button number, so each pair of modifiers and
            // button gets its own entry.
            helpTexts.put(KeyEvent.getModifiersExText(modifiers) + " mouse button " + keyCode, help);
        }
    }

    private void printHelp() {
        // Holding the lock while printing keeps registrations from changing the map during
        // iteration, which would throw ConcurrentModificationException.
        synchronized (helpTexts) {
            System.out.println("------------------------------------------------------------------------------");
            for (Map.Entry<String, String> entry : helpTexts.entrySet()) {
                System.out.println(entry.getKey() + "  -  " + entry.getValue());
            }
            System.out.println("------------------------------------------------------------------------------");
        }
    }
}
