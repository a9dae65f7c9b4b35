package com.fentaria.cosmic;

import com.fentaria.cosmic.UI.HUD;
import com.fentaria.input.InputManager;
import com.fentaria.input.impl.HUDInputImpl;
import com.fentaria.jist3d.render.RenderSet;
import com.fentaria.jist3d.render.RenderSetRendererBase;
import com.fentaria.jist3d.render.RendererManagerBase;
import com.fentaria.jist3d.render.RendererUtils;
import com.fentaria.jist3d.render.Shape;
import com.fentaria.jist3d.util.Updatable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The Render manager invokes all logic and updates necessary to render the current
 * Entitys that have a {@link RenderComponent}. Once provided with a {@link RenderSetRendererBase},
 * this manager works automatically to build renderable content.
 * <p>
 * Not all Entitys require a render component, like sound or triggers.
 * </p>
 * <p>
 * Call the method {@link #initialize(RenderSetRendererBase, RendererManagerBase)} to initialize
 * the subsystem. Once initialized, rendering of Entity content begins.
 * </p><p>
 * The {@link #reshape(Object, int, int, int, int)} method should be called when the
 * screen resizes.
 * </p>
 */
public final class RenderComponentManager {

	/**
	 * Singleton handle:
	 * for all access to the render component system module.
	 */
	public static final RenderComponentManager inst = new RenderComponentManager();

	/** The {@link RenderComponent} objects registered with this manager */
	private final List<RenderComponent> comps = new ArrayList<RenderComponent>();
	/**
	 * Snapshot of comps that the render thread iterates. It is rebuilt only when dirty, and
	 * toArray reuses it when it is large enough.
	 */
	private RenderComponent[] compsArray = new RenderComponent[0];
	/**
	 * Bounds iteration over compsArray, which may be longer than the component count. For example,
	 * after 5 components shrink to 3, length stays 5 and count is 3.
	 */
	private int compsArrayCount = 0;
	/**
	 * Set under the comps lock by add and remove, and cleared when the snapshot is rebuilt.
	 */
	private boolean dirty = false;

    /**
     * Receives post-update calls as the last step of each render thread update.
     * Useful for user-level code to update the camera and display.
     */
    public interface PostUpdateDelegate
    {
        /** Update user code at the end of the render thread update. */
        void postUpdate();
    }

	/**
	 * The enclosing render manager.  This is null
	 * until the manager is initialized.
	 */
	private RendererManagerBase renderManager = null;
	/**
	 * The render set used by this manager.
	 */
	private final RenderSet renderSet = new RenderSet();

	/** Optional camera behavior for this screen */
	private final List<CameraBehavior> cameraBehaviors = new ArrayList<CameraBehavior>();
	/**
     * The primary camera used in the render set.
	 */
	private CosmicCamera cosmicCamera = null;
	
    /**
     * Optional overlay drawn on the screen; updated each render thread update.
     */
	private HUD hud = null;
	
    /**
     * User provided delegate to perform user updates at the end of each render thread update.
     * Default empty.
     */
    private PostUpdateDelegate postUpdateDelegate = new PostUpdateDelegate() {
        // Default delegate does nothing, so postUpdate can always be called without a null check.
        public void postUpdate() {
        }
    };
	
	
	
// ----------------------------------------------------------------------
// Public Methods
// ----------------------------------------------------------------------

//  Initialization  ----------------------------------------------------

	/**
	 * Initializes the {@link RenderComponent} handling module. This method must be
	 * called before the contents of {@link RenderComponent} are rendered. Calls after
	 * the first one are ignored.
	 * 
	 * @param renderer The appropriate instance of the renderer to use for this module, see its documentation.
	 * @param renderManager The manager that utilizes the renderer immediately before drawing to the viewport.
	 */
	public void initialize( RenderSetRendererBase renderer, RendererManagerBase renderManager) {
		
		// The non-null renderManager marks the manager as initialized, so later calls change
		// nothing.
		if( this.renderManager == null) {
			this.renderManager = renderManager;	

			// Wrap the render set's camera as the main camera
			this.cosmicCamera = new CosmicCamera( this.renderSet.getCamera());
		
			// Setup the renderer for this render set
			renderSet.setRenderer( renderer);

	        // Assign this manager as a pre-draw callback and automatically build shapes when requested
	        renderSet.addPreDrawUpdatable( new Updatable() {
	            // Runs right before the render set draws, to rebuild its draw lists.
	            public void update() {
	                preDrawUpdate( renderSet);
	            }
	        });
	        
			// Assign the render set to the manager so it can do rendering
			renderManager.getRenderSets().add( renderSet);
			
			// Any time a render update dispatch comes in from the renderer,
			// call this class's update method
			renderManager.addRenderThreadUpdater( new RendererManagerBase.RenderUpdatable() {
				// Every render-thread dispatch first runs the processor manager's render-thread
				// components, then the render components.
				public void renderUpdate( Object glHandle) {
					renderThreadUpdate( glHandle);
				}
			});
		}
	}


	/**
	 * Order matters: shapes are binned first, then transparent depths are computed, and only then
	 * sorted by that depth.
	 */
	private void preDrawUpdate( RenderSet renderSet) {

        // Sort the shapes and prepare rendering layer bins
		RendererUtils.generateRenderBins( renderSet.getDrawListOpaque(), 
                renderSet.getDrawListOpaqueTransparent(), 
                renderSet.getDrawListTransparent(), 
                collectSceneShapes( renderSet));
        
        // Compute the depth of the transparent shapes
        RendererUtils.computeDrawListTransparentZDepth
			( renderSet.getCamera(), renderSet.getDrawListTransparent());

        // Sort all transparent objects by depth
        renderSet.sortDrawListTransparentByDepth();
	}
	
	
	/**
	 * Order: render-thread processor components, each component's startFrame, camera behaviors,
	 * the HUD, and finally the user post-update delegate.
	 */
	private void renderThreadUpdate( Object glHandle) {
		
		// Processing manager executes custom user delegates attached to ProcessorComponent objects
		// in this thread
		ProcessorComponentManager.inst.renderThreadUpdate( glHandle);
	    
		// Call each render component to reply with its latest information
        synchronized( comps) {
    		// Rebuilds the snapshot from comps whenever a component was added or removed since the
    		// last rebuild.
    		if( dirty) {
    			compsArray = comps.toArray( compsArray);
    			compsArrayCount = comps.size();
    			dirty = false;
    		}
    		
            // startFrame is called while holding the comps lock, so adds and removes from other
            // threads wait.
            for( int i = 0; i < compsArrayCount; i++) {
                compsArray[ i].startFrame();
            }
        }

        // Let any camera settings enforce new values in this thread as well
        synchronized( cameraBehaviors) {
			for( int i = 0; i < cameraBehaviors.size(); i++) {
				cameraBehaviors.get( i).update();
			}
        }

        // No HUD update until setHUD or initHUD provides one.
        if( hud != null)
        	hud.update();
        
        // Call user delegated code to do an update at the end of this render thread update
        postUpdateDelegate.postUpdate();
    }

    
    /**
     * Reused every frame. The returned list is cleared on the next collection, so callers must not
     * keep it.
     */
    private List<Shape> shapes = new ArrayList<Shape>();
    
    private List collectSceneShapes( RenderSet renderSet) {

        shapes.clear();
        synchronized( comps) {
    		// Same rebuild as in renderThreadUpdate; whichever of the two runs first after a
    		// change refreshes the snapshot.
    		if( dirty) {
    			compsArray = comps.toArray( compsArray);
    			compsArrayCount = comps.size();
    			dirty = false;
    		}
            for( int i = 0; i < compsArrayCount; i++) {
                compsArray[ i].addShapes( shapes, renderSet);
            }
        }
        return shapes;
    }


    
//  Components  --------------------------------------------------------

    /**
     * Adds the provided component to the update and rendering subsystems.
     * @param comp The component to add.
     * 
     * @see #removeComponent(RenderComponent, Entity)
     */
    void addComponent( RenderComponent comp) {
        
        synchronized( comps) {
            comps.add( comp);
    		// Set inside the lock, so a rebuild cannot miss an add that has already happened.
    		dirty = true;
        }
        
        for(int i=0; i<listeners.size(); i++) {
            listeners.get(i).renderComponentAdded( comp);
        }
    }

	/**
     * Removes the provided component from the components subsystems.
     * @param comp The component to remove.
     * @param previousOwner The previous owner of the component, may be null.
     * 
     * @see #addComponent(RenderComponent)
     */
    void removeComponent( RenderComponent comp, Entity previousOwner) {
        
        synchronized( comps) {
            comps.remove( comp);
    		// Marked dirty even if the component was not present; the next rebuild is harmless.
    		dirty = true;
        }
        
        for(int i=0; i<listeners.size(); i++) {
            listeners.get(i).renderComponentRemoved( comp, previousOwner);
        }
    }
    
    
    
//  Camera Behaviors --------------------------------------------------------
    
    void addCameraBehavior( CameraBehavior cameraBehavior) {
        // Every add is logged to standard output.
        System.out.println( "RenderComponentManager: CameraBeahvior added " + cameraBehavior);
        synchronized( cameraBehaviors) {
            cameraBehaviors.add( cameraBehavior);
        }
        for(int i=0; i<listeners.size(); i++) {
            listeners.get(i).cameraBehaviorAdded( cameraBehavior);
        }
    }
    
    void removeCameraBehavior( CameraBehavior cameraBehavior) {
        synchronized( cameraBehaviors) {
            cameraBehaviors.remove( cameraBehavior);
        }
        for(int i=0; i<listeners.size(); i++) {
            listeners.get(i).cameraBehaviorRemoved( cameraBehavior);
        }
    }
    
    

//  Properties  --------------------------------------------------------
    
    /**
     * Gets the rendering manager. 
     * @return the rendering manager; null if this manager is not initialized.
     */
    public RendererManagerBase getRenderManager() {
        return renderManager;
    }

    
    /**
     * Gets the active camera for quick access.
     * @return the active camera for this application.
     */
    public CosmicCamera getCamera() {
        // Null until initialize has run.
        return this.cosmicCamera;
    }


    /**
     * Gets the list of all camera behaviors, or empty if no camera behaviors have been added.
     * @return the list of all camera behaviors, or empty if no camera behaviors have been added.
     */
    public Collection<CameraBehavior> getCameraBehaviors() {
        // Returns the live list, not a copy. The render thread iterates it under its own lock, so
        // callers should synchronize on it while iterating.
        return this.cameraBehaviors;
    }

       

//  HUD  --------------------------------------------------------
    
    /**
     * Gets the HUD object used to overlay graphics on the screen.
     * @return the HUD object for this application.
     */
    public HUD getHUD() {
        return this.hud;
    }

    
    /**
     * Sets a new HUD to the RenderCompnentManager.
     * If the current HUD is not null, its HUD entity is removed before it is
     * replaced by the new HUD object.
     * @param hud The new HUD
     */
    public void setHUD(HUD hud) {
    	// Only the old HUD's entity is removed. The new HUD does not get an input client here.
    	if(this.hud != null)
    		this.hud.removeHUDEntity();
		this.hud = hud;
    }
    
    
    /**
     * Initializes the HUD if it is currently null, otherwise sets the provided
     * new camera behavior.
     * 
     * @param camereBehavior The new camera behavior for the HUD.
     * @return true if the HUD was initialized otherwise the camera behavior is changed
     * to that which is provided.
     */
    public boolean initHUD( CameraBehavior camereBehavior) {
        
        boolean returnValue;
        // The first call creates the HUD and its input client. Later calls only switch the camera
        // behavior and return false.
        if( hud == null) {
            hud = new HUD();
            hud.initHUDEntity( camereBehavior);    		
    		addHUDInputClient();
            returnValue = true;
        } else {
            hud.setCameraBehavior( camereBehavior);
            returnValue = false;
        }
        	
        return returnValue;
    }


	
	/**
	 * Attaches a new input client to the HUD object.
	 * This method is called automatically when initializing the HUD with the method:
	 * {@link RenderComponentManager#initHUD(CameraBehavior)}.
	 * A newly set HUD is not guaranteed to have a client automatically created.
	 */
	public void addHUDInputClient()   
	{
		// Add a client to this HUD
		hud.setInputHandler( new HUDInputImpl( hud));
		// Requires a non-null HUD; calling this before one is set throws NullPointerException.
		InputManager.inst.addInputClient( hud.getInputHandler());
	}


//  Post Update --------------------------------------------------------

    /**
     * Gets the present delegate for update processing; use this interface to
     * provide customized updates to the HUD or anything else.
     * @return The present delegate.
     */
    public PostUpdateDelegate getPostUpdateDelegate() {
        return postUpdateDelegate;
    }


    /**
     * Sets the delegate that is invoked at the end of each render thread update; use it
     * to keep customized updates to the HUD, camera movement, and similar work within
     * the render thread.
     * @param postUpdateDelegate The new delegate.
     */
    public void setPostUpdateDelegate( PostUpdateDelegate postUpdateDelegate) {
        this.postUpdateDelegate = postUpdateDelegate;
    }


	
//  Screen  ------------------------------------------------------------

	/**
	 * The renderer noticed that the screen was reset, adjusted or originally
	 * opened. Forwards the new viewport to the render manager and the new screen
	 * size to every camera behavior.
	 * 
	 * @param glHandel the render interface to refresh the perspective
	 * within the screen.
	 * @param x The left most pixel that this <b>widget</b> utilizes on the screen, not relative to parent.
	 * @param y The top most pixel that this <b>widget</b> utilizes on the screen, not relative to parent.
	 * @param width The width of the <b>render area</b>; for the screen this is the screen width.
	 * @param height The height of the <b>render area</b>; for the screen this is the screen height.
	 */
	public void reshape( Object glHandel, int x, int y, int width, int height) {
		// initialize must run first, since renderManager is null before then.
		renderManager.reshape( glHandel, x, y, width, height);
		
        synchronized( cameraBehaviors) {
			// Every camera behavior receives the full render area size, regardless of x and y.
			for( int i = 0; i < cameraBehaviors.size(); i++) {
				cameraBehaviors.get( i).setScreenSize( width, height);
			}
        }
	}
	

	
	/**
	 * Interface to catch render component and camera behavior events.
	 */
    public interface RenderComponentManagerListener {
        void renderComponentAdded( RenderComponent comp);
        void renderComponentRemoved( RenderComponent comp, Entity previousOwner);
        
        void cameraBehaviorAdded( CameraBehavior cameraBehavior);
        void cameraBehaviorRemoved( CameraBehavior cameraBehavior);
    }
    
    /**
     * Listeners are called outside the comps and cameraBehaviors locks, after the change is made.
     */
    private List<RenderComponentManagerListener> listeners = new ArrayList<RenderComponentManagerListener>();
    
    /**
     * Adds a listener to receive notification of changes within
     * this manager.
     * @param lis The controller to notify of changes
     */
    public void addListener(RenderComponentManagerListener lis) {
        listeners.add(lis);
    }
    
    /**
     * Removes a listener so that it is not notified of changes within
     * this manager. If it is not currently registered this method is ineffective.
     * @param lis The controller listener to remove
     */
    public void removeListener(RenderComponentManagerListener lis) {
        listeners.remove(lis);
    }
    
    /**
     * Remove all listeners from notification of changes.
     */
    public void removeAllListeners() {
        listeners.clear();
    }
}
