package com.fentaria.jist3d.render;

import com.fentaria.jist3d.util.DataBuffer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Represents the geometry used to render a 3D object.  These attributes
 * may include triangles, points, lines, normals, etc. This class does
 * <i>not</i> contain applied texture information.
 * 
 * Performance Note: VertexGeometry.clear() removes all references to ensure that underlying buffers will be garbage collected.
 * 
 * 
	<code>
		//Create some 2D vertex data ( a rectangle )
		VertexGeometry vg = new VertexGeometry();
		vg.vertexBuffer.setBuffer(BufferUtils.createFloatBuffer(s_vertVis.length));
		vg.setBuffersLive(true);
		// Float arrays defined elsewhere
		vg.normalBuffer.setBuffer(BufferUtils.createFloatBuffer(s_normVis.length));
		vg.colorBuffer.setBuffer(BufferUtils.createFloatBuffer(s_colVis.length));
		vg.textureCoordArray = new DataBuffer[1];
		vg.textureCoordArray[0] = new DataBuffer();
		vg.textureCoordArray[0].setBuffer(BufferUtils.createFloatBuffer(s_texVis.length));
		vg.indicesBuffer.setBuffer(BufferUtils.createShortBuffer(s_indicesVis.length));
	</code>
 *
 */
public final class VertexGeometry implements Cloneable {
	
    /**
     * <code>DataBuffer</code> of <code>float</code>s, containing vertex 
     * coordinate array with the format of (x0, y0, z0, x1, y1, z1, x2, y2, z2, 
     * ...).  
     *
     */
    public DataBuffer vertexBuffer = new DataBuffer();
    
    /**
     * <code>DataBuffer</code> of <code>short</code>s, containing triangle indices
     */
    public DataBuffer indicesBuffer = new DataBuffer();

    /**
     * <code>DataBuffer</code> of <code>float</code>s, containing the color
     * array.
     *
     */
    public DataBuffer colorBuffer = new DataBuffer();
    
    /**
     * <code>DataBuffer</code> of <code>float</code>s, containing normal
     * coordinate array with the format of (x0, y0, z0, x1, y1, z1, x2, y2, z2, 
     * ...).
     *
     */
    public DataBuffer normalBuffer = new DataBuffer();
    
    /**
     * <code>DataBuffer</code> array of <code>float</code>s, containing 
     * texture coordinates.
     *
     */
    public DataBuffer[] textureCoordArray = null;

    /**
     * Private, with accessors. clear resets it to false.
     */
    private boolean buffersLive = false;
    /**
     * The texture coordinates are probably static, this can be used alongwith
     * glTexCoord3x instead of glTexCoord3xv for performance gains.  This is
     * also used to know whether to upload this or not during runtime.
     * <BR>Default value used by constructor is <code>true</code>
     */
    public boolean textureCoordArrayStatic = true;



    /**
     * The vertices are probably static, for virtual world, increases
     * performance.
     */
    public boolean staticHint = false;
    
    // GL_TRIANGLES, GL_QUAD_STRIP, etc
    public int glType = 4;
    
    /**
     * Drops all buffer references, leaving the four DataBuffer fields and textureCoordArray null.
     * Any later reader must reassign them first, and so must setDeepCopy, which writes into them.
     */
    public void clear() {
    	// TODO: Sync with update for procedural geometry
    	vertexBuffer = null;
    	indicesBuffer = null;
    	colorBuffer = null;
    	normalBuffer = null;
    	textureCoordArray = null;
    	setBuffersLive(false);
    	// Both flags end up true after clear, although staticHint defaults to false.
    	this.textureCoordArrayStatic = true;
        this.staticHint = true;
    }

	public boolean isBuffersLive() {
		return buffersLive;
	}

	public void setBuffersLive(boolean buffersLive) {
		this.buffersLive = buffersLive;
	}

	/**
	 * Copies from the passed in geometry. Does not copy over VBO id handles, etc.
	 * @param geometry
	 */
	public void setDeepCopy(VertexGeometry geometry) { 
		// Copy indices
    	ShortBuffer iBuffer = ByteBuffer.allocateDirect(geometry.indicesBuffer.getBuffer().rewind().limit()*2).order(ByteOrder.nativeOrder()).asShortBuffer();
    	// rewind() sets the source position to 0, so limit() is the element count. At 2 bytes per
    	// short, 36 indices need 72 bytes. put() copies from position to limit and leaves the
    	// source at its limit and the copy's position at its end, not rewound.
    	iBuffer.put((ShortBuffer)geometry.indicesBuffer.getBuffer());
    	indicesBuffer.setBuffer(iBuffer);
    	// Copy verts
    	FloatBuffer vBuffer = ByteBuffer.allocateDirect(geometry.vertexBuffer.getBuffer().rewind().limit()*4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    	// Floats take 4 bytes each, so 300 floats (100 xyz vertices) allocate 1200 bytes. The
    	// getBuffer results must be FloatBuffers here, or the cast fails.
    	vBuffer.put((FloatBuffer)geometry.vertexBuffer.getBuffer());
    	vertexBuffer.setBuffer(vBuffer);
    	// Copy normals
    	FloatBuffer nBuffer = ByteBuffer.allocateDirect(geometry.normalBuffer.getBuffer().rewind().limit()*4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    	nBuffer.put((FloatBuffer)geometry.normalBuffer.getBuffer());
    	normalBuffer.setBuffer(nBuffer);
    	// Copy colors
    	FloatBuffer cBuffer = ByteBuffer.allocateDirect(geometry.colorBuffer.getBuffer().rewind().limit()*4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    	cBuffer.put((FloatBuffer)geometry.colorBuffer.getBuffer());
    	colorBuffer.setBuffer(cBuffer);
    	// Copy flags and glType
    	this.staticHint = geometry.staticHint;
    	this.textureCoordArrayStatic = geometry.textureCoordArrayStatic;
    	this.glType = geometry.glType;
    	// Copy all texture layers
    	int layerCount = (geometry.textureCoordArray==null ? 0 : geometry.textureCoordArray.length);
    	// A null source array yields an empty array here, not null.
    	this.textureCoordArray = new DataBuffer[layerCount];
    	for (int i = 0; i< layerCount; i++) {
        	// Each layer gets a new DataBuffer, so the copy never shares texture coordinate
        	// storage with the source.
        	this.textureCoordArray[i] = new DataBuffer();
        	FloatBuffer tBuffer = ByteBuffer.allocateDirect(geometry.textureCoordArray[i].getBuffer().rewind().limit()*4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        	tBuffer.put((FloatBuffer)geometry.textureCoordArray[i].getBuffer());
        	this.textureCoordArray[i].setBuffer(tBuffer);  		
    	}
    	
    	
	} // End of method
	
} // End of class
