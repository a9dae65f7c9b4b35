/*
 * Builds one cube ShapeNode from stored settings and attaches it as a child when assemble is
 * called. The settings are position, rotation, scale, color, alpha and texture. Setters and the
 * live vectors returned by the getters must be changed before assemble, because it reads them only
 * once. Later assemble calls print a message and change nothing.
 */
package com.fentaria.scene;

import com.fentaria.Cosmic;
import com.fentaria.jist3d.render.Shape;
import com.fentaria.jist3d.util.GeoUtils;
import com.fentaria.scene.geometry.ShapeNode;
import com.fentaria.vecmath.Vector3f;

public class SceneInstanceCube extends SceneInstance {
    private static final long serialVersionUID = 1L;

    Vector3f position = new Vector3f();
    Vector3f rotation = new Vector3f();
    Vector3f scale = new Vector3f(1, 1, 1);
    Vector3f color = null;
    float colorAlpha = 1.0f;
    String texturePath = null;
    boolean textureHasAlpha = false;

    /**
     * Stays null until assemble runs and doubles as the already-assembled flag; being transient,
     * it is null again after deserialization.
     */
    transient ShapeNode cubeNode = null;;

    public SceneInstanceCube(String name) {
        super(name);
    }
    @Override
    public void assemble() {
        if (cubeNode == null) {
            // A null texture path is concatenated as text, so an instance named "box" without a
            // texture yields the node name "box: null".
            String name = getName() + ": " + texturePath;
            cubeNode = new ShapeNode(name, GeoUtils.makeCube(color, colorAlpha));
            // define default bounds
            cubeNode.getShapeBounds().setRadius(0.70710677F);
            cubeNode.getTransform().getLocalMatrix().setRotation(rotation);
            cubeNode.getTransform().getLocalMatrix().setTranslation(position);
            cubeNode.getTransform().getLocalMatrix().setScale(scale);

            // set up the appearance
            Shape shape = cubeNode.getShape();
            // The alpha flag is copied onto the appearance here, so changing textureHasAlpha after
            // assemble does not reach the shape.
            shape.appearance.hasAlpha = textureHasAlpha;

            // With a path, one texture is loaded through Cosmic.getTexture; without one, texturing
            // is switched off and the cube shows only its color.
            if (texturePath != null) {
                shape.appearance.initSimpleSingleTexture(Cosmic.getTexture(texturePath));
            } else {

                shape.appearance.textureEnable = false;
            }
            // append to scene instance
            this.addChild(cubeNode);
        } else {
            System.out.println("Skipping sphere assemble(), cube node already assembled before: " + cubeNode.getName());
        }
    }

    /**
     * Returns the cube node, which is null until assemble has run.
     */
    public ShapeNode getQuadNode() {
        return cubeNode;
    }

    public float getColorAlpha() {
        return colorAlpha;
    }

    public void setColorAlpha(float alpha) {
        this.colorAlpha = alpha;
    }
    public Vector3f getColor() {
        return color;
    }
    /**
     * Copies into the existing vector when there is one, so a vector obtained earlier from
     * getColor sees the new values; null clears the color before makeCube uses it.
     */
    public void setColor(Vector3f color) {
        if (color == null) {
            this.color = null;
        } else if (this.color != null) {
            this.color.set(color);
        } else {
            this.color = new Vector3f(color);
        }
    }
    public void setColor(float r, float g, float b) {
        if (color != null) {
            color.set(r, g, b);
        } else {
            color = new Vector3f(r, g, b);
        }
    }
    public Vector3f getScale() {
        return scale;
    }
    /**
     * Sets all three scale components from the vector.
     */
    public void setScale(Vector3f scaleIn) {
        // Copies the components rather than keeping the argument, so the caller's vector can be
        // reused afterwards.
        this.scale.set(scaleIn);
    }
    public void setScale(float scaleIn) {
        this.scale.set(scaleIn, scaleIn, scaleIn);
    }
    public void setScale(float x, float y, float z) {
        this.scale.set(x, y, z);
    }

    public boolean isTextureHasAlpha() {
        return textureHasAlpha;
    }
    public void setTextureHasAlpha(boolean hasAlpha) {
        this.textureHasAlpha = hasAlpha;
    }
    /**
     * The live vector is returned and there is no setter, so position is set by mutating it before
     * assemble.
     */
    public Vector3f getPosition() {
        return this.position;
    }
    public Vector3f getRotation() {
        return this.rotation;
    }

    public String getTexturePath() {
        return texturePath;
    }

    public void setTexturePath(String texturePath) {
        this.texturePath = texturePath;
    }

}
