package com.fentaria.jist3d.render;

import java.nio.FloatBuffer;

import org.lwjgl.BufferUtils;

/**
 * A render unit: transform, appearance and geometry, plus per-frame sort and cull fields. Cloning
 * copies the transform and shares everything else.
 */
public class Shape implements Cloneable {
	
	/**
	 * Allocated here and copied on clone, so it always holds 16 floats and is never null.
	 */
	public float[] matrix = new float[16];
	public float x,y,z;
	
    /**
     * An encapsulating class for material and texture attributes used
     * to render a 3D object.
     */
    public Appearance appearance = null;

    /**
     * The vertices and data describing the object's geometry.
     */
    public VertexGeometry geometry = null;

    /**
     * The name of this 3D object in <code>String</code> form.
     */
    public String name;

    /**
     * Contains the z coordinate value for when this <code>Shape</code> object 
     * has been transformed by the <code>Camera</code> for rendering purposes.
     */
    public float cameraZ = 0;

    /**
     * flag for use w/ BSP tree rendering
     */
    public boolean inView = false;

    /**
     * frame number for use w/ crude frustum culling
     */
    public int renderFrame = 0;
    
	/**
	 * Direct buffer with the same length as matrix (16 floats). Nothing in this class copies
	 * matrix into it, so callers must fill it themselves.
	 */
	public FloatBuffer matrixFB = BufferUtils.createFloatBuffer(matrix.length);
    
    
    /**
     * Initializes all attributes of the new <code>Shape</code> object to the
     * value specified. 
     *
     * @param nameVal name of this <code>Shape</code> object
     */
    public Shape(String nameVal) {
        // Only this constructor guarantees that both appearance and geometry are non-null. The
        // others store whatever they are given.
        name = nameVal;
        appearance = new Appearance();
        geometry = new VertexGeometry();
    }

    /**
     * Initializes all attributes of the new <code>Shape</code> object to the
     * value specified. 
     *
     * @param nameVal name of this <code>Shape</code> object
     * @param newAppearance <code>Appearance</code> object describing this 3D 
     * object's attributes
     */
    public Shape(String nameVal, Appearance newAppearance) {
        name = nameVal;
        // The appearance is stored as given, not copied, so shapes built with the same instance
        // share it. Geometry is created fresh.
        appearance = newAppearance;
        geometry = new VertexGeometry();
    }

    /**
     * Initializes all attributes of the new <code>Shape</code> object to the
     * value specified.
     *
     * @param nameVal name of this <code>Shape</code> object
     * @param newAppearance <code>Appearance</code> object describing this 3D 
     * object's attributes
     * @param newGeometry <code>VertexGeometry</code> object used to render 
     * this object
     */
    public Shape(String nameVal, Appearance newAppearance,
	     VertexGeometry newGeometry) {
        name = nameVal;
        appearance = newAppearance;
        // Both arguments are stored as given and may be null. RendererUtils dereferences
        // appearance without a null check.
        geometry = newGeometry;
    }

    /** 
     * Gets the <code>Appearance</code> object describing this 3D object.
     *
     * @return the <code>Appearance</code> object describing this 3D object
     */
    public Appearance getAppearance() {
        return appearance;
    }

    /** 
     * Sets the new <code>Appearance</code> object describing this 3D object.
     *
     * @param newAppearance <code>Appearance</code> object describing this 
     * 3D object
     */
    public void setAppearance(Appearance newAppearance) {
        appearance = newAppearance;
    }

    /** 
     * Gets the <code>VertexGeometry</code> object used to render this 3D object.
     *
     * @return the <code>VertexGeometry</code> object used to render this 
     * 3D object
     */
    public VertexGeometry getGeometry() {
        return geometry;
    }

    /** 
     * Sets the new <code>VertexGeometry</code> object used to render this 3D object. 
     *
     * @param newGeometry <code>VertexGeometry</code> object used to render 
     * this 3D object
     */
    public void setGeometry(VertexGeometry newGeometry) {
        geometry = newGeometry;
    }

    /** 
     * Gets the name of this 3D object.
     *
     * @return the name of this 3D object
     */
    public String getName() {
        return name;
    }

    /** 
     * Sets the new name of this 3D object.
     *
     * @param newName new name of this 3D object
     */
    public void setName(String newName) {
        name = newName;
    }

    /**
     * Creates and returns a copy of this 3D object.
     *
     * @return a new <code>Object</code> which clones all attributes of this 
     * <code>Shape</code> object
     */
    public Object clone() {
        try {
            // Object.clone copies fields shallowly. The copy gets its own matrix and matrixFB
            // but shares appearance and geometry with this Shape.
            Shape s = (Shape) super.clone();
            s.matrix = matrix.clone();
            s.matrixFB = BufferUtils.createFloatBuffer(matrix.length);
            FloatBuffer src = matrixFB.duplicate();
            src.clear();
            s.matrixFB.put(src);
            s.matrixFB.limit(matrixFB.limit()).position(matrixFB.position());
            return s;
        }
        catch (Exception e) {
            return null; 
        }
    }

	
	
}
