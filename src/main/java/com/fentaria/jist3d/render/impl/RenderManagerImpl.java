package com.fentaria.jist3d.render.impl;

import com.fentaria.jist3d.render.RenderSet;
import com.fentaria.jist3d.render.RendererManagerBase;
import com.fentaria.vecmath.Vector3f;

import javax.media.opengl.GL;
import javax.media.opengl.GLCanvas;
import javax.media.opengl.glu.GLU;

/**
 * JOGL version of the RenderManagerBase
 *
 */
public final class RenderManagerImpl extends RendererManagerBase {


	/**
	 * Only 0 and 1 have their own path in display. Any other value takes the default branch.
	 */
	private int drawMode=0;
	private static final GLU glu = new GLU();
    /**
     * Ambient colour for light 0: black, with alpha 1.
     */
    private final float[] zero = new float[]{0,0,0,1};

    public RenderManagerImpl() {
    }
    
    @Override
    public void init( Object glHandel ) {
    	// init expects a GLCanvas, while reshape and display expect a GL, so callers must pass
    	// different handle types.
    	GLCanvas glCanvas = (GLCanvas)glHandel;
        GL gl = glCanvas.getGL(); // get the OpenGL graphics context
        System.err.println("INIT GL IS: " + gl.getClass().getName());
        
        gl.glDisable(GL.GL_DITHER);
        
        // Set clear color
        gl.glClearColor(clearColor[0],clearColor[1],clearColor[2],clearColor[3]);
        
        gl.glClearDepth(1.0);
        // Apply correct perspective
        gl.glHint(GL.GL_PERSPECTIVE_CORRECTION_HINT,GL.GL_NICEST);
        
        // Vertex Buffer Objects / Vertex Arrays check
        final String glextensions = gl.glGetString(GL.GL_EXTENSIONS);
        // Plain substring match, so any extension name containing vertex_buffer_object sets the
        // flag.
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
        
		gl.glEnable(GL.GL_LIGHTING);
		gl.glEnable(GL.GL_LIGHT0);                // Enable Light 0
		gl.glLightfv(GL.GL_LIGHT0,GL.GL_AMBIENT, zero,0);       
		gl.glMaterialf(GL.GL_FRONT, GL.GL_SHININESS, 30);
        
        gl.glEnable(GL.GL_RESCALE_NORMAL);  // Rescale normals
        gl.glEnable(GL.GL_DEPTH_TEST);
        gl.glDepthFunc(GL.GL_LEQUAL);
        gl.glDisable(GL.GL_CULL_FACE);
    }
    
    @Override
    public void reshape( Object glHandel, int x,int y,int width,int height ) {
    	GL gl = (GL)glHandel;
        
        // The sizes are stored before the zero-height clamp, so winHeight can be 0 and the aspect
        // ratio then becomes 0. The ratio is height over width: 800x600 gives 0.75.
        winWidth = width;
        winHeight = height;
        if (height == 0) height = 1;  // Prevent a divide by zero
        gl.glViewport(0,0,width,height);   // Reset current viewport
        gl.glMatrixMode(GL.GL_PROJECTION);  // Select projection matrix
        // Both matrices are reset to identity. The renderer applies the projection and modelview
        // again on every frame.
        gl.glLoadIdentity();
        gl.glMatrixMode(GL.GL_MODELVIEW);  // Select modelview matrix
        gl.glLoadIdentity();
        System.err.println("GL_VENDOR: " + gl.glGetString(GL.GL_VENDOR));
        System.err.println("GL_RENDERER: " + gl.glGetString(GL.GL_RENDERER));
        System.err.println("GL_VERSION: " + gl.glGetString(GL.GL_VERSION));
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
    	GL gl = (GL)glHandel;
		
        // update runs before any of this frame's GL state is set.
        update( glHandel ); 
        gl.glEnable(GL.GL_DEPTH_TEST);
        gl.glDepthFunc(GL.GL_LEQUAL);
        // glClear only clears depth while depth writes are enabled, so the mask is forced on
        // before clearing, in case an earlier pass turned it off.
        gl.glDepthMask(true);
        
        gl.glClear(GL.GL_COLOR_BUFFER_BIT|GL.GL_DEPTH_BUFFER_BIT);
        gl.glLoadIdentity();                 // Reset View
        // Faces are typically used counter-clockwise when modeling or creating 3D primitives
        gl.glFrontFace(GL.GL_CCW);
        // Enable Polygon Offset
        gl.glEnable(GL.GL_POLYGON_OFFSET_FILL);
        // A positive offset pushes filled polygons slightly back. Lines drawn later, with offset
        // disabled, then pass the LEQUAL depth test over them.
        gl.glPolygonOffset(1.1f, 0.001f);
        
    	// Only the first RenderSet is drawn. With none registered, this call throws.
    	RenderSet rSet = renderSets.get(0);
    	RenderSetRendererImpl renderer = (RenderSetRendererImpl)rSet.getRenderer(); 
    	renderer.setGlobalTextureState(globalTextureState);
	    	switch (drawMode){
	    		case 0 :
	    			setRenderGlobals( renderer );
	    	    	renderer.applyProjectionThenModelView( rSet, gl);
	    	    	renderer.render( rSet, gl);	    			
	    			break;
	    		case 1 : 
	    			// Pass one draws with wireframe off and pass two with it on.
	    			// globalWireFrameState stays true afterwards.
	    			globalWireFrameState = false;
	    			setRenderGlobals( renderer );
	    	    	renderer.applyProjectionThenModelView( rSet, gl);
	            	gl.glEnable(GL.GL_POLYGON_OFFSET_FILL); 	// Still need poly added for wireframe, shady
	                gl.glPolygonOffset(1.1f, 0.001f);
	            	renderer.render( rSet, gl);
	            	
	            	
            		// Now draw filled or textured wire transparency info ...
            		globalWireFrameState = true;
            		setRenderGlobals( renderer );
	            	renderer.applyProjectionThenModelView( rSet, gl);
            		gl.glDisable(GL.GL_POLYGON_OFFSET_FILL);
            		renderer.render( rSet, gl);
	    			break;
	    		default : // Default essentially assumes some sort of render or
	    			// Useful for single render pass and possibly pick code used by navigator and modelmaker
	    			// Just render with global state as it stands
	    	    	renderer.applyProjectionThenModelView( rSet, gl);
	    	    	// There is no setRenderGlobals call in this branch, so the renderer keeps
	    	    	// whatever globals were applied last.
	    	    	renderer.render( rSet, gl);
	    		break;
	    	}
		
        sync();
	} // End of method    

	/** 
	 * Returns the position of the mouse cursor in world space as two points on the 
	 * near and far planes.
	 *	@param screenX 		Mouse screen x-position pixels
	 *	@param screenY 		Mouse screen y-position pixels
	 *	@param nearPoint 	Vector that will be set to the mouse position on the near plane
	 *	@param farPoint 	Vector that will be set to the mouse position on the far plane
	 *	@param gl 		GL context
	 */
	public static void getWorldSpaceFromScreenSpace(
			int screenX,int screenY,
			Vector3f nearPoint, Vector3f farPoint,
			GL gl) { 
		// Reads the current viewport and matrices, so the view's projection and modelview must
		// already be loaded when this is called.
		int viewport[] = new int[4];
		double mvmatrix[] = new double[16];
		double projmatrix[] = new double[16];
		int realy = 0;// GL y coord pos
		double wcoord[] = new double[4];
		gl.glGetIntegerv(GL.GL_VIEWPORT, viewport, 0);
		gl.glGetDoublev(GL.GL_MODELVIEW_MATRIX, mvmatrix, 0);
		gl.glGetDoublev(GL.GL_PROJECTION_MATRIX, projmatrix, 0);
		/* note viewport[3] is height of window in pixels */
		realy = viewport[3] - screenY - 1;
		// Window y grows downward and GL y upward: with a viewport height of 600, screenY 0
		// becomes 599. Window depth 0 is the near plane and 1 is the far plane.
		glu.gluUnProject((double) screenX, (double) realy, 0.0, //
				mvmatrix, 0, projmatrix, 0, viewport, 0, wcoord, 0);
		// wcoord[3] is written but not read. Results are narrowed to float.
		nearPoint.set((float)wcoord[0],(float)wcoord[1],(float)wcoord[2]);
		glu.gluUnProject((double) screenX, (double) realy, 1.0, //
				mvmatrix, 0, projmatrix, 0, viewport, 0, wcoord, 0);
		farPoint.set((float)wcoord[0],(float)wcoord[1],(float)wcoord[2]);
	}
	


}
