/*
 * Base class for HUD elements that slide between an "out" and an "in" transform and take pointer
 * presses. panIn and panOut start a pan, and each update call moves alpha by panRate and sets the
 * node's local matrix by interpolating between matOut and matIn. When alpha passes 1 or 0, the pan
 * stops and the optional UIComponentListener is told. The static factories build textured quads
 * from makeGradientQuad and wrap them in anonymous subclasses whose refreshTextures fetches the
 * texture again by path. The static focus field is shared by all components and records which one
 * holds the current press.
 */
package com.fentaria.cosmic.UI;

import com.fentaria.Cosmic;
import com.fentaria.cosmic.TextureManager;
import com.fentaria.jist3d.render.Shape;
import com.fentaria.jist3d.render.Texture;
import com.fentaria.jist3d.util.DataBuffer;
import com.fentaria.scene.Matrix;
import com.fentaria.scene.Node;
import com.fentaria.scene.geometry.ShapeNode;
import com.fentaria.tools.TextureLoader;
import com.fentaria.utils.DeltaUpdatable;
import com.fentaria.vecmath.Vector3f;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public abstract class UIComponent implements DeltaUpdatable {

    /**
     * Set by a component that accepts a press and cleared when it handles the release; there is at
     * most one holder across all components.
     */
    public static UIComponent focus = null;
    public final Node node; // actually either ShapeNode or Node
    protected int action = 0;// indicates desired action: stop, panIn or panOut
    protected static final int stop = 0, panIn = 1, panOut = 2;
    float alpha = 0; // 0 out, 1 in, moving from matIn to matOut or vice versa, depending on action
    /**
     * matIn is the node's local transform when fully in, matOut when fully out; update
     * interpolates from matOut at alpha 0 to matIn at alpha 1.
     */
    public Matrix matIn = new Matrix();
    public Matrix matOut = new Matrix();
    protected Matrix currentMat = new Matrix();
    public boolean in = false; // indicates current state and desired end state, true in false out
    public float panRate = 0.05f; // pan Rate, increment (or decrement) to alpha in update
    private UIComponentListener listener = null;

    public UIComponent(Node snode) {
        this.node = snode;
    }

    public abstract void refreshTextures();

    /**
     * Resets alpha to 0, so the next update moves the node to about matOut even if it was already
     * part way in.
     */
    public void panIn() {
        in = true;
        action = panIn;
        alpha = 0;
    }

    public void panOut() {
        in = false;
        action = panOut;
        alpha = 1;
    }

    /**
     * Keeps the current alpha, so reversing a pan part way through carries on from where the node
     * is, without a jump.
     */
    public void panInWithoutSettingAlpha() {
        in = true;
        action = panIn;
    }

    public void panOutWithoutSettingAlpha() {
        in = false;
        action = panOut;
    }

    public boolean isStopped() {
        return action == stop;
    }

    public UIComponent processPressed(int x, int y) {
        return null;
    }

    public UIComponent processReleased(int x, int y) {
        return null;
    }

    /**
     * The step is a fixed panRate on each call: with 0.05 a pan from 0 takes about twenty updates
     * to pass 1. Alpha is clamped before the lerp, so the last frame lands exactly on matIn or
     * matOut.
     */
    public void update(float deltaTime) {
        if (action == this.panIn) {
            alpha += panRate;
            if (alpha > 1) {
                alpha = 1;
                action = this.stop;
                // The callback runs before the final matrix is written, so a listener that reads
                // the node's transform still sees the previous frame.
                onPanInDone();
            }
            currentMat.lerp(matOut, matIn, alpha);
            node.getTransform().setLocalMatrix(currentMat);
        } else if (action == this.panOut) {
            alpha -= panRate;
            if (alpha < 0) {
                alpha = 0;
                action = this.stop;
                onPanOutDone();
            }
            currentMat.lerp(matOut, matIn, alpha);
            node.getTransform().setLocalMatrix(currentMat);
        }
    }

    public boolean isVisible() {
        // A component without a node counts as hidden, and setVisible does nothing for it.
        if (node != null) {
            return !node.isRenderStop();
        }
        return false;
    }

    public void setVisible(boolean visible) {
        if (node != null) {
            node.setRenderStop(!visible);
        }
    }

    /**
     * Builds an untextured-blend quad with depth writes on; the anonymous subclass captures the
     * shape and texture path so refreshTextures can set the texture again.
     */
    public static UIComponent makeQuad(String name, float width, float height, String textureName) {
        String texturePath = TextureLoader.writeTexture(new Texture(3553, textureName, false)); // GL_TEXTURE_2D
        Texture texture = TextureManager.getTexture(texturePath);

        final Shape quad = makeGradientQuad(width, height, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, false);
        quad.getAppearance().initSimpleSingleTexture(texture);

        ShapeNode sNode = new ShapeNode(name, quad);

        UIComponent uiOut = new UIComponent(sNode) {

            public void refreshTextures() {
                // refresh texture
                quad.getAppearance().textureStageState[0].texture = TextureManager.getTexture(texturePath);
            }
        };

        return uiOut;
    }

    /**
     * After building the quad, the blend is switched to source-alpha plus one and depth writes are
     * turned off, so overlapping circles add up.
     */
    public static UIComponent makeCircle(float radius) {
        String texturePath = TextureLoader.writeTexture(new Texture(3553, "assets/textures/circle.png", false)); // GL_TEXTURE_2D
        Texture texture = TextureManager.getTexture(texturePath);

        final Shape quad = makeGradientQuad(radius * 2, radius * 2, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, false);
        quad.getAppearance().initSimpleSingleTexture(texture);
        quad.getAppearance().alphaSrc = 770; // GL_SRC_ALPHA
        quad.getAppearance().alphaDest = 1; // GL_ONE
        quad.getAppearance().depthBufferWriteEnable = false;

        ShapeNode sNode = new ShapeNode("Quad", quad);

        UIComponent uiOut = new UIComponent(sNode) {

            public void refreshTextures() {
                // refresh texture
                quad.getAppearance().textureStageState[0].texture = TextureManager.getTexture(texturePath);
            }
        };

        return uiOut;
    }

    public static Shape makeGradientQuad(float width, float depth, float r, float g, float b, float a,
            float rr, float gg, float bb, float aa, boolean additiveBlend) {
        // Height 0 with orient false puts the quad in the z = 0 plane, spanning width along x and
        // depth along y.
        return makeGradientQuad(0, width, depth, r, g, b, a, rr, gg, bb, aa, additiveBlend, false);
    }

    /**
     * Makes a quad with two gradient colors, one with color r, g, b, a on the 'top' of the quad
     * and the other with color rr, gg, bb, aa for the 'bottom'.
     */
    public static Shape makeGradientQuad(float height, float width, float depth, float r, float g, float b, float a,
            float rr, float gg, float bb, float aa, boolean additiveBlend, boolean orient) {
        float halfWidth = width * 0.5f;
        float halfDepth = depth * 0.5f;
        float[] coords = null;

        // orient true lays the quad flat in the plane y = height; otherwise it stands in the plane
        // z = height with +y at the top.
        if (orient)
            coords = new float[]{-halfWidth, height, -halfDepth,
                    halfWidth, height, -halfDepth,
                    -halfWidth, height, halfDepth,
                    halfWidth, height, halfDepth};
        else
            coords = new float[]{-halfWidth, halfDepth, height,
                    halfWidth, halfDepth, height,
                    -halfWidth, -halfDepth, height,
                    halfWidth, -halfDepth, height};

        // Vertices run top-left, top-right, bottom-left, bottom-right to suit the triangle strip,
        // so the first two vertices get the top colour and the last two the bottom colour.
        float[] colorArray = new float[]{
            r, g, b, a,
            r, g, b, a,
            rr, gg, bb, aa,
            rr, gg, bb, aa
        };

        float[] uvArray = new float[]{
            0, 0, // tl
            1, 0, // tr
            0, 1, // bl
            1, 1, // br
        };

        Shape shape = new Shape("Quad");
        // Four bytes per float: the 12 vertex coordinates need a 48-byte direct buffer in native
        // byte order.
        FloatBuffer vertexFloats = ByteBuffer.allocateDirect(coords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexFloats.put(coords);
        shape.getGeometry().vertexBuffer.setBuffer(vertexFloats);

        FloatBuffer colorFloats = ByteBuffer.allocateDirect(colorArray.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        colorFloats.put(colorArray);
        shape.getGeometry().colorBuffer.setBuffer(colorFloats);

        FloatBuffer uvFloats = ByteBuffer.allocateDirect(uvArray.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        uvFloats.put(uvArray);

        shape.getGeometry().textureCoordArray = new DataBuffer[1];
        shape.getGeometry().textureCoordArray[0] = new DataBuffer();
        shape.getGeometry().textureCoordArray[0].allocateBuffer(uvArray, true);
        shape.getGeometry().staticHint = false;
        shape.getGeometry().glType = 5; // GL_TRIANGLE_STRIP

        shape.getAppearance().hasAlpha = true;

        // Additive blending turns off depth writes so transparent quads do not hide what is drawn
        // after them.
        if (additiveBlend) {
            shape.getAppearance().alphaSrc = 770; // GL_SRC_ALPHA
            shape.getAppearance().alphaDest = 1; // GL_ONE
            shape.getAppearance().depthBufferWriteEnable = false;
        } else
            shape.getAppearance().depthBufferWriteEnable = true;

        // Culling is off so the quad shows from both sides, whatever its winding looks like after
        // a transform.
        shape.getAppearance().CULL = false;

        return shape;
    }

    protected void onPanInDone() {
        this.in = true;
        if (listener != null) {
            listener.onPanInDone();
        }
    }

    protected void onPanOutDone() {
        this.in = false;
        if (listener != null) {
            listener.onPanOutDone();
        }
    }

    
    public boolean isPannedIn()
    {
        // The literal 0 matches stop, so this is true only when the component is fully in and not
        // moving.
        return this.in && this.action == 0;
    }
    
    public boolean isPannedOut()
    {
        return !this.in && this.action == 0;
    }
    
    public boolean isPanningIn()
    {
        // Also true when already panned in, so callers can use it to mean "in or on its way in".
        return this.action == 1 || this.isPannedIn();
    }
    
    public boolean isPanningOut()
    {
        return this.action == 2 || this.isPannedOut();
    }
    
    public void setNodeMatrixIn() 
    {
        // The matrix is changed in place and the dirty flag is raised with it; action and alpha
        // are left as they are.
        this.node.getTransform().getLocalMatrix().set(matIn);
        this.node.getTransform().dirty = true;
    }
    
    public void setNodeMatrixOut() 
    {
        this.node.getTransform().getLocalMatrix().set(matOut);
        this.node.getTransform().dirty = true;
    }

    /**
     * panIn sets in, then the pan is stopped at once with alpha 1 and the node moved to matIn,
     * without calling the listener.
     */
    public void setPannedIn()
    {
        this.panIn();
        this.action = stop;
        this.alpha = 1;
        this.node.getTransform().getLocalMatrix().set(this.matIn);
        this.node.getTransform().dirty = true;
        
    }
    
    public void setPannedOut()
    {
        this.panOut();
        this.action = stop;
        this.alpha = 0;
        this.node.getTransform().getLocalMatrix().set(this.matOut);
        this.node.getTransform().dirty = true;
    }
    
    public UIComponentListener getListener() {
        return listener;
    }

    public void setListener(UIComponentListener listener) {
        this.listener = listener;
    }

    public interface UIComponentListener {
        public void onPanInDone();
        public void onPanOutDone();
    }
    
    /**
     * Each direction has a pair of fields: whether to change visibility when that pan ends, and
     * the visibility to set. A typical use is to hide the component once it has panned out.
     */
    public static class UIComponentDefaultListener implements UIComponentListener {
        UIComponent comp;
        
        boolean onPannedOutSetVisible = false;
        boolean onPannedOutSetVisibleFlag = false;
        
        boolean onPannedInSetVisible = false;
        boolean onPannedInSetVisibleFlag = false;

        public UIComponentDefaultListener(UIComponent comp)
        {
            this.comp = comp;
        }
        
        public void onPanInDone() {
            if (this.onPannedInSetVisible)
            {
                this.comp.setVisible(this.onPannedInSetVisibleFlag);
            }
        }

        public void onPanOutDone() {
            if (this.onPannedOutSetVisible)
            {
                this.comp.setVisible(this.onPannedOutSetVisibleFlag);
            }
        }

        public boolean isOnPannedOutSetVisible()
        {
            return this.onPannedOutSetVisible;
        }

        public boolean getOnPannedOutSetVisibleFlag()
        {
            return this.onPannedOutSetVisibleFlag;
        }
        
        public void enableOnPannedOutSetVisible(boolean flag)
        {
            this.onPannedOutSetVisible = true;
            this.onPannedOutSetVisibleFlag = flag;
        }

        public void disableOnPannedOutSetVisible()
        {
            this.onPannedOutSetVisible = false;
        }

        public boolean isOnPannedInSetVisible()
        {
            return this.onPannedInSetVisible;
        }

        public boolean getOnPannedInSetVisibleFlag()
        {
            return this.onPannedInSetVisibleFlag;
        }
        
        public void enableOnPannedInSetVisible(boolean flag)
        {
            this.onPannedInSetVisible = true;
            this.onPannedInSetVisibleFlag = flag;
        }

        public void disableOnPannedInSetVisible()
        {
            this.onPannedInSetVisible = false;
        }
    }
    
    /**
     * Circle hit test against a squared radius, using shared scratch vectors from Cosmic; z is
     * zeroed on both, so only the x and y distance in HUD space counts.
     */
    public boolean isPointInside(int x, int y, float radiusSqr)
    {
        if (this.node == null)
            return false;
        
        Vector3f centerPosition = Cosmic.scratch1;
        Vector3f mousePosition = Cosmic.scratch2;
        HUD.getHUDPosition(x, y, mousePosition);



        centerPosition.x = this.node.getTransform().getLocalMatrix().getTranslationX();
        centerPosition.y = this.node.getTransform().getLocalMatrix().getTranslationY();
        
        mousePosition.z = 0;
        centerPosition.z = 0;
        
        centerPosition.sub(mousePosition);

        return centerPosition.lengthSquared() < radiusSqr;
    }
}
