/*
 * Declares the same four callbacks as JOGL's GLEventListener, so listener code needs no change.
 */
package javax.media.opengl;

/**
 * A stand-in for JOGL 1.1.1's GLEventListener. JOGL's jar is served but its native libraries are not, for any
 * architecture here, so this class forwards to LWJGL 2, which is served with natives.
 * GLCanvas calls init once, reshape when the size changes, and display on every frame, each with
 * the canvas's context current; displayChanged is never called, as in JOGL 1.1.1.
 */
public interface GLEventListener {

	void init(GLAutoDrawable drawable);

	void display(GLAutoDrawable drawable);

	void reshape(GLAutoDrawable drawable, int x, int y, int width, int height);

	void displayChanged(GLAutoDrawable drawable, boolean modeChanged, boolean deviceChanged);
}
