package com.fentaria.jist3d.render.impl;

import com.fentaria.jist3d.render.RenderSet;
import com.fentaria.jist3d.render.RendererManagerBase;
import com.fentaria.utils.BufferUtils;

import java.nio.FloatBuffer;

import javax.media.opengl.glu.GLU;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

/**
 * LWJGL impl of {@link com.fentaria.jist3d.render.RendererManagerBase}
 * This class could use getWorldSpaceFromScreenSpace implemented as done with JOGL if needed
 *
 */
public class RenderManagerLWJGL extends RendererManagerBase {

	private int drawMode=0;
	private static final GLU glu = new GLU();
    /**
     * After put, the buffer position is 4, which equals its limit.
     */
    private final FloatBuffer zero = BufferUtils.createFloatBuffer(4).put(new float[]{0,0,0,1});
    
    public RenderManagerLWJGL() {
    }
    
    
    @Override
	public void init( Object glHandle ) {
    	
        // glLight reads from the buffer's position, so without this rewind the four ambient values
        // would not be seen.
        zero.rewind();
        GL11.glClearColor(clearColor[0],clearColor[1],clearColor[2],clearColor[3]);
        // TODO: Make Enums and common impl for base class
        // Vertex Buffer Objects / Vertex Arrays check
        final String glextensions = GL11.glGetString(GL11.GL_EXTENSIONS);
        if ( glextensions.contains("vertex_buffer_object") ) { // true if vbo is supported
            supportedVBO = true;
        } else {
            supportedVBO = false;
        }
        if (supportedVBO)  {
        	System.out.println("Vertex Buffer Objects Supported");
        } else {
        	System.out.println("Vertex Buffer Objects NOT Supported");
        }
		// Unlike the JOGL init, this one does not enable depth testing. display enables it on
		// every frame instead.
		GL11.glEnable(GL11.GL_LIGHTING);
		GL11.glEnable(GL11.GL_LIGHT0);                // Enable Light 0
		GL11.glLight ( GL11.GL_LIGHT0, GL11.GL_AMBIENT, zero );
		GL11.glMaterialf(GL11.GL_FRONT, GL11.GL_SHININESS, 30);
        
        GL11.glEnable(GL12.GL_RESCALE_NORMAL);        
        GL11.glDisable(GL11.GL_DITHER);
        GL11.glClearDepth(1.0);
        // Apply correct perspective
        GL11.glHint(GL11.GL_PERSPECTIVE_CORRECTION_HINT,GL11.GL_NICEST);

    }
    
    @Override
    public void reshape( Object glHandel, int x,int y,int width,int height ) {
        // Stored before the clamp, so winHeight can be 0, which makes the height-over-width aspect
        // ratio 0.
        winWidth = width;
        winHeight = height;
        if (height == 0)
        	height = 1;  // Prevent a divide by zero
        GL11.glViewport(0,0,width,height);   // Reset current viewport
        GL11.glMatrixMode(GL11.GL_PROJECTION);  // Select projection matrix
        GL11.glLoadIdentity();
        GL11. glMatrixMode(GL11.GL_MODELVIEW);  // Select modelview matrix
        GL11.glLoadIdentity();
        System.err.println("GL_VENDOR: " + GL11.glGetString(GL11.GL_VENDOR));
        System.err.println("GL_RENDERER: " + GL11.glGetString(GL11.GL_RENDERER));
        System.err.println("GL_VERSION: " + GL11.glGetString(GL11.GL_VERSION));
        System.err.println();
        // Global aspect ratio / leave for reapplication on reshape ( for optimized/secondary views, etc )
        winAspectRatio = (float)winHeight/(float)winWidth;
        // Loop through all RenderSets and update their camera aspect ratio
        for (int i=0;i<renderSets.size();i++){
        	renderSets.get(i).getCamera().setAspectRatio(winAspectRatio); 
        }

        
    }
    @Override
	public void display( Object glHandel ) {
    	
        update( glHandel );
        GL11.glEnable(GL11.GL_DEPTH_TEST);
        GL11.glDepthFunc(GL11.GL_LEQUAL);
        // glClear only clears depth while depth writes are enabled, so the mask is forced on
        // before clearing.
        GL11.glDepthMask(true);
        
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT|GL11.GL_DEPTH_BUFFER_BIT);
        GL11.glLoadIdentity();                 // Reset View
        GL11.glFrontFace(GL11.GL_CCW);
        // Enable Polygon Offset
        GL11.glEnable(GL11.GL_POLYGON_OFFSET_FILL);
        // Pushes filled polygons slightly back, so a later line pass drawn without offset wins the
        // depth test.
        GL11.glPolygonOffset(1.1f, 0.001f);
    	RenderSet rSet = renderSets.get(0); // magic ! For now ignore all but the first render set
    	RenderSetRendererLWJGL renderer = (RenderSetRendererLWJGL)rSet.getRenderer(); 
    	renderer.setGlobalTextureState(globalTextureState);
	    	switch (drawMode){
	    		case 0 :
	    			setRenderGlobals( renderer );
	    	    	// This renderer takes a GLU instance here instead of a GL context.
	    	    	renderer.applyProjectionThenModelView( rSet, glu);
	    	    	renderer.render( rSet, glu);	    			
	    			break;
	    		case 1 : 
	    			// Pass one draws with wireframe off and pass two with it on. The flag stays
	    			// true afterwards.
	    			globalWireFrameState = false;
	    			setRenderGlobals( renderer );
	    	    	renderer.applyProjectionThenModelView( rSet, glu);
	            	GL11.glEnable(GL11.GL_POLYGON_OFFSET_FILL); 	// Still need poly added for wireframe, shady
	            	GL11.glPolygonOffset(1.1f, 0.001f);
	            	renderer.render( rSet, glu);
	            	
            		// Now draw filled or textured wire transparency info ...
            		globalWireFrameState = true;
            		setRenderGlobals( renderer );
	            	renderer.applyProjectionThenModelView( rSet, glu);
            		GL11.glDisable(GL11.GL_POLYGON_OFFSET_FILL);
            		renderer.render( rSet, glu);
	    			break;
	    		default : // Default essentially assumes some sort of render or
	    			// Just render with global state as it stands
	    	    	renderer.applyProjectionThenModelView( rSet, glu);
	    	    	// There is no setRenderGlobals call in this branch, so the renderer keeps the
	    	    	// globals applied last.
	    	    	renderer.render( rSet, glu);
	    		break;
	    	}

        // sync runs after all of this frame's draw calls.
        sync();
	} // End of method  
    
}
