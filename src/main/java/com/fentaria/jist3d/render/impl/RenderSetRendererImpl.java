/*
 * Draws a RenderSet with fixed-function OpenGL. applyProjectionThenModelView loads the camera's
 * projection and view matrices; render(RenderSet, GL) then sets up one light and fog and draws the
 * opaque list, followed by the two transparent lists with blending and alpha test on. For each
 * shape, setRenderState applies fog, depth, blend, lighting, culling, texture and colour state,
 * but only when its Appearance object differs from the previous shape's. render(Shape, GL) then
 * reloads the model matrix only when the matrix array changes, sets the vertex, colour, normal and
 * texture-coordinate arrays, and issues the draw. Static shapes, or every shape when forced, draw
 * from buffer objects that generateBuffers uploads on first use; the rest draw from client-side
 * Java buffers.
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

import java.util.List;

import javax.media.opengl.GL;

/**
 * globalTextureState and globalWireFrameState are not declared here, so they come from
 * RenderSetRendererBase; wireframe forces untextured, unlit white drawing.
 */
public final class RenderSetRendererImpl extends RenderSetRendererBase{
	
	public static final boolean emuDebug = false;
	
	/**
	 * Records the data buffers last handed to the vertex, colour, normal and index pointers;
	 * renderList clears it at the start of each list.
	 */
	VertexGeometry lastVertexArraySet = new VertexGeometry();
	/**
	 * Appearance applied by the last setRenderState call, compared by reference, so shapes sharing
	 * one Appearance object skip all state calls.
	 */
	Appearance lastAppearance = new Appearance();
	TextureStageState[] lastTextureStageState = null;

	
	int textureShareCount = 0;
	
	boolean lastTextureEnable = true;
	
	/**
	 * Model matrix array currently multiplied onto the modelview stack, compared by reference;
	 * null means only the view matrix is loaded.
	 */
	float[] currentMat = null;
	
	public int stateSwitchCount = 0;
	public int stateShareCount = 0;
	
	/**
	 * Incremented by render(Shape) on each matrix reload or reuse; nothing here resets them, so
	 * they accumulate across frames.
	 */
	public int matrixSwitchCount = 0;
	public int matrixShareCount = 0;
	
	

	boolean drawDynamic = true;
	/**
	 * When false, shapes that would take the buffer-object path get their state and matrix set,
	 * but nothing is drawn for them.
	 */
	boolean drawStatic = true;
	
	/**
	 * When true, every shape uses buffer objects (if supportedVBO allows), whatever its geometry's
	 * staticHint says.
	 */
	boolean forceStaticRender = false;
	
	
	public void setStatic(boolean b){
		forceStaticRender = b;
	}
	
	public boolean getStatic(){
		return forceStaticRender;
	}
	
	/**
	 * When false, all shapes draw from client-side buffers, even with forceStaticRender set.
	 */
	public static boolean supportedVBO = true;
	
	static final int debugLevel = 0;
	
	final float[] whiteMaterial = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
	
	public static boolean once = true;
	
	/**
	 * Per-frame statistics: reset at the start of render(RenderSet) and updated only while stats
	 * is on.
	 */
	static int vertexCount = 0;
	static int triangleCount = 0;
	
	
	/**
	 * called before passing the render set onto the render call
	 * this sets up the view of the world softly using a camera (usually in eye space)
	 */
	public void applyProjectionThenModelView(RenderSet frame, GL gl)	{
		// The perspective matrix is rebuilt only when the camera is both dirty and set to
		// auto-update; a dirty camera without auto-update keeps its old eyeFrustumMatrix and stays
		// dirty.
		Camera camera = frame.getCamera();
		if(camera.dirty && camera.autoUpdatePerspectiveMatrix){
			camera.rebuildPerspectiveMatrix();
			camera.dirty = false;
		}
		
		int matrixMode = GL.GL_PROJECTION;
		gl.glMatrixMode(matrixMode);
		gl.glLoadMatrixf(camera.eyeFrustumMatrix, 0);
    	
    	// Ending in MODELVIEW mode with the view matrix loaded matters: renderList pushes this
    	// matrix, and each shape's matrix is multiplied onto a copy of it.
    	gl.glMatrixMode(GL.GL_MODELVIEW);
    	gl.glLoadMatrixf(camera.eyeViewMatrix, 0);
	}
	

	/**
	 * Light blue-white RGBA colour passed to glFogfv in applyLight.
	 */
	float[] fogColor = new float[]{0.8f, 0.9f, 1.0f, 1.0f};
	/**
	 * A zero for LOCAL_VIEWER makes OpenGL compute specular highlights as if the viewer were
	 * infinitely far along -z.
	 */
	float[] local_view = new float[]{0.0f};

	/**
	 * sets up the light for the referenced light object
	 * setup lighting using this method
	 * @param light
	 */
	void applyLight(Light light, GL gl){

		// set The Ambient Lighting For The Scene
		gl.glLightModelfv(GL.GL_LIGHT_MODEL_AMBIENT, light.ambientColor, 0);
		gl.glLightModelfv(GL.GL_LIGHT_MODEL_LOCAL_VIEWER, local_view, 0);


		// setup light 0
		gl.glLightfv(GL.GL_LIGHT0, GL.GL_AMBIENT, light.ambientColor, 0);	// ambient light affects light0
		gl.glLightfv(GL.GL_LIGHT0, GL.GL_DIFFUSE, light.diffuseColor, 0);	// diffuse light affects light0	
		gl.glLightfv(GL.GL_LIGHT0, GL.GL_SPECULAR, light.specularColor, 0);	// specular light affects light0	
		// A w of zero makes GL_LIGHT0 a directional light along lightVector. This writes into the
		// light's own array, so the light is made directional every frame. GL_POSITION below is
		// transformed by the modelview matrix current at that call.
		light.lightVector[3] = 0.0f;


		// enable those settings...
		gl.glEnable(GL.GL_LIGHTING);							
		gl.glEnable(GL.GL_LIGHT0);	

		// set the position attribs and enable the light
		gl.glLightfv(GL.GL_LIGHT0, GL.GL_POSITION, light.lightVector, 0);
		
		// fog stuff
		gl.glEnable(GL.GL_FOG);
		// Fog is on for the opaque pass. setRenderState then switches it per appearance, and
		// render turns it off before the transparent lists. Under the default exponential fog mode
		// only the density applies; start and end affect linear fog only.
		gl.glHint(GL.GL_FOG_HINT, GL.GL_NICEST);
		gl.glFogf(GL.GL_FOG_DENSITY, 0.002f);
		gl.glFogf(GL.GL_FOG_START, 50.0f);
		gl.glFogf(GL.GL_FOG_END, 1000.0f);
		gl.glFogfv(GL.GL_FOG_COLOR, fogColor, 0);
		
	}
	
	
	/**
	 * Constant debug flag; when false, the counting and printing in render are skipped.
	 */
	private static final boolean stats = Cosmic.masterDebug;
	public static int stateChanges = 0;
	static int frameCount = 0;
	/**
	 * Renders the scene to the given GL surface
	 * @param frame
	 */
	public void render(RenderSet frame, GL gl)	{
		
		if(stats){
			vertexCount = 0;
			triangleCount = 0;
			stateChanges = 0;
		}
		
		// With lastAppearance null, the first shape's appearance never matches by reference, so
		// setRenderState applies its full state.
		lastAppearance = null;		// Force texture states to be refreshed
		
		// Texture environment is per texture unit, so this modulate mode applies only to the unit
		// active at this point.
		gl.glTexEnvf(GL.GL_TEXTURE_ENV, GL.GL_TEXTURE_ENV_MODE, GL.GL_MODULATE);	
		

		
		//setup the appropraite lighting
		applyLight(frame.getLight(), gl);
		
		/**
		 * DRAW OPAQUE OBJECTS FIRST UNSORTED
		 */

		gl.glDisable(GL.GL_BLEND);
		// Opaque shapes go first with blending off, so they fill the depth buffer that transparent
		// shapes are then tested against.
		renderList(frame.getDrawListOpaque(), globalTextureState, 0, gl);

        /**
         * DRAW TRANSPARENT OBJECTS DEPTH SORTED FROM FAR TO NEAR
		 * there is no margin of error here since opengl does not sort its transparent stuff!!!
         */

        gl.glEnable(GL.GL_ALPHA_TEST);
		// Blending and alpha test stay enabled for both transparent lists, though setRenderState
		// may still change blend and fog per appearance. The lists are drawn in the order the
		// RenderSet holds them, so any far-to-near ordering must already be there.
		gl.glEnable(GL.GL_BLEND);
        gl.glDisable(GL.GL_FOG);
        
        /*
         * DRAW TRANSPARENT MODELORIENTED ITEMS FROM FAR TO ORIGIN
         */
        renderList(frame.getDrawListOpaqueTransparent(), globalTextureState, 0, gl);

        /**
         * DRAW TRANSPARENT ITEMS FROM FAR TO NEAR SORTED
         */
        renderList(frame.getDrawListTransparent(), globalTextureState, 0, gl);
		
		if(stats){
			frameCount++;
			// frameCount counts 1 to 101, so only the counters of every 101st frame (frame 101,
			// 202, and so on) are printed.
			if(frameCount > 100){
				frameCount = 0;
				System.out.println("total vertices in frame " + vertexCount);
				System.out.println("total triangles in frame " + triangleCount);
				System.out.println("total state changes in frame " + stateChanges);
			}
		}
	}
	

	
	public void renderList(List list, boolean textured, int textureShift, GL gl){
		// Clearing currentMat and pushing the view matrix lets render(Shape) restore the view with
		// pop then push before each new model matrix; the closing pop leaves the stack as it was.
		currentMat = null;
		lastVertexArraySet.clear();
		
		gl.glPushMatrix();
		
		int listSize = list.size();
		for(int i = 0; i < listSize; i++){
			// Every element must be a Shape; anything else raises ClassCastException.
			render((Shape) list.get(i), gl);
		}
		
		gl.glPopMatrix();
	}
	
	
	
	public void render(Shape shape, GL gl){

		// State is applied before the matrix and the draw, so shapes that return early still
		// update lastAppearance.
		setRenderState(shape, gl);
		VertexGeometry shapeGeo = shape.geometry;
		Appearance shapeApp = shape.appearance;
		
		
		// Matrices are compared by reference. Three consecutive shapes sharing one matrix array
		// cost one reload and two shares; equal values in separate arrays still reload.
		if(currentMat != shape.matrix){
			
			if(shape.matrix != null){
		    		// Pop then push discards the previous model matrix and restores the view
		    		// matrix pushed in renderList, keeping the stack depth unchanged.
		    		gl.glPopMatrix();
		    		gl.glPushMatrix();
		    		
		    		gl.glMultMatrixf(shape.matrix, 0);
			}else{ 
					// A null matrix draws in view space: the view matrix is restored and nothing
					// is multiplied onto it.
					gl.glPopMatrix();
					gl.glPushMatrix();
			}
			
			currentMat = shape.matrix;
			matrixSwitchCount++;
		}else{
			matrixShareCount++;
		}
		
		boolean useVOBs = (supportedVBO && (shapeGeo.staticHint || forceStaticRender)) ;
		
		if(!drawStatic && useVOBs) {
			return;
		}
		
		if(useVOBs && !shapeGeo.isBuffersLive()){
			// Static buffers are uploaded on the shape's first draw; after that, isBuffersLive
			// prevents another upload.
			generateBuffers(shape, gl);
		}
		
		
		
	    gl.glEnableClientState(GL.GL_VERTEX_ARRAY);

		if(useVOBs){
					
					if(shapeGeo.vertexBuffer.isBound()){
						gl.glBindBuffer(GL.GL_ARRAY_BUFFER, shapeGeo.vertexBuffer.getId());
						// While a buffer is bound to GL_ARRAY_BUFFER, the last argument is a byte
						// offset into it, so the bind must come first; each vertex is three
						// floats.
						gl.glVertexPointer(3, GL.GL_FLOAT, 0, 0L);	  	// 3-> position [x,y,z] GL_FLOAT 
					}else{
						// With no GL name on the vertex buffer, drawing still goes ahead using
						// whatever vertex pointer was set before.
						System.out.println("Setting vertex pointer failed!");
					}
					
		}else{
			
					/* Set the pointer to the vertex data */
					shapeGeo.vertexBuffer.buffer.rewind();
					// limit counts floats, three per vertex: a limit of 36 adds 12 vertices.
					if(stats) vertexCount += (shapeGeo.vertexBuffer.buffer.limit()/3);
					// An empty vertex buffer ends the call before any draw, leaving the vertex
					// array enabled.
					if(shapeGeo.vertexBuffer.buffer.limit() == 0) return; 
					gl.glVertexPointer(3, GL.GL_FLOAT, 0, shapeGeo.vertexBuffer.buffer);
			}
	  
		lastVertexArraySet.vertexBuffer = shapeGeo.vertexBuffer;
	  
		
		/////////////////////////////////////////////////////////////////////////////////////
		if(shapeGeo.colorBuffer.buffer != null && !shapeApp.ignoreVertexColors){// colorB neeeds to have some color values before we do this 
	
	    	// Per-vertex RGBA colours are used only when a colour buffer exists and the appearance
	    	// does not ignore it; GL_COLOR_MATERIAL lets them feed the lit material.
	    	gl.glEnableClientState(GL.GL_COLOR_ARRAY);
	    	gl.glEnable(GL.GL_COLOR_MATERIAL);
	    	
	    	if(useVOBs){
	    		
	    		gl.glBindBuffer(GL.GL_ARRAY_BUFFER, shapeGeo.colorBuffer.getId() );
	    		gl.glColorPointer(4, GL.GL_FLOAT, 0, 0L);
	    		
	    	}else{
	    		shapeGeo.colorBuffer.buffer.rewind();
		    	gl.glColorPointer(4, GL.GL_FLOAT, 0, shapeGeo.colorBuffer.buffer);
	    	}
	    }else{
				// Disabling here stops a previous shape's colour array from being read for this
				// one.
				gl.glDisableClientState(GL.GL_COLOR_ARRAY);
	    }
		
		lastVertexArraySet.colorBuffer.setId(shapeGeo.colorBuffer.getId());

		/////////////////////////////////////////////////////////////////////////////////////
	    // Set the pointer to the normal buffer if there is one.
	    if(shapeGeo.normalBuffer.buffer != null){
	    		// Normals are always three floats, so glNormalPointer takes no component count.
	    		gl.glEnableClientState(GL.GL_NORMAL_ARRAY);

		    	if(useVOBs){
		    		
	  				gl.glBindBuffer(GL.GL_ARRAY_BUFFER, shapeGeo.normalBuffer.getId());
			    	gl.glNormalPointer(GL.GL_FLOAT, 0, 0L);
	  				
	  			}else{
	  				shapeGeo.normalBuffer.buffer.rewind();
	  				gl.glNormalPointer(GL.GL_FLOAT, 0, shapeGeo.normalBuffer.buffer);
	  			}
	  		
	    }else{
	    		gl.glDisableClientState(GL.GL_NORMAL_ARRAY);
	    }
	    	
	    	lastVertexArraySet.normalBuffer = shapeGeo.normalBuffer;
		    	
		/////////////////////////////////////////////////////////////////////////////////////
	    // Set the pointer to the texture buffer if there is one.
	    if(shapeGeo.textureCoordArray != null && (shapeApp.textureStageState != null)){
	    
	    	// glEnable acts on the server unit last made active in setRenderState, while
	    	// glClientActiveTexture below picks the unit whose coordinate array is set.
	    	gl.glEnable(GL.GL_TEXTURE_2D);
	    	if(!globalWireFrameState){
	    			if(shapeGeo.textureCoordArray.length > 0){
	    				// Unit 0 reads textureCoordArray[0], two floats (s, t) per vertex.
	    				gl.glClientActiveTexture(GL.GL_TEXTURE0);
					
		    			if(useVOBs){
		    				
		    				gl.glBindBuffer(GL.GL_ARRAY_BUFFER, shapeGeo.textureCoordArray[0].getId());
		    				gl.glTexCoordPointer(2, GL.GL_FLOAT, 0, 0L);     
		    				
		    			}else{
		    				
		    				if(shapeGeo.textureCoordArray[0].buffer == null){
		    					// On the client-array path, a missing first coordinate buffer
		    					// aborts the frame with an exception naming the shape.
		    					throw new RuntimeException("shapeVAS.textureCoordArray[0].buffer == null; " +
		    							"Shape name: " + shape.getName());
		    				}
		    				shapeGeo.textureCoordArray[0].buffer.rewind();	
		    				gl.glTexCoordPointer(2, GL.GL_FLOAT,0, shapeGeo.textureCoordArray[0].buffer);
		    				
		    			}
		    			gl.glEnableClientState(GL.GL_TEXTURE_COORD_ARRAY);
	    			}
	    			if(shapeGeo.textureCoordArray.length > 1){
					
					gl.glClientActiveTexture(GL.GL_TEXTURE1); 
					
					if(useVOBs){
						
						gl.glBindBuffer(GL.GL_ARRAY_BUFFER, shapeGeo.textureCoordArray[1].getId());
						gl.glTexCoordPointer(2, GL.GL_FLOAT, 0, 0L);

					}else{
						shapeGeo.textureCoordArray[1].buffer.rewind();	
						gl.glTexCoordPointer(2, GL.GL_FLOAT, 0, shapeGeo.textureCoordArray[1].buffer);
					}
		
				
					gl.glEnableClientState(GL.GL_TEXTURE_COORD_ARRAY);		
				}else{
					// With fewer than two coordinate arrays, unit 1's coordinate array is switched
					// off so an earlier shape's second stage is not read.
					gl.glClientActiveTexture(GL.GL_TEXTURE1); 
					gl.glDisableClientState(GL.GL_TEXTURE_COORD_ARRAY);
					gl.glDisable(GL.GL_TEXTURE_2D);
				}
	    	  
	    	}
	    }else{
	    	// disable polygon texturing
	    	gl.glDisableClientState(GL.GL_TEXTURE_COORD_ARRAY);
	    	gl.glDisable(GL.GL_TEXTURE_2D);
	    }

		/////////////////////////////////////////////////////////////////////////////////////
	    if(shapeGeo.glType == GL.GL_LINES){
	    	// Line width matters only for line geometry, so it is set only for GL_LINES.
	    	gl.glLineWidth(shapeApp.lineWidth);
	    }
	    
	    if(useVOBs){
	    	  
	    		gl.glBindBuffer(GL.GL_ELEMENT_ARRAY_BUFFER, shapeGeo.indicesBuffer.getId());	// bind the element array buffer here
	    		lastVertexArraySet.indicesBuffer = shapeGeo.indicesBuffer;
	        // The count is the index buffer's full capacity, read as unsigned shorts from offset 0
	        // of the bound element buffer; a capacity of 300 draws 300 indices.
	        gl.glDrawElements(shapeGeo.glType, shapeGeo.indicesBuffer.buffer.capacity(), GL.GL_UNSIGNED_SHORT, 0L);
	        	//unbind the element array here so we can do necessary data fills elsewhere
	        gl.glBindBuffer(GL.GL_ELEMENT_ARRAY_BUFFER, 0);
	        
	        // Both targets return to 0 because the client-array path passes Java buffers to the
	        // pointer calls, and those need no buffer object bound.
	        gl.glBindBuffer(GL.GL_ARRAY_BUFFER, 0);
	        
		}else{
			// A glType of 5 is drawn with glDrawArrays over every vertex in order, with no
			// indices; a limit of 30 floats draws 10 vertices.
			if(shapeGeo.glType == 5){
				
				if(stats) triangleCount += shapeGeo.vertexBuffer.buffer.limit();
				gl.glDrawArrays(GL.GL_TRIANGLE_STRIP, 0, shapeGeo.vertexBuffer.buffer.limit()/3);
			}else{
				shapeGeo.indicesBuffer.buffer.rewind();
				
				if(stats) triangleCount += (shapeGeo.indicesBuffer.buffer.limit()/3);
		       // Other types read unsigned-short indices from the Java buffer up to its limit, not
		       // its capacity, so at most 65536 distinct vertices can be addressed.
		       gl.glDrawElements(shapeGeo.glType, shapeGeo.indicesBuffer.buffer.limit(), GL.GL_UNSIGNED_SHORT, shapeGeo.indicesBuffer.buffer);
			}
		}

	    
	    
	}
	
	
	
	/**
	 * Sets up the appropriate render state
	 */
	public void setRenderState(Shape shape, GL gl){
		Appearance shapeApp = shape.appearance;
		VertexGeometry shapeVAS = shape.geometry;
		
		// Everything in this block runs only when the Appearance object changes, so its state
		// persists across shapes that share one.
		if(lastAppearance != shapeApp){
			
			if(globalWireFrameState){
        	}
			
			/**
        	 * SET FOG STATE FOR STATE
        	 */
			
			if(shapeApp.fogEnable){
				gl.glEnable(GL.GL_FOG);
			}else{
				gl.glDisable(GL.GL_FOG);
			}

			if(shapeApp.depthBufferEnable){
				gl.glEnable(GL.GL_DEPTH_TEST);
			}else{
				gl.glDisable(GL.GL_DEPTH_TEST);
			}
			 /**
			 * ALPHA STATE SETUP
			 */ 
			if(shapeApp.hasAlpha){
		        gl.glEnable(GL.GL_BLEND);
	    				
                // With depth writes on, the appearance's alpha test applies and the surface hides
                // what lies behind it. With them off, the alpha test always passes and the surface
                // blends without occluding later ones.
                if(shapeApp.depthBufferWriteEnable){

					gl.glAlphaFunc(shapeApp.alphaTestFunction, shapeApp.alphaTestValue);
					gl.glBlendFunc(shapeApp.alphaSrc, shapeApp.alphaDest);
			        gl.glDepthMask(true);
                }else{
					gl.glAlphaFunc(GL.GL_ALWAYS, shapeApp.alphaTestValue);
					gl.glBlendFunc(shapeApp.alphaSrc, shapeApp.alphaDest);
			        gl.glDepthMask(false);
                }

			}else{
        		gl.glDisable(GL.GL_BLEND);
        		gl.glDepthMask(true);
			}
        	
			// Counts appearance switches for the statistics while the static once flag is true.
			if(once) stateChanges++;
			//global state only
			
        	
        	if(globalWireFrameState){
        		gl.glDisable(GL.GL_LIGHTING);
			}else{
				// The material block and the wireframe block further down run later and can
				// override this lighting choice.
				if(shapeApp.material != null && shapeApp.material.lightingEnable){
		        	gl.glEnable(GL.GL_LIGHTING);
				}else{
					gl.glDisable(GL.GL_LIGHTING);
				}
			}
			
			// do faceted shading vs smoothshading
		
			gl.glShadeModel(shapeApp.shadeModel);
		
			
	        // Set up culling
        	if(shapeApp.CULL){
        		gl.glEnable(GL.GL_CULL_FACE);
        		gl.glCullFace(shapeApp.cullFace);
        	}else{
        		gl.glDisable(GL.GL_CULL_FACE);
        	}
        	

			// Units are bound only when textures are enabled both globally and for this
			// appearance, and the geometry has coordinate arrays; otherwise units 0 to 2 are
			// disabled.
			if(globalTextureState 
					&& shapeApp.textureEnable
					&& shapeApp.textureStageState != null
					&& shapeVAS.textureCoordArray != null){
				
				gl.glActiveTexture(GL.GL_TEXTURE0);  // uses texture unit 0
				gl.glEnable(GL.GL_TEXTURE_2D);
				
				if(shapeApp.textureStageState.length > 0){
					if(shapeApp.textureStageState[0].texture != null){
					
						gl.glActiveTexture(GL.GL_TEXTURE0);  // uses texture unit 0
						gl.glClientActiveTexture(GL.GL_TEXTURE0);
						
						Texture tai = shapeApp.textureStageState[0].texture;
						// The texture's GL name is held at idPointer[0] of its data buffer.
						gl.glBindTexture(tai.getTarget(), tai.dataBuffer.idPointer[0]); // get textures
						
					}
				}else{
					gl.glActiveTexture(GL.GL_TEXTURE0);  // uses texture unit 0
					gl.glClientActiveTexture(GL.GL_TEXTURE0);
					gl.glDisable(GL.GL_TEXTURE_2D);
				}
				
				//texture unit 1
				if(shapeApp.textureStageState.length > 1){
					if(shapeApp.textureStageState[1].texture != null){
					
						gl.glActiveTexture(GL.GL_TEXTURE1);  // uses texture unit 1
						gl.glClientActiveTexture(GL.GL_TEXTURE1);
						
						Texture tai2 = shapeApp.textureStageState[1].texture;
						gl.glBindTexture(tai2.target, tai2.dataBuffer.idPointer[0]); // get textures
						
					}
				}else{
					gl.glActiveTexture(GL.GL_TEXTURE1);  // uses texture unit 1
					gl.glClientActiveTexture(GL.GL_TEXTURE1);
					gl.glDisable(GL.GL_TEXTURE_2D);
				}
				
			}else{
				
				// DISABLE ALL TEXTURE UNITS
				
				gl.glActiveTexture(GL.GL_TEXTURE0);  // uses texture unit 0
				gl.glDisable(GL.GL_TEXTURE_2D);

				gl.glActiveTexture(GL.GL_TEXTURE1);  // uses texture unit 1
				gl.glDisable(GL.GL_TEXTURE_2D);
				
				gl.glActiveTexture(GL.GL_TEXTURE2);  // uses texture unit 2
				gl.glDisable(GL.GL_TEXTURE_2D);
				
			}
			
			lastTextureStageState= shapeApp.textureStageState;
			lastTextureEnable = shapeApp.textureEnable;
			
        	// Wireframe overrides the texture setup above by turning off units 0 and 1.
        	if(globalWireFrameState){
				gl.glActiveTexture(GL.GL_TEXTURE0);  // uses texture unit 0
				gl.glDisable(GL.GL_TEXTURE_2D);
				
				gl.glActiveTexture(GL.GL_TEXTURE1);  // uses texture unit 1
				gl.glDisable(GL.GL_TEXTURE_2D);
        	}
        	
			//
			// Set the standard material override if we are using our default color
			//
			if(shapeApp.material != null){
				if(shapeApp.material.lightingEnable){
					
					// With lighting on and vertex colours present, the colours drive the material
					// through GL_COLOR_MATERIAL; otherwise the appearance colour is set and the
					// material's diffuse and ambient colours apply.
					if(shapeVAS.colorBuffer.buffer != null && !shapeApp.ignoreVertexColors){// colorB neeeds to have some color values before we do this 
						// use colors only see if we need to use materials after this...
						gl.glEnable(GL.GL_COLOR_MATERIAL);
					}else{
						// just set the material
						gl.glDisable(GL.GL_COLOR_MATERIAL);
						gl.glColor4f(shapeApp.color[0], shapeApp.color[1], shapeApp.color[2], shapeApp.color[3]);
					}
							
				   	gl.glMaterialfv(GL.GL_FRONT_AND_BACK, GL.GL_DIFFUSE, shapeApp.material.diffuseColor, 0);	
				   	gl.glMaterialfv(GL.GL_FRONT_AND_BACK, GL.GL_AMBIENT, shapeApp.material.ambientColor, 0);
		
					// check to see if we even have normals before we enable lighting...
					if(shapeVAS.normalBuffer != null){
				    	gl.glEnable(GL.GL_LIGHTING);		// enable lights
					}else{
						gl.glDisable(GL.GL_LIGHTING);
					}
				}else{
					gl.glDisable(GL.GL_LIGHTING);
				}

			}else{
				gl.glDisable(GL.GL_LIGHTING);
				// Without a material, lighting is off and the flat appearance colour is used.
				gl.glColor4f(shapeApp.color[0], shapeApp.color[1], shapeApp.color[2], shapeApp.color[3]);
			}

			// Wireframe runs last so it wins: unlit, plain white, with colour material off.
			if(globalWireFrameState){
				gl.glDisable(GL.GL_LIGHTING);
				gl.glColor4f(1f, 1f, 1f, 1f);
				gl.glDisable(GL.GL_COLOR_MATERIAL);
			}
			

		}
		
		// This runs for every shape, even when the appearance was shared.
		lastVertexArraySet.colorBuffer = shapeVAS.colorBuffer;
		
		lastAppearance = shapeApp;
	}
	
	/**
	 * Frees the GL buffer objects of a static shape and leaves other shapes alone. An id of -1
	 * marks a buffer never generated, so only ids of 0 or more are deleted.
	 */
	public static void deleteBuffers(Shape shape, GL gl){
	  			
	  			if(shape == null) return;

		VertexGeometry shapeGeo = shape.geometry;
	
	  			int[] bufferID = new int[1];
	  			
    			// can only do intelligent deletion on static objects..
			    	if(shapeGeo.staticHint){
						if(shapeGeo.vertexBuffer.getId() >= 0){
					    	System.out.println("unbinding " + shape + " ID " +  shapeGeo.vertexBuffer.getId());
							gl.glDeleteBuffers(1, shapeGeo.vertexBuffer.getIdPtr(), 0);
						}
						if(shapeGeo.normalBuffer.getId() >= 0){
								gl.glDeleteBuffers(1, shapeGeo.normalBuffer.getIdPtr(), 0);
						}
						if(shapeGeo.colorBuffer.getId() >= 0){
								gl.glDeleteBuffers(1, shapeGeo.colorBuffer.getIdPtr(), 0);
						}
						if(shapeGeo.indicesBuffer.getId() >= 0){
								gl.glDeleteBuffers(1, shapeGeo.indicesBuffer.getIdPtr(), 0);
						}
	
						if(shapeGeo.textureCoordArray != null){
							// When coordinate arrays exist, the first entry is deleted, and the
							// second only if there are two or more.
							if(shapeGeo.textureCoordArray[0].getId() >= 0){
								 gl.glDeleteBuffers(1, shapeGeo.textureCoordArray[0].getIdPtr(), 0);
							}
							if(shapeGeo.textureCoordArray.length > 1){
								if(shapeGeo.textureCoordArray[1].getId() >= 0){
									gl.glDeleteBuffers(1, shapeGeo.textureCoordArray[1].getIdPtr(), 0);
								}
							}
						}
			    	}
		
	}
	
	/**
	 * Called from the render method to load any un-set buffers
	 * THis method assumes that all float values and all index values have 
	 * been filled in the respective data buffers
	 */
	public static void generateBuffers(Shape shape, GL gl){
  			
		VertexGeometry shapeGeo = shape.geometry;
		
		if(shape.appearance.textureStageState != null)
		for(int i = 0; i < shape.appearance.textureStageState.length; i++){
			if(shape.appearance.textureStageState[i].texture != null){
			}
		}
	
  			// Without buffer-object support nothing is uploaded and the geometry is not marked
  			// live, so render calls this again on each draw.
  			if(!RendererManagerBase.isSupportedVBO()){
  				System.out.println("Using Display List for object " + shapeGeo);
  				return;
  			}else{

  			/**
  			 * INDICIES
  			 */
	  			if(shapeGeo.indicesBuffer.getId() == -1){
					// Indices are uploaded only while their id is still -1. The byte size is
					// capacity times 2 for unsigned shorts: 300 indices take 600 bytes.
					gl.glGenBuffers(1, shapeGeo.indicesBuffer.getIdPtr(), 0); // indices (3x faces)
					gl.glBindBuffer(GL.GL_ELEMENT_ARRAY_BUFFER, shapeGeo.indicesBuffer.getId());
					shapeGeo.indicesBuffer.buffer.rewind();
					gl.glBufferData(GL.GL_ELEMENT_ARRAY_BUFFER, 
							shapeGeo.indicesBuffer.buffer.capacity()*2, 
							shapeGeo.indicesBuffer.buffer, 
							GL.GL_STATIC_DRAW);
	  			}
				
			/**
			 * VERTICIES
			 */  			
				  generateArrayBuffer(gl, shapeGeo.vertexBuffer);
			
			
			/**
			 * COLOR BUFFER
			 */
				if(shapeGeo.colorBuffer.buffer != null){
					generateArrayBuffer(gl, shapeGeo.colorBuffer);
				}
			/**
			 * NORMALS
			 */
				if(shapeGeo.normalBuffer != null && shapeGeo.normalBuffer.buffer != null){
					generateArrayBuffer(gl, shapeGeo.normalBuffer);
				}
			
				
			/**
			 * TEXTURE COORDINATES
			 */
				
				if(shapeGeo.textureCoordArray != null){
				  	// Each non-null coordinate array gets a new buffer name and is uploaded at
				  	// capacity times 4 bytes, one float being 4 bytes.
				  	for (int i = 0; i  <  shapeGeo.textureCoordArray.length; i++) {
				  		if( shapeGeo.textureCoordArray[i] != null){
							int[] bufferID = new int[1];
				  			gl.glGenBuffers(1, shapeGeo.textureCoordArray[i].getIdPtr(), 0); // textures
				  			gl.glBindBuffer(GL.GL_ARRAY_BUFFER, shapeGeo.textureCoordArray[i].getId());
				  			shapeGeo.textureCoordArray[i].buffer.rewind();				  
				  			gl.glBufferData(GL.GL_ARRAY_BUFFER, 
				  					shapeGeo.textureCoordArray[i].buffer.capacity()*4, 
				  					shapeGeo.textureCoordArray[i].buffer, 
				  					GL.GL_STATIC_DRAW);
				  		}
				  	}
				}
				
				
				// Marking the geometry live stops render from calling this again for the shape.
				shapeGeo.setBuffersLive(true);
  			}
  }
	
	/**
	 * Uploads one float buffer as a static array buffer unless it already has a GL name; 90 floats
	 * give 360 bytes. The buffer stays bound on return; render rebinds before each pointer call
	 * and unbinds after drawing.
	 */
	public static void generateArrayBuffer(GL gl, DataBuffer buff){
		if(!buff.isBound()){
			// glGenBuffers writes the new name into the DataBuffer's id array, which getId then
			// reads.
			gl.glGenBuffers(1, buff.getIdPtr(), 0);
			buff.setId(buff.getId());
			gl.glBindBuffer(GL.GL_ARRAY_BUFFER, buff.getId());
			buff.buffer.rewind();
			gl.glBufferData(GL.GL_ARRAY_BUFFER, buff.buffer.capacity()*4, buff.buffer, GL.GL_STATIC_DRAW);
		}
	}
	



	
}
