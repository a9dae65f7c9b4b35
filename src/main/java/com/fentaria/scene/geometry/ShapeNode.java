package com.fentaria.scene.geometry;

import com.fentaria.jist3d.render.Appearance;
import com.fentaria.jist3d.render.RenderSet;
import com.fentaria.jist3d.render.Shape;
import com.fentaria.scene.BoxBounds;
import com.fentaria.scene.Node;
import com.fentaria.scene.SphereBounds;
import com.fentaria.scene.Transform;
import com.fentaria.vecmath.Util;
import com.fentaria.vecmath.Vector3f;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Scene node that draws a single Shape, placed by the node's own Transform; the shape is transient
 * and writing the node always throws.
 */
public class ShapeNode extends Node {

    /**
     * Interface for informing a class that the ShapeNode is about to be
     * rendered.
     */
    public interface ShapeNodePreDrawDelegate {

        /**
         * Called prior to a scene graph node being drawn.
         * 
         * @param renderSet
         *            The current render set to draw the node in.
         */
        void preDraw(final RenderSet renderSet);
    }

    public transient Shape shape = null;

    //Sphere bounds used in rendering
    public final SphereBounds shapeBounds = new SphereBounds();

    //Box bounds used for collision
    private final Vector3f shapeMin = new Vector3f();
    private final Vector3f shapeMax = new Vector3f();

    //Delegate for preDraw
    public ShapeNodePreDrawDelegate preDrawDelegate = null;

    /** Whether this node is collidable */
    protected boolean collidable = true;

    /** Cache for the collision detector */
    private transient Object collisionCache = null;

    public ShapeNode(final String name) {
        super(name, new Transform());
    }

    public ShapeNode(final String name, final Shape shape) {
        super(name, new Transform());
        setShape(shape);
    }

    /**
     * Requires rhs to have a non-null shape. The deep copy gets its own geometry and appearance;
     * otherwise both are shared with rhs.
     */
    public ShapeNode(final ShapeNode rhs, boolean deepGeometryCopy) {
        super(rhs);

        if(deepGeometryCopy){
            // do deep copy
            shape = new Shape(rhs.getShape().getName()); 
            System.out.println("deepGeometryCopy: " +rhs.getName());
            shape.getGeometry().setDeepCopy(rhs.getShape().getGeometry());
            shape.appearance = new Appearance(rhs.getShape().getAppearance());
        }
        else{
            shape = new Shape(rhs.getShape().getName(), rhs.getShape().appearance, rhs.getShape().geometry); // shares appearance and geometry
        }
        shapeBounds.set(rhs.getShapeBounds());
        shapeMin.set(rhs.getShapeMin());
        shapeMax.set(rhs.getShapeMax());
        // As in setShape, the node transform places the copy, so the shape matrix goes back to
        // identity.
        Util.setIdentity(shape.matrix);
    }

    /**
     * The shape must be non-null because its matrix is reset right away.
     */
    public void setShape(final Shape shape) {
        this.shape = shape;
        //The node's transform positions the shape, so the shape's own matrix is reset
        Util.setIdentity(shape.matrix);
    }

    public Shape getShape() {
        return shape;
    }

    public SphereBounds getShapeBounds() {
        return shapeBounds;
    }

    public boolean isCollidable() {
        return collidable;
    }

    public void setCollidable(boolean collidable) {
        this.collidable = collidable;
    }

    public Object getCollisionCache() {
        return collisionCache;
    }

    public void setCollisionCache(Object collisionCache) {
        this.collisionCache = collisionCache;
    }

    public ShapeNodePreDrawDelegate getPreDrawDelegate() {
        return preDrawDelegate;
    }

    public void setPreDrawDelegate(ShapeNodePreDrawDelegate preDrawDelegate) {
        this.preDrawDelegate = preDrawDelegate;
    }

    public Vector3f getShapeMax() {
        return shapeMax;
    }

    /**
     * Returns the live field, so changes by the caller alter this node's box.
     */
    public Vector3f getShapeMin() {
        return shapeMin;
    }

    /**
     * Generates the shape's bounds (sphere and box) based on coordinates passed
     * in.
     * 
     * @param coords
     *            Array of coordinates.
     */
    public void generateShapeBounds(float[] coords) {
        float x, y, z;
        // Both min and max start at the first vertex, so coords needs at least three values and
        // its length must be a multiple of 3. An empty array throws.
        shapeMin.x = shapeMax.x = coords[0];
        shapeMin.y = shapeMax.y = coords[1];
        shapeMin.z = shapeMax.z = coords[2];

        for (int i = 0; i < coords.length; i += 3) {
            x = coords[i];
            y = coords[i + 1];
            z = coords[i + 2];

            // Since min <= max always holds, a value cannot be both below min and above max, so
            // else-if is enough. Example: {1,2,3, -1,5,0} gives min (-1,2,0) and max (1,5,3).
            if (x < shapeMin.x) {
                shapeMin.x = x;
            } else if (x > shapeMax.x) {
                shapeMax.x = x;
            }
            if (y < shapeMin.y) {
                shapeMin.y = y;
            } else if (y > shapeMax.y) {
                shapeMax.y = y;
            }
            if (z < shapeMin.z) {
                shapeMin.z = z;
            } else if (z > shapeMax.z) {
                shapeMax.z = z;
            }
        }

        // The render sphere is rebuilt from the new box, so both bounds stay in sync.
        shapeBounds.set(new BoxBounds(shapeMin, shapeMax));
    }

    /**
     * Serialization of ShapeNodes is not supported; always throws.
     * 
     * @param out
     *            ObjectOutputStream The output stream to write the object to
     * @throws IOException
     */
    private void writeObject(ObjectOutputStream out) throws java.io.IOException {
        // Throws an unchecked exception naming the shape, or an empty name when there is no shape.
        throw new RuntimeException("Don't serialize ShapeNodes "
                + (shape != null ? shape.getName() : ""));
    }

    /**
     * Deserializes the node
     * 
     * @param in
     *            ObjectInputStream to read the object from
     * @throws IOException
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // The shape and collision cache are transient and stay null after reading.
        in.defaultReadObject();
    }
}
