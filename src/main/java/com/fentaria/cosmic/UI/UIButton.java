/*
 * Clickable HUD button built on a textured quad node: it hit-tests pointer positions, switches its
 * look between a normal and a pressed state, and notifies registered listeners. A press that lands
 * on a visible button takes the shared UIComponent.focus, flips the toggle state, sets the look
 * and sends a PRESSED event. Only the component holding focus handles the matching release, which
 * sends RELEASED and clears focus. STANDARD buttons change look by swapping the texture on the
 * first texture stage, ADDITIVE buttons by switching the destination blend factor, and NOTEXTURE
 * buttons leave the appearance as it is.
 */
package com.fentaria.cosmic.UI;

import com.fentaria.cosmic.TextureManager;
import com.fentaria.jist3d.render.Shape;
import com.fentaria.jist3d.render.Texture;
import com.fentaria.scene.Node;
import com.fentaria.scene.geometry.ShapeNode;
import com.fentaria.tools.TextureLoader;
import com.fentaria.vecmath.Vector2f;

import java.util.ArrayList;

public class UIButton extends UIComponent {

    /**
     * Scratch vectors shared by every button and overwritten on each isOn call, so their values
     * mean nothing between calls.
     */
    static final Vector2f pointerPosition = new Vector2f();
    static final Vector2f nodePosition = new Vector2f();
    
    public interface UIButtonListener {
        public void processEvent(UIButtonEvent ae);
    }
    
    public static class UIButtonEvent {
        public static final int PRESSED = 1;
        public static final int RELEASED = 2;
        public int           id;
        public UIButton      button;
        public int x;
        public int y;
        
        public UIButtonEvent(int type, UIButton button, int x, int y) {
            id = type;
            this.button = button;
            this.x = x;
            this.y = y;
        }
    }
    
    public static class UIButtonListenerAdapter {
        public void processEvent(UIButtonEvent ae) {
            
        }
    }
    
    public final static int STANDARD = 0;
    public final static int ADDITIVE = 1;
    public final static int NOTEXTURE = 2;
    /**
     * Chooses how initLook, setLookPressed and setLookReleased change the appearance;
     * refreshTextures does nothing for NOTEXTURE.
     */
    int type = STANDARD;
    /**
     * Listeners are called in the order they were added; adding the same listener twice makes it
     * receive each event twice.
     */
    ArrayList<UIButtonListener> listeners = new ArrayList<UIButtonListener>();
    
    String texturePath;
    String texturePathPressed;
    Texture texture;
    Texture texturePressed;
    
    /**
     * Holds the circle radius, or the half-width in rectangle mode; setRect and the rect width
     * accessors read and write this same field.
     */
    public float radius = 0.0f;
    
    boolean toggleButton = false;
    /**
     * Flipped on every accepted press, even when toggleButton is false; only toggle buttons use it
     * to choose their look on a press.
     */
    boolean toggleOn = false;
    
    /**
     * Half-height of the hit rectangle, used only when rect is true.
     */
    float rectHeight;
    boolean rect = false;
    
    public UIButton(ShapeNode snode) {
        super(snode);
    }
    
    public UIButton(Node node, int type) {
        super(node);
        this.type = type;
    }

    public void addListener(UIButtonListener al){
        listeners.add(al);
    }
    
    public void deliverEvent(UIButtonEvent ae) {
        for(int i=0; i<listeners.size(); i++)
            listeners.get(i).processEvent(ae);
    }
    
    /**
     * Converts the screen point to HUD space and compares it with the node's local translation, so
     * the test assumes the node's parent frame is HUD space and ignores rotation and scale.
     */
    public boolean isOn(int x, int y) {
        HUD.getHUDPosition(x, y, pointerPosition);
        
        nodePosition.x = node.getTransform().getLocalMatrix().getTranslationX();
        nodePosition.y = node.getTransform().getLocalMatrix().getTranslationY();
        
        // Rectangle test with strict bounds: a node at (10, 20) with radius 5 and rectHeight 3
        // accepts x in (5, 15) and y in (17, 23); points on an edge miss.
        if(rect) {
            return (pointerPosition.x < nodePosition.x + radius &&
                    pointerPosition.x > nodePosition.x - radius &&
                    pointerPosition.y < nodePosition.y + rectHeight &&
                    pointerPosition.y > nodePosition.y - rectHeight
                    );
        } else {
            // The shared pointer vector is turned into the offset from the centre; an offset of
            // (3, 3) gives 18, which misses a radius 4 button because 18 is not below 16.
            pointerPosition.sub(nodePosition);
            return (pointerPosition.lengthSquared()<getRadius()*getRadius());
        }
    }
    
    public UIComponent processPressed(int x, int y) {
        // Returns null for a miss or a hidden button, so the caller can try other components.
        if (!isOn(x, y) || !isVisible()) return null;
        
        System.out.println(hashCode() + " UIButton:processPressed " + this);
        
        setLookPressed();
        
        // if we've still got focus somewhere else we have to get it to 
        // process the 'release' event
        if (UIComponent.focus != null) {
            System.out.println("In processPressed of " + texturePath + " and previous focus is not null, calling processReleased on the focused component: " + UIComponent.focus);
            // The earlier holder gets its release first, so it sends RELEASED and clears focus
            // before this button takes focus.
            UIComponent.focus.processReleased(x, y);
        }
        
        UIComponent.focus = this;
        toggleOn = !toggleOn;
        // For a toggle button this overrides the pressed look set above: a button that was on is
        // switched off and shown released straight away.
        if(toggleButton) { 
            if(toggleOn)
                setLookPressed();
            else    
                setLookReleased();
        }
        deliverEvent(new UIButtonEvent(UIButtonEvent.PRESSED, this, x, y));
        return this;
    }

    public UIComponent processReleased(int x, int y) {
        // Releases only count for the button that accepted the press, wherever the pointer is now.
        if (UIComponent.focus != this)
            return null;
        
        System.out.println(hashCode() + " UIButton:processReleased " + this);
        
        // Toggle buttons keep the look that processPressed chose until the next press.
        if(!toggleButton)
            setLookReleased();
        
        deliverEvent(new UIButtonEvent(UIButtonEvent.RELEASED, this, x, y));
        UIComponent.focus = null;
        
        return this;
    }

    public void initLook(int type, Texture texture, String texturePath, Texture texturePressed, String texturePathPressed) {
        this.type = type;
        this.texturePath = texturePath;
        this.texturePathPressed = texturePathPressed;
        this.texture = texture;
        this.texturePressed = texturePressed;
        initLook();
    }
    
    /**
     * Sets the blend mode and the starting texture from type; the texture fields must be filled
     * before this runs.
     */
    void initLook() {
        if (type == ADDITIVE) {
            ((ShapeNode)node).shape.appearance.alphaDest = 771; // GL_ONE_MINUS_SRC_ALPHA
        }
        else if (type == STANDARD) {
            ((ShapeNode)node).shape.appearance.alphaDest = 771; // GL_ONE_MINUS_SRC_ALPHA
            ((ShapeNode)node).shape.appearance.textureStageState[0].texture = texture;
        }
    }
    
    public void setLookPressed() {
        if (type == ADDITIVE) {
            ((ShapeNode)node).shape.appearance.alphaDest = 1; // GL_ONE
        }
        else if (type == STANDARD) {
            ((ShapeNode)node).shape.appearance.textureStageState[0].texture = texturePressed;
        }
    }
    
    public void setLookReleased() {
        if (type == ADDITIVE) {
            ((ShapeNode)node).shape.appearance.alphaDest = 771; // GL_ONE_MINUS_SRC_ALPHA
        }
        else if (type == STANDARD) {
            ((ShapeNode)node).shape.appearance.textureStageState[0].texture = texture;
        }
    }

    /**
     * Reloads both textures by their stored paths, then applies the look again so the new texture
     * reaches the shape according to toggleOn.
     */
    public void refreshTextures() {
        if (type == NOTEXTURE) return;
        
        texture = TextureManager.getTexture(texturePath);
        texturePressed = TextureManager.getTexture(texturePathPressed);
        if(toggleOn)
            setLookPressed();
        else    
            setLookReleased();
    }
    
    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }
    
    /**
     * Turns on rectangle hit testing; both values are half-extents, so a width of 5 covers 10
     * units across.
     */
    public void setRect(float buttonRectWidth, float buttonRectHeight) {
        rect = true;
        radius = buttonRectWidth;
        rectHeight = buttonRectHeight;
    }

    public boolean isRect() {
        return rect;
    }

    public void setRect(boolean rect) {
        this.rect = rect;
    }
    
    public float getRectHeight() {
        return rectHeight;
    }

    public void setRectHeight(float rectHeight) {
        this.rectHeight = rectHeight;
    }
    
    public float getRectWidth() {
        return radius;
    }

    public void setRectWidth(float rectWidth) {
        this.radius = rectWidth;
    }
    
    public void setToggleButton(boolean isToggleButton) {
        this.toggleButton = isToggleButton;
    }

    /**
     * Sets the state and the matching look directly, with no event sent to listeners.
     */
    public void setToggleOn(boolean on) {
        this.toggleOn = on;
        if (!on) {
            setLookReleased();
        }
        else {
            setLookPressed();
        }
    }
    
    public boolean isToggleOn() {
        return toggleOn;
    }
    
    public boolean isToggleButton() {
        return toggleButton;
    }
    
    /**
     * Uses the same circle texture for both states, so an ADDITIVE button shows a press only by
     * its blend change.
     */
    public static UIButton makeCircleButton(float radius) {
        return makeCircleButton(radius, "assets/textures/circle.png", "assets/textures/circle.png", ADDITIVE, null, null);
    }

    public static UIButton makeCircleButton(float radius, String textureName, int type, float[] colorTop, float[] colorBottom){
        return makeCircleButton(radius, textureName, textureName, type, colorTop, colorBottom);
    }
    
    public static UIButton makeCircleButton(float radius, String textureName, String textureNamePressed, int type, float[] colorTop, float[] colorBottom){
       // Each texture name is sent through TextureLoader.writeTexture, and the path it returns is
       // both the TextureManager key and the value kept for refreshTextures.
       String texturePath = TextureLoader.writeTexture(new Texture(3553, textureName, false)); // GL_TEXTURE_2D
       Texture texture = TextureManager.getTexture(texturePath);

       String texturePathPressed = TextureLoader.writeTexture(new Texture(3553, textureNamePressed, false)); // GL_TEXTURE_2D
       Texture texturePressed = TextureManager.getTexture(texturePathPressed);

       Shape quad = null;
       // colorBottom is read only when colorTop is non-null, so both must be given together with
       // four values each; otherwise the quad is plain opaque white.
       if (colorTop != null)
           quad = makeGradientQuad(radius * 2, radius * 2, 
                                   colorTop[0], colorTop[1], colorTop[2], colorTop[3],
                                   colorBottom[0], colorBottom[1], colorBottom[2], colorBottom[3],
                                   type != ADDITIVE);
       else
           quad = makeGradientQuad(radius * 2, radius * 2, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, type != ADDITIVE);
           
       // This sets the released texture on the quad; initLook below then applies the blend or
       // texture that matches type.
       quad.getAppearance().initSimpleSingleTexture(texture);
       quad.getAppearance().depthBufferWriteEnable = false;

       ShapeNode sNode = new ShapeNode("CircleButton: " + textureName, quad);
       UIButton uiOut = new UIButton(sNode);
       uiOut.type = type;
       uiOut.setRadius(radius);
       uiOut.texture = texture;
       uiOut.texturePressed = texturePressed;
       uiOut.texturePath = texturePath;
       uiOut.texturePathPressed = texturePathPressed;
       
       uiOut.initLook();
       return uiOut;
    }

    @Override
    public String toString() {
        if (texture != null)
            return "UIButton{" + "texture=" + texture.getFileName() + ", toggleButton=" + toggleButton + ", toggleOn=" + toggleOn + '}';
        else
            return "UIButton{" + "NOTEXTURE" + ", toggleButton=" + toggleButton + ", toggleOn=" + toggleOn + '}';
    }
}
