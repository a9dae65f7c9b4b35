/*
 * Only the cause constructor exists here, while JOGL's GLException also has constructors that take
 * a message.
 */
package javax.media.opengl;

/**
 * A stand-in for JOGL 1.1.1's GLException. JOGL's jar is served but its native libraries are not, for any
 * architecture here, so this class forwards to LWJGL 2, which is served with natives.
 * It carries the LWJGL exception it wraps.
 */
public class GLException extends RuntimeException {

	public GLException(Throwable cause) {
		super(cause);
	}
}
