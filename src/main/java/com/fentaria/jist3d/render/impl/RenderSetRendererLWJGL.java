/*
 * Draws one RenderSet frame with fixed-function OpenGL through LWJGL. render(RenderSet, GLU) sets
 * the texture mode, light and fog. It then hands the opaque, opaque-transparent and transparent
 * lists, in that order, to renderList, which pushes a base matrix and renders each Shape. For each
 * shape, setRenderState skips all GL state calls when the Appearance object is the previous
 * shape's; the matrix, vertex attribute arrays and draw call follow. Static shapes, or all shapes
 * while static rendering is forced, are uploaded once into vertex buffer objects by
 * generateBuffers; the others draw from client-side buffers.
 */
package com.fentaria.jist3d.render.impl;

import com.fentaria.Cosmic;
import com.fentaria.jist3d.render.Appearance;
import com.fentaria.jist3d.render.Camera;
import com.fentaria.jist3d.render.Light;
import com.fentaria.jist3d.render.RenderSet;
import com.fentaria.jist3d.render.RenderSetRendererBase;
import com.fentaria.jist3d.render.RendererManagerBase;
import com.fentaria.jist3d.render.Shape;
import com.fentaria.jist3d.render.Texture;
import com.fentaria.jist3d.render.TextureStageState;
import com.fentaria.jist3d.render.VertexGeometry;
import com.fentaria.jist3d.util.DataBuffer;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.List;

import javax.media.opengl.glu.GLU;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL15;

/**
 * <p>A renderer for rendering a single Frame using LWJGL. Static Shapes are
 * rendered from OpenGL vertex buffer objects, other Shapes from vertex arrays.</p>
 */
public class RenderSetRendererLWJGL extends RenderSetRendererBase {
    //Array and Buffer States------------------------
    VertexGeometry lastVertexArraySet = new VertexGeometry(); //pointer to last used vertex array set
    /**
     * Compared by reference in setRenderState to skip redundant state changes. render(RenderSet,
     * GLU) sets it to null, so the first shape of each frame always applies its full state.
     */
    Appearance lastAppearance = new Appearance(); //pointer to last shape rendered
    TextureStageState[] lastTextureStageState = null;
    public static final boolean emuDebug = false;

    int textureShareCount = 0;
    boolean lastTextureEnable = true;
    /**
     * Reference to the matrix array last multiplied onto the base matrix, compared by identity in
     * render(Shape, GLU). renderList resets it to null, so a first shape whose matrix is also null
     * shares the base matrix without any pop or push.
     */
    float[] currentMat = null;
    public int stateSwitchCount = 0;
    public int stateShareCount = 0;
    /**
     * Incremented in render(Shape, GLU): a switch when a shape's matrix array differs from the
     * previous one, a share when it is the same array.
     */
    public int matrixSwitchCount = 0;
    public int matrixShareCount = 0;

    //flags
    boolean drawDynamic = true;
    /**
     * When false, every shape that would be drawn from vertex buffer objects is skipped, after its
     * render state and matrix have already been applied.
     */
    boolean drawStatic = true;
    /**
     * Set through setStatic. When true, every shape takes the vertex buffer object path as long as
     * supportedVBO is also true, whatever its staticHint.
     */
    boolean forceStaticRender = false;
    /**
     * Static, so it applies to every instance. When false, no shape uses vertex buffer objects and
     * all of them draw from client-side buffers.
     */
    public static boolean supportedVBO = true;

    static final int debugLevel = 0;
    final float[] whiteMaterial = { 1, 1, 1, 1 };
    /**
     * Filled from whiteMaterial in the constructor; applyLight uses it as the front diffuse
     * material.
     */
    final FloatBuffer whiteMaterialFB = BufferUtils.createFloatBuffer(whiteMaterial.length);

    /**
     * Gates the stateChanges count in setRenderState.
     */
    public static boolean once = true;

    //stat logging
    static int vertexCount = 0;
    /**
     * Per-frame totals, reset at the start of render(RenderSet, GLU) and printed only while stats
     * is on.
     */
    static int triangleCount = 0;

    //flag any use of state changes 
    private static final boolean stats = Cosmic.masterDebug;
    public static int stateChanges = 0;

    //fog state
    final float[] fogColor = {.8f, .9f, 1f, 1f};
    /**
     * Filled from fogColor in the constructor and passed to GL_FOG_COLOR in applyLight.
     */
    final FloatBuffer fogColorFB = BufferUtils.createFloatBuffer(fogColor.length);

    public RenderSetRendererLWJGL() {
        super();
        // put leaves each buffer's position at its end. rewind moves it back to 0 so the GL calls
        // read all four values from the start.
        whiteMaterialFB.put(this.whiteMaterial);
        whiteMaterialFB.rewind();
        fogColorFB.put(fogColor);
        fogColorFB.rewind();
    }

    public void setStatic(boolean staticRender) {
        forceStaticRender = staticRender;
    }
    public boolean getStatic() {
        return forceStaticRender;
    }

    /**
     * Loads the camera's projection and view matrices. It ends in GL_MODELVIEW mode, the stack
     * that the push, pop and multiply calls in renderList and render(Shape, GLU) act on when
     * nothing changes the mode in between.
     */
    public void applyProjectionThenModelView(RenderSet frame, GLU glu) {
        Camera camera = frame.getCamera();

        //rebuilds the perspective matrix if it changed and is updated automatically
        if (camera.dirty && camera.autoUpdatePerspectiveMatrix) {
            // The matrix is rebuilt only when the camera is marked dirty and auto-update is on.
            // Clearing dirty afterwards stops later frames from rebuilding it until the camera is
            // marked again.
            camera.rebuildPerspectiveMatrix();
            camera.dirty = false;
        }
        GL11.glMatrixMode(GL11.GL_PROJECTION);
        // The array is copied into the buffer on every call, so changes to eyeFrustumMatrix take
        // effect each frame. Without the rewind, the buffer position would stay after the 16
        // written floats instead of at the first one.
        camera.eyeFrustumMatrixFB.put(camera.eyeFrustumMatrix);
        camera.eyeFrustumMatrixFB.rewind();
        GL11.glLoadMatrix(camera.eyeFrustumMatrixFB);

        GL11.glMatrixMode(GL11.GL_MODELVIEW);
        camera.eyeViewMatrixFB.put(camera.eyeViewMatrix);
        camera.eyeViewMatrixFB.rewind();
        GL11.glLoadMatrix(camera.eyeViewMatrixFB);
    }

    /**
     * Sets up GL_LIGHT0 only, with the light's ambient, diffuse and specular colors, then sets the
     * front material and fog for the frame.
     */
    void applyLight(Light light, GLU glu) {
        //light code
        GL11.glLight(GL11.GL_LIGHT0, GL11.GL_AMBIENT, light.ambientColorFB);
        GL11.glLight(GL11.GL_LIGHT0, GL11.GL_DIFFUSE, light.diffuseColorFB);
        GL11.glLight(GL11.GL_LIGHT0, GL11.GL_SPECULAR, light.specularColorFB);

        // A w of 0 in an OpenGL light position marks a directional light, so the first three
        // components act as a direction rather than a point.
        light.lightVector[3] = 0;
        GL11.glEnable(GL11.GL_LIGHTING);
        GL11.glEnable(GL11.GL_LIGHT0);
        // OpenGL transforms the position by the model-view matrix current at this call, so the
        // light direction is fixed in whatever space that matrix defines.
        GL11.glLight(GL11.GL_LIGHT0, GL11.GL_POSITION, light.lightVectorFB);
        GL11.glMaterial(GL11.GL_FRONT, GL11.GL_AMBIENT, light.ambientColorFB);
        // With a white diffuse material, the diffuse term comes from the light's diffuse color
        // unchanged.
        GL11.glMaterial(GL11.GL_FRONT, GL11.GL_DIFFUSE, whiteMaterialFB);
        GL11.glEnable(GL11.GL_FOG); //turn on fog
        GL11.glHint(GL11.GL_FOG_HINT, GL11.GL_NICEST); //nice fog looks nicer
        // Density is used by the exponential fog modes, and the start and end distances by the
        // linear mode. GL_FOG_MODE is not set here, so the current mode takes its values from
        // these.
        GL11.glFogf(GL11.GL_FOG_DENSITY, .002f); //fog density
        GL11.glFogf(GL11.GL_FOG_START, 50.0f); //fog start distance
        GL11.glFogf(GL11.GL_FOG_END, 1000.0f); //fog end distance
        GL11.glFog(GL11.GL_FOG_COLOR, fogColorFB); //fog color
    }

    static int frameCount = 0;

    /**
     * The three lists inherit the GL state left by one another, so their order matters: opaque
     * shapes draw with blending off and fog on, then alpha test and blending are switched on and
     * fog off for the two transparent lists. setRenderState still changes blend and fog per
     * Appearance, so these global settings are only starting points.
     */
    public void render(RenderSet frame, GLU glu) {
        if (stats) {
            vertexCount = 0;
            triangleCount = 0;
            stateChanges = 0;
        }
        // The calls below and the previous frame's last shape leave GL state that no longer
        // matches lastAppearance. Clearing it makes the first shape's Appearance overwrite that
        // state.
        lastAppearance = null;

        //modulate textures with the lit color
        GL11.glTexEnvf(GL11.GL_TEXTURE_ENV, GL11.GL_TEXTURE_ENV_MODE, GL11.GL_MODULATE);
        applyLight(frame.getLight(), glu);
        GL11.glDisable(GL11.GL_BLEND);
        
        //------- Render Opaque ----------------
        renderList(frame.getDrawListOpaque(), globalTextureState, 0, glu);
        // Alpha testing stays off for the opaque list and is enabled only from here; the test
        // function itself comes from each Appearance in setRenderState.
        GL11.glEnable(GL11.GL_ALPHA_TEST);
        GL11.glEnable(GL11.GL_BLEND); // need to enable for alpha shapes
        GL11.glDisable(GL11.GL_FOG); // disable fog
        
        //------- Render OpaqueTransparent  ----------------
        renderList(frame.getDrawListOpaqueTransparent(), globalTextureState, 0, glu);
        //------- Render Transparent (Alpha) ----------------
        renderList(frame.getDrawListTransparent(), globalTextureState, 0, glu);

        if (stats) {
            // frameCount runs 1, 2, ... and prints at 101, then resets. So the totals of one frame
            // in every 101 are printed, and each total covers that single frame, not a sum.
            frameCount++;
            if (frameCount > 100) {
                frameCount = 0;
                System.out.println("total vertices in frame " + vertexCount);
                System.out.println("total triangles in frame " + triangleCount);
                System.out.println("total state changes in frame "+stateChanges);
            }
        }
    }

    /**
     *
     * @param list List
     * @param textured boolean
     * @param textureShift int
     */
    public void renderList(List list, boolean textured, int textureShift, GLU glu) {
        // Each list starts with no matrix loaded and an empty record of the last vertex arrays.
        currentMat = null;
        lastVertexArraySet.clear();
        // Pushes the current matrix as a base. render(Shape, GLU) pops back to it and pushes again
        // before applying a shape's matrix, so shape matrices never accumulate. The pop after the
        // loop restores the stack depth it had on entry.
        GL11.glPushMatrix();
        int listSize = list.size();
        for (int i = 0; i < listSize; i++) {
            render((Shape) list.get(i),glu);
        }
        GL11.glPopMatrix();
    }

    /**
     * Rendering code for a Shape. Applies the render state and the matrix of the Shape,
     * sets up its vertex, color, normal and texture coordinate arrays and draws it.
     * Static Shapes (or all Shapes when static rendering is forced) are loaded into
     * vertex buffer objects on their first render and drawn from those buffers.
     *
     * @param shape Shape
     */
    public void render(Shape shape, GLU glu) {

        //Apply the RenderState for this Shape
        setRenderState(shape);

        VertexGeometry shapeGeo = shape.geometry;
        Appearance shapeApp = shape.appearance;
        boolean useVOBs;
        
        //Apply matrix using GL
        if (currentMat != shape.matrix) {
            // Reached only when the matrix array differs by reference from the previous shape's,
            // so an equal matrix held in a different array is still reloaded. Pop then push
            // discards the previous shape's matrix and restores the base pushed by renderList
            // before this shape's matrix is multiplied on top.
            if (shape.matrix != null) {
                GL11.glPopMatrix();
                GL11.glPushMatrix();
                shape.matrixFB.put(shape.matrix);
                shape.matrixFB.rewind();
                GL11.glMultMatrix(shape.matrixFB);
            }
            else {
                // A null matrix draws the shape in the base matrix itself.
                GL11.glPopMatrix();
                GL11.glPushMatrix();
            }
            currentMat = shape.matrix;
            matrixSwitchCount++;
        }
        else {
            matrixShareCount++;
        }

        // Example: with supportedVBO true, a shape whose staticHint is false draws from
        // client-side arrays unless forceStaticRender is set. With supportedVBO false, every shape
        // does.
        useVOBs = supportedVBO && (shapeGeo.staticHint || forceStaticRender) ;
        //make sure render preferences are set
        if (!drawStatic && useVOBs) {
            // The shape is skipped without a draw, but the state from setRenderState and its
            // matrix stay applied for the next shape.
            return;
        }
        if (useVOBs && !shapeGeo.isBuffersLive()) {
            // Uploads the shape's arrays once. If RendererManagerBase reports no VBO support,
            // generateBuffers returns without marking them live, so this call repeats on every
            // render of the shape.
            generateBuffers(shape, glu);
        }

        //-----Vertex Arrays-----
        GL11.glEnableClientState(GL11.GL_VERTEX_ARRAY);
        if (useVOBs) {            
            // While a buffer is bound, the pointer's last argument is an offset into it, here 0.
            // If the vertex buffer was never bound, only a message is printed and the vertex
            // pointer stays as it was.
            if( shapeGeo.vertexBuffer.isBound() ) {
                GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, shapeGeo.vertexBuffer.getId());
                GL11.glVertexPointer(3, GL11.GL_FLOAT, 0, 0L);
            }
            else System.out.println("Setting vertex pointer failed!");
        }
        else {
            shapeGeo.vertexBuffer.buffer.rewind();
            // Three floats per vertex, so a buffer with limit 36 counts 12 vertices. An empty
            // buffer returns before any draw call and leaves the vertex array client state
            // enabled.
            if(stats) vertexCount += shapeGeo.vertexBuffer.buffer.limit()/3;
            if( shapeGeo.vertexBuffer.buffer.limit() == 0 ) return;
            GL11.glVertexPointer(3, 0, shapeGeo.vertexBuffer.getFloatBuffer());
        }
        lastVertexArraySet.vertexBuffer = shapeGeo.vertexBuffer;

        //----Vertex Colors ----
        if (shapeGeo.colorBuffer.buffer != null) {
            // Four floats per vertex color. This runs after setRenderState, so the
            // GL_COLOR_MATERIAL setting made here or in the else branch is the one in force for
            // the draw.
            GL11.glEnableClientState(GL11.GL_COLOR_ARRAY);
            GL11.glEnable(GL11.GL_COLOR_MATERIAL);
            if (useVOBs) {
                GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, shapeGeo.colorBuffer.getId());
                GL11.glColorPointer(4, GL11.GL_FLOAT, 0, 0L);
            }
            else {
                shapeGeo.colorBuffer.buffer.rewind();
                GL11.glColorPointer(4, 0, shapeGeo.colorBuffer.getFloatBuffer());
            }
        }
        else {
            GL11.glDisableClientState(GL11.GL_COLOR_ARRAY);
            GL11.glDisable(GL11.GL_COLOR_MATERIAL);
        }
        lastVertexArraySet.colorBuffer.setId(shapeGeo.colorBuffer.getId());

        //----Normals----
        if (shapeGeo.normalBuffer.buffer != null) {
            // Normals are always three floats each, so only the type and stride are given to
            // glNormalPointer.
            GL11.glEnableClientState(GL11.GL_NORMAL_ARRAY);
            if (useVOBs) {
                GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, shapeGeo.normalBuffer.getId());
                GL11.glNormalPointer(GL11.GL_FLOAT, 0, 0L);
            }
            else {
                shapeGeo.normalBuffer.buffer.rewind();
                GL11.glNormalPointer(0, shapeGeo.normalBuffer.getFloatBuffer());
            }
        }
        else {
            GL11.glDisableClientState(GL11.GL_NORMAL_ARRAY);
        }
        lastVertexArraySet.normalBuffer = shapeGeo.normalBuffer;

        //----Texture Coordinates-----
        if (shapeGeo.textureCoordArray != null && shapeApp.textureStageState != null) {
            // Enables texturing on the texture unit last selected with glActiveTexture, which is
            // not necessarily unit 0.
            GL11.glEnable(GL11.GL_TEXTURE_2D);
            // In wireframe mode no texture coordinate arrays are set up.
            if (!globalWireFrameState) {
                if (shapeGeo.textureCoordArray.length > 0) {
                    GL13.glClientActiveTexture(GL13.GL_TEXTURE0);
                    if (useVOBs) {
                        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, shapeGeo.textureCoordArray[0].getId());
                        GL11.glTexCoordPointer(2, GL11.GL_FLOAT, 0, 0L);
                    }
                    else {
                        // Only the client-side path checks for a missing first texture coordinate
                        // buffer; it throws an exception naming the shape.
                        if (shapeGeo.textureCoordArray[0].buffer == null) {
                            throw new RuntimeException(
                                "shapeVAS.textureCoordArray[0].buffer == null; Shape name: "+shape.getName());
                        }
                        shapeGeo.textureCoordArray[0].buffer.rewind();
                        GL11.glTexCoordPointer(2, 0, shapeGeo.textureCoordArray[0].getFloatBuffer());
                    }
                    GL11.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
                }
                if (shapeGeo.textureCoordArray.length > 1) {
                    GL13.glClientActiveTexture(GL13.GL_TEXTURE1);
                    if (useVOBs) {
                        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, shapeGeo.textureCoordArray[1].getId());
                        GL11.glTexCoordPointer(2, GL11.GL_FLOAT, 0, 0L);
                    }
                    else {
                        shapeGeo.textureCoordArray[1].buffer.rewind();
                        GL11.glTexCoordPointer(2, 0, shapeGeo.textureCoordArray[1].getFloatBuffer());
                    }
                    GL11.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
                }
                else { //only one tex coord array needed
                    // glClientActiveTexture selects the unit for client array state only. The
                    // array disable therefore applies to unit 1, while the GL_TEXTURE_2D disable
                    // applies to the unit last chosen with glActiveTexture.
                    GL13.glClientActiveTexture(GL13.GL_TEXTURE1);
                    GL11.glDisableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
                    GL11.glDisable(GL11.GL_TEXTURE_2D);
                }
            }
        }
        else {
            // Acts on the texture units currently selected by glClientActiveTexture and
            // glActiveTexture.
            GL11.glDisableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
            GL11.glDisable(GL11.GL_TEXTURE_2D);
        }

        //---------Draw Elements-----------------
        //-----line segments-------
        if (shapeGeo.glType == GL11.GL_LINES) {
            // Only line primitives set a width; other primitive types leave the GL line width
            // unchanged.
            GL11.glLineWidth(shapeApp.lineWidth);
        }

        //-------- draw elements with indicesBuffer index elements
        if (useVOBs) {
            // The element buffer's capacity gives the index count, read as unsigned 16-bit values
            // from offset 0. Both bindings are cleared afterwards, so later pointer calls for
            // client-side shapes read from Java buffers rather than being taken as offsets into a
            // bound buffer.
            GL15.glBindBuffer(GL15.GL_ELEMENT_ARRAY_BUFFER, shapeGeo.indicesBuffer.getId());
            lastVertexArraySet.indicesBuffer = shapeGeo.indicesBuffer;
            GL11.glDrawElements(shapeGeo.glType, shapeGeo.indicesBuffer.buffer.capacity(), GL11.GL_UNSIGNED_SHORT, 0L);
            GL15.glBindBuffer(GL15.GL_ELEMENT_ARRAY_BUFFER, 0);
            GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
        }
        else if (shapeGeo.glType == GL11.GL_TRIANGLE_STRIP) {
            if(stats) triangleCount += shapeGeo.vertexBuffer.buffer.limit();
            // The vertex count is the float count divided by three: a limit of 30 floats draws a
            // 10-vertex strip, which forms 8 triangles. No index buffer is used.
            GL11.glDrawArrays(GL11.GL_TRIANGLE_STRIP, 0, shapeGeo.vertexBuffer.buffer.limit() / 3);
        }
        else {
            // Rewound so the draw reads every index from the start. The indices must be a
            // ShortBuffer, and their remaining count sets how many elements are drawn.
            shapeGeo.indicesBuffer.buffer.rewind();
            if(stats) triangleCount += shapeGeo.indicesBuffer.buffer.limit()/3;
            GL11.glDrawElements(shapeGeo.glType, (ShortBuffer)shapeGeo.indicesBuffer.buffer);
        }
    }

    /**
     * Compare state between last renderer Shape and current Shape. Only
     * change the OpenGL state if change detected.
     *
     * @param shape Shape
     */
    public void setRenderState(Shape shape) {
        Appearance appearance = shape.appearance;
        VertexGeometry geometry = shape.geometry;

        //Material define how material look with light (ambient,diffuse,specular, and emissive)
        //alpha to control opaqueness, and specular power control how sharp highlight is
        //Colors may be overriden by per vertices using color array or static per shape using color
        //Alpha Settings
        if (lastAppearance != appearance) {
            if (globalWireFrameState) { }
            // Everything in this block runs only when the Appearance object differs by reference
            // from the previous shape's, so shapes sharing one Appearance pay for the state once.
            // Fields of a shared Appearance that change between consecutive shapes are not
            // reapplied.
            if (appearance.fogEnable) GL11.glEnable(GL11.GL_FOG);
            else GL11.glDisable(GL11.GL_FOG);
            if (appearance.hasAlpha) {
                GL11.glEnable(GL11.GL_BLEND);
                // With depth writes on, the appearance's alpha test function and value decide
                // which fragments survive to write depth. With writes off, the test always passes
                // and blending alone decides what shows.
                if (appearance.depthBufferWriteEnable) {
                    GL11.glEnable(GL11.GL_DEPTH_TEST);
                    GL11.glAlphaFunc(appearance.alphaTestFunction, appearance.alphaTestValue);
                    //Blending is set from the appearance
                    GL11.glBlendFunc(appearance.alphaSrc, appearance.alphaDest);
                    //Depth buffer writes enabled
                    GL11.glDepthMask(true);
                }
                else {
                    GL11.glEnable(GL11.GL_DEPTH_TEST);
                    //Alpha test always passes
                    GL11.glAlphaFunc(GL11.GL_ALWAYS, appearance.alphaTestValue);
                    //Blending is set from the appearance
                    GL11.glBlendFunc(appearance.alphaSrc, appearance.alphaDest);
                    //Depth buffer writes disabled
                    GL11.glDepthMask(false);
                }
            }
            else {
                // Depth writes are restored here because an earlier transparent Appearance may
                // have turned them off.
                GL11.glDisable(GL11.GL_BLEND);
                GL11.glDepthMask(true);
            }
            if(once) {
                // Counts Appearance switches, not individual GL calls.
                stateChanges++;
            }

            //Lighting mode
            if (globalWireFrameState) {
                GL11.glDisable(GL11.GL_LIGHTING);
            }
            else if (appearance.material != null && appearance.material.lightingEnable) {
                GL11.glEnable(GL11.GL_LIGHTING); }
            else {
                GL11.glDisable(GL11.GL_LIGHTING); }

            GL11.glShadeModel(appearance.shadeModel);

            //Cull face mode
            if (appearance.CULL) {
                GL11.glEnable(GL11.GL_CULL_FACE);
                GL11.glCullFace(appearance.cullFace);
            }
            else { GL11.glDisable(GL11.GL_CULL_FACE); }

            //textures
            if (globalTextureState && appearance.textureEnable && appearance.textureStageState != null && geometry.textureCoordArray != null) {
                // Unit 0 gets the first stage's texture, bound by its target and the id of its
                // data buffer. A stage with a null texture keeps whatever texture unit 0 already
                // had bound.
                GL13.glActiveTexture(GL13.GL_TEXTURE0);
                GL11.glEnable(GL11.GL_TEXTURE_2D);
                if (appearance.textureStageState.length > 0) {
                    if (appearance.textureStageState[0].texture != null) {
                        GL13.glActiveTexture(GL13.GL_TEXTURE0);
                        GL13.glClientActiveTexture(GL13.GL_TEXTURE0);
                        Texture texture = appearance.textureStageState[0].texture;
                        GL11.glBindTexture(texture.getTarget(), texture.dataBuffer.getId());
                    }
                }
                else {
                    // An empty stage array disables texturing on unit 0.
                    GL13.glActiveTexture(GL13.GL_TEXTURE0);
                    GL13.glClientActiveTexture(GL13.GL_TEXTURE0);
                    GL11.glDisable(GL11.GL_TEXTURE_2D);
                }
                if (appearance.textureStageState.length > 1) { //check against super-set (i.e. multi-texturing and blending)
                    // A second stage is bound on unit 1 for multi-texturing. With fewer than two
                    // stages, unit 1 is disabled so a texture from an earlier shape doesn't
                    // combine with this one.
                    if (appearance.textureStageState[1].texture != null) {
                        GL13.glActiveTexture(GL13.GL_TEXTURE1);
                        GL13.glClientActiveTexture(GL13.GL_TEXTURE1);
                        Texture texture = appearance.textureStageState[1].texture;
                        GL11.glBindTexture(texture.target, texture.dataBuffer.getId());
                    }
                }
                else {
                    //disable without multi-texture
                    GL13.glActiveTexture(GL13.GL_TEXTURE1);
                    GL13.glClientActiveTexture(GL13.GL_TEXTURE1);
                    GL11.glDisable(GL11.GL_TEXTURE_2D);
                }
            }
            else {//disable textures
                // Without textures, units 0 to 2 are disabled, which leaves unit 2 as the active
                // texture unit.
                GL13.glActiveTexture(GL13.GL_TEXTURE0);
                GL11.glDisable(GL11.GL_TEXTURE_2D);
                GL13.glActiveTexture(GL13.GL_TEXTURE1);
                GL11.glDisable(GL11.GL_TEXTURE_2D);
                GL13.glActiveTexture(GL13.GL_TEXTURE2);
                GL11.glDisable(GL11.GL_TEXTURE_2D);
            }
            lastTextureStageState = appearance.textureStageState;
            lastTextureEnable = appearance.textureEnable;

            // Wireframe turns off units 0 and 1 even when the branch above enabled them.
            if (globalWireFrameState) {
                GL13.glActiveTexture(GL13.GL_TEXTURE0);
                GL11.glDisable(GL11.GL_TEXTURE_2D);
                GL13.glActiveTexture(GL13.GL_TEXTURE1);
                GL11.glDisable(GL11.GL_TEXTURE_2D);
            }

            //light and color flags for material
            if (appearance.material != null) {
                // The diffuse color is copied into its buffer and used for both ambient and
                // diffuse. The same color also becomes the current color, which is what
                // GL_COLOR_MATERIAL uses when no color array is set.
                if (appearance.material.lightingEnable) {
                    appearance.material.diffuseColorB.put(appearance.material.diffuseColor);
                    appearance.material.diffuseColorB.rewind();
                    GL11.glMaterial(GL11.GL_FRONT, GL11.GL_AMBIENT_AND_DIFFUSE, appearance.material.diffuseColorB);
                    GL11.glColor4f(appearance.material.diffuseColor[0], appearance.material.diffuseColor[1], appearance.material.diffuseColor[2], appearance.material.diffuseColor[3]);
                    // This tests the normalBuffer object, while render(Shape, GLU) tests the
                    // buffer inside it.
                    if (geometry.normalBuffer != null) { GL11.glEnable(GL11.GL_LIGHTING); }
                    else { GL11.glDisable(GL11.GL_LIGHTING); }
                }
                else { GL11.glColor4f(appearance.material.diffuseColor[0], appearance.material.diffuseColor[1], appearance.material.diffuseColor[2], appearance.material.diffuseColor[3]); }
                if (geometry.colorBuffer != null && !appearance.ignoreVertexColors) { GL11.glEnable(GL11.GL_COLOR_MATERIAL); }
                else { GL11.glDisable(GL11.GL_COLOR_MATERIAL); }
            }
            else {
                // Without a material, the shape is unlit and drawn in the flat appearance color.
                GL11.glDisable(GL11.GL_LIGHTING);
                GL11.glColor4f(appearance.color[0], appearance.color[1], appearance.color[2], appearance.color[3]);
            }
            if (globalWireFrameState) {
                GL11.glDisable(GL11.GL_LIGHTING); //no lighting in wireframe
                GL11.glColor4f(1, 1, 1, 1); //draw wireframe in white
                GL11.glDisable(GL11.GL_COLOR_MATERIAL); //materials not used in wireframe
            }
        }
        // These run for every shape, including shapes whose state changes were skipped above.
        lastVertexArraySet.colorBuffer = geometry.colorBuffer;
        lastAppearance = appearance;
    }

    /**
     *
     * @param shape Shape
     */
    public static void deleteBuffers(Shape shape) {
        // Only shapes with staticHint set have their buffers deleted. An id below 0 means that
        // array was never uploaded, so it is skipped.
        if (shape == null) { return; }
        VertexGeometry shapeGeo = shape.geometry;
        if (shapeGeo.staticHint) {
            if (shapeGeo.vertexBuffer.getId() >= 0) { //if it has been loaded into buffer
                System.out.println("unbinding " + shape + " ID " + shapeGeo.vertexBuffer.getId());
                GL15.glDeleteBuffers(shapeGeo.vertexBuffer.idPointerB);
            }

            if (shapeGeo.normalBuffer.getId() >= 0) { GL15.glDeleteBuffers(shapeGeo.normalBuffer.idPointerB); }
            if (shapeGeo.colorBuffer.getId() >= 0) { GL15.glDeleteBuffers(shapeGeo.colorBuffer.idPointerB); }
            if (shapeGeo.indicesBuffer.getId() >= 0) { GL15.glDeleteBuffers(shapeGeo.indicesBuffer.idPointerB); }
            if (shapeGeo.textureCoordArray != null) {
                if (shapeGeo.textureCoordArray[0].getId() >= 0) { GL15.glDeleteBuffers(shapeGeo.textureCoordArray[0].idPointerB); }
                if (shapeGeo.textureCoordArray.length > 1) { //if there is a second texture coord array
                    if (shapeGeo.textureCoordArray[1].getId() >= 0) { GL15.glDeleteBuffers(shapeGeo.textureCoordArray[1].idPointerB); }
                }
            }
        }
    }

    /**
     *
     * @param shape Shape
     */
    public static void generateBuffers(Shape shape, GLU glu) {
        VertexGeometry shapeGeo = shape.geometry;
        if (shape.appearance.textureStageState != null) {
            for (int i = 0; i < shape.appearance.textureStageState.length; i++) {
                if (shape.appearance.textureStageState[i].texture != null) {
                }
            }
        }
        // Without VBO support, the message is printed and the buffers are not marked live, so
        // render(Shape, GLU) calls this again on the shape's next render.
        if (!RendererManagerBase.isSupportedVBO()) {
            System.out.println("Using Display List for object " + shapeGeo);
            return;
        }
        else {
            // Indices are uploaded only while their id is still -1; render(Shape, GLU) rebinds the
            // element buffer by id before each draw.
            if (shapeGeo.indicesBuffer.getId() == -1) { //if it has not been loaded into buffer
                GL15.glGenBuffers(shapeGeo.indicesBuffer.idPointerB); // get a new id for the buffer
                GL15.glBindBuffer(GL15.GL_ELEMENT_ARRAY_BUFFER, shapeGeo.indicesBuffer.getId()); // now bind buffer
                shapeGeo.indicesBuffer.buffer.rewind(); //rewind
                GL15.glBufferData(GL15.GL_ELEMENT_ARRAY_BUFFER, (ShortBuffer)shapeGeo.indicesBuffer.buffer, GL15.GL_STATIC_DRAW); //loads into buffer
            }
            // Vertex, color and normal arrays go through generateArrayBuffer, which skips any
            // buffer already bound. Color or normal arrays without data are skipped here.
            generateArrayBuffer(shapeGeo.vertexBuffer);
            if (shapeGeo.colorBuffer.buffer != null) {
                generateArrayBuffer(shapeGeo.colorBuffer);
            }
            if (shapeGeo.normalBuffer != null && shapeGeo.normalBuffer.buffer != null) {
                generateArrayBuffer(shapeGeo.normalBuffer);
            }

            if (shapeGeo.textureCoordArray != null) {
                for (int i = 0; i < shapeGeo.textureCoordArray.length; i++) {
                    if(shapeGeo.textureCoordArray[i] != null) {
                        int[] bufferID = new int[1];
                        // Texture coordinate arrays have no already-uploaded check, so each call
                        // generates and uploads a new buffer for each non-null entry.
                        GL15.glGenBuffers(shapeGeo.textureCoordArray[i].idPointerB);
                        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, shapeGeo.textureCoordArray[i].getId());
                        shapeGeo.textureCoordArray[i].buffer.rewind();
                        GL15.glBufferData(GL15.GL_ARRAY_BUFFER, shapeGeo.textureCoordArray[i].getFloatBuffer(), GL15.GL_STATIC_DRAW);
                    }
                }
            }

            // Marking the buffers live stops render(Shape, GLU) from calling this again for the
            // shape.
            shapeGeo.setBuffersLive(true);
        }
    }
    
    /**
     * Generates and loads into the video memory and an array buffer.
     * @param buff
     */
    public static void generateArrayBuffer(DataBuffer buff) {
        // Returns early for a buffer that is already bound, so repeated calls upload each array
        // only once.
        if( buff.isBound() ) return;
        
        GL15.glGenBuffers(buff.idPointerB);
        buff.setId(buff.getId());
        // Leaves GL_ARRAY_BUFFER bound to this buffer; render(Shape, GLU) binds each attribute's
        // buffer itself before setting its pointer.
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, buff.getId());
        buff.buffer.rewind();
        GL15.glBufferData(GL15.GL_ARRAY_BUFFER, buff.getFloatBuffer(), GL15.GL_STATIC_DRAW);        
        
    }
}
