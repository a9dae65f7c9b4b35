package com.fentaria.cosmic;

import com.fentaria.jist3d.render.RenderSet;
import com.fentaria.jist3d.render.Shape;
import com.fentaria.scene.Matrix;
import com.fentaria.scene.SceneInstance;
import com.fentaria.vecmath.Vector3f;

import java.util.List;

/**
 * This is the parent class for the scene graph rendering component.
 * It allows arbitrary Scene management to be applied to the entity and
 * interfaced with the render to draw.
 * <p>
 * The variable <b>sceneInst</b> is provided for storing a reference to a
 * Scene Instance used by the render.
 * </p>
 * 
 * 
 * @see SceneInstance
 */
public abstract class RenderComponent extends EntityComponent {
	private static final long serialVersionUID = 1L;
	/** The handle for the object that manages scene graph entity information for fast retrieval */
	protected SceneInstance sceneInst = null;

	
	
// ----------------------------------------------------------------------
// Public Methods
// ----------------------------------------------------------------------

//  Initialization  ----------------------------------------------------

    /**
     * Rendering modules will invoke this method before drawing a frame.  This
     * method must compile all drawing information and build necessary state for
     * the {@link #addShapes(List, RenderSet)} method to operate.  This method is always
     * invoked even when the Entity is not visible.
     */
    public abstract void startFrame();

	/**
     * Called from the render update manager when the component must add its visible
     * shapes.
     * 
     * @param shapes Add the component shape(s) (if any) to the list.
     * @param renderSet The requester set of render objects.
     */
    public abstract void addShapes(List<Shape> shapes, RenderSet renderSet);

    
    
//  Properties  --------------------------------------------------------

    /**
     * Gets the handle referencing the Scene Instance object managed by this component.
     * @return The scene instance handle.
     */
	public SceneInstance getSceneInst() {
		// May be null until a subclass or caller assigns a scene instance.
		return sceneInst;
	}

	
	/**
	 * Sets a new Scene Instance handler.
	 * @param sceneInst The new scene state information.
	 */
	public void setSceneInst( SceneInstance sceneInst) {
		// Only replaces the reference; registration with the render manager is unaffected.
		this.sceneInst = sceneInst;
	}
	
   /**
	 * Gets the position of this entity as used during rendering.
	 * @param outputPosition The location to store the vector results.
	 */
	public abstract void getPosition( Vector3f outputPosition);
	/**
	 * Gets the forward vector of this entity as used during rendering.
	 * @param outputPosition The location to store the vector results.
	 */
	public abstract void getForwardVector( Vector3f outputPosition);
	/**
	 * Gets the right vector of this entity as used during rendering.
	 * @param outputPosition The location to store the vector results.
	 */
	public abstract void getRightVector( Vector3f outputPosition);
	/**
	 * Gets the up vector of this entity as used during rendering.
	 * @param outputPosition The location to store the vector results.
	 */
	public abstract void getUpVector( Vector3f outputPosition);
	/**
	 * Gets the transform of this entity as used during rendering.
	 * @param outputTransform The location to store the matrix results.
	 */
	public abstract void getTransform( Matrix outputTransform);

	
	/**
	 * Sets the position of this instance.
	 * @param position The new location for the scene graph.
	 */
	public abstract void setPosition( Vector3f position);
	/**
	 * Sets the position of this instance.
	 * @param x The x location for the scene graph.
	 * @param y The y location for the scene graph.
	 * @param z The z location for the scene graph.
	 */
	public abstract void setPosition( float x, float y, float z);
	/**
	 * Sets the uniform scale of this instance.
	 * @param scale The scale of the scene graph.
	 */
	public abstract void setScale( float scale);
	/**
	 * Sets the per-axis scale of this instance.
	 * @param scale The scale of the scene graph.
     * @see #setScale(float)
	 */
	public abstract void setScale( Vector3f scale);
	/**
	 * Sets the transform of this instance from the provided matrix.
	 * @param debugTransform The matrix of information to transform the scene graph with.
	 */
	public abstract void setTransform( Matrix debugTransform);
	
	/**
	 * Returns whether the entity will actually be rendered for the current frame:
	 * if true then it is visible and will be rendered, if false then it is not visible
	 * and will not be rendered.
	 * @return whether the entity will actually be rendered for the current frame.
	 */
	public abstract boolean isVisible();

	
	/**
	 * This method can be used to enable or disable rendering of the instance.
	 * @param visible If false, then this entity is not rendered.
	 */
	public abstract void setVisible( boolean visible);
	
	
	
// ----------------------------------------------------------------------
// Abstract Methods
// ----------------------------------------------------------------------

//  AbstractEntityComponent  -----------------------------------------------------

	@Override
	protected void activated() {
		// Adds the component to the render manager, which marks its snapshot dirty, so the
		// component is picked up on the next startFrame or shape collection.
		RenderComponentManager.inst.addComponent( this);
	}
	
	
	@Override
	protected void deactivated( Entity ent) {
		// Unlike processor components, the removal is immediate under the manager's lock. The
		// previous owner is only forwarded to listeners.
		RenderComponentManager.inst.removeComponent( this, ent);
	}
}
