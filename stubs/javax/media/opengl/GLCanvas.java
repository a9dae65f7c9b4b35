/*
 * Unlike JOGL's GLCanvas, which extends java.awt.Canvas and can take GLCapabilities, this one
 * extends LWJGL's AWTGLCanvas, and its constructor throws the checked LWJGLException.
 */
package javax.media.opengl;

import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.lwjgl.LWJGLException;
import org.lwjgl.opengl.AWTGLCanvas;
import org.lwjgl.opengl.PixelFormat;

/**
 * A stand-in for JOGL 1.1.1's GLCanvas. JOGL's jar is served but its native libraries are not, for any
 * architecture here, so this class forwards to LWJGL 2, which is served with natives.
 * It is an LWJGL AWTGLCanvas: the first paint calls the listeners' init, every paint calls reshape
 * when the size has changed (and on the first frame) and then display, and swaps the buffers.
 * As in JOGL 1.1.1, the GL work runs on the event dispatch thread: {@link #display()} called from a
 * render loop thread paints there and waits. A paint holds the AWT lock, so painting on another
 * thread deadlocks as soon as listener code waits on a thread that is waiting for the AWT.
 */
public class GLCanvas extends AWTGLCanvas implements GLAutoDrawable {

	private final GL gl = new GL();
	/** Added from any thread while the canvas may be painting. */
	private final List<GLEventListener> listeners = new CopyOnWriteArrayList<GLEventListener>();
	private int lastWidth = -1;
	private int lastHeight = -1;

	/** A double-buffered RGBA canvas with a 24 bit depth buffer, like JOGL's default. */
	public GLCanvas() throws LWJGLException {
		super(new PixelFormat().withDepthBits(24));
	}

	@Override
	public GL getGL() {
		return gl;
	}

	public void addGLEventListener(GLEventListener listener) {
		listeners.add(listener);
	}

	private final Runnable paintNow = new Runnable() {
		@Override
		public void run() {
			paint(null);
		}
	};

	/**
	 * Renders one frame on the event dispatch thread and returns when it is done; does nothing
	 * while the canvas is not displayable. A listener's exception is thrown on to the caller.
	 */
	public void display() {
		if (EventQueue.isDispatchThread()) {
			paintNow.run();
			return;
		}
		try {
			EventQueue.invokeAndWait(paintNow);
		} catch (InterruptedException ex) {
			Thread.currentThread().interrupt();
		} catch (InvocationTargetException ex) {
			if (ex.getCause() instanceof RuntimeException) throw (RuntimeException) ex.getCause();
			if (ex.getCause() instanceof Error) throw (Error) ex.getCause();
			throw new GLException(ex.getCause());
		}
	}

	@Override
	protected void initGL() {
		for (GLEventListener listener : listeners) {
			listener.init(this);
		}
	}

	@Override
	protected void paintGL() {
		if (getWidth() != lastWidth || getHeight() != lastHeight) {
			lastWidth = getWidth();
			lastHeight = getHeight();
			for (GLEventListener listener : listeners) {
				listener.reshape(this, 0, 0, lastWidth, lastHeight);
			}
		}
		for (GLEventListener listener : listeners) {
			listener.display(this);
		}
		try {
			// The buffers are always swapped after display; JOGL lets setAutoSwapBufferMode(false)
			// turn that off, and that method does not exist here.
			swapBuffers();
		} catch (LWJGLException ex) {
			throw new GLException(ex);
		}
	}
}
