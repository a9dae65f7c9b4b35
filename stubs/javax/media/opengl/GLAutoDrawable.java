package javax.media.opengl;

/**
 * A stand-in for JOGL 1.1.1's GLAutoDrawable. JOGL's jar is served but its native libraries are not, for any
 * architecture here, so this class forwards to LWJGL 2, which is served with natives.
 * It holds only the member the engine calls.
 */
public interface GLAutoDrawable {

	/** The GL whose calls go to this drawable's context while a listener runs. */
	GL getGL();
}
