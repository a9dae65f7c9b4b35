package com.fentaria.tools.editor;

import com.fentaria.Cosmic;
import com.fentaria.collision.PickResult;
import com.fentaria.collision.PickResult.PickResultCollection;
import com.fentaria.cosmic.CollisionComponent;
import com.fentaria.cosmic.CollisionComponentManager;
import com.fentaria.cosmic.Entity;
import com.fentaria.cosmic.Environment;
import com.fentaria.cosmic.GameComponent;
import com.fentaria.cosmic.ProcessorComponentRenderUpdate.ProcessorComponentSingleRenderUpdate;
import com.fentaria.cosmic.UI.CosmicUIComponent;
import com.fentaria.cosmic.UI.HUD;
import com.fentaria.input.InputManager;
import com.fentaria.jist3d.render.impl.RenderManagerImpl;
import com.fentaria.scene.Matrix;
import com.fentaria.scene.Node;
import com.fentaria.tools.editor.EditorControls.MainModes;
import com.fentaria.utils.MathUtils;
import com.fentaria.vecmath.Vector3f;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.media.opengl.GL;
import javax.swing.SwingUtilities;

/**
 * Editor plugin for placing, erasing, moving and rotating
 * objects, both in the 3d scene and on the HUD.
 */
public final class PaletteControls implements EditorControls.EditorPlugin {

	/**
	 * Default ctor.
	 */
	public PaletteControls() {
		// setup rotation matrices, in eighths of a turn around the up axis
		float ff = (float)Math.toRadians(45);
		// Eight snap orientations about the up axis at 45 degree steps: index 0 is 0 degrees
		// (identity), index 2 is 90 degrees, index 7 is 315 degrees. Rotate mode indexes this
		// array with cRotIndex.
		for(int i=0; i<8; i++) {
			cRot[i] = new Matrix();
			cRot[i].fromAngleNormalAxis(
					ff*i, 
					MathUtils.up);
		}
	}
	
    // /////////////////////////////////////////////////////////////////////////////////////
    // Interface: PositionAdapter
    // /////////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Interface for allowing the PaletteControls to manage getting/setting
     * position in the Entity that is being managed, when the object is
	 * moved, for example.
	 */
	public interface PositionAdapter {
		public void setPosition(Entity obj, Vector3f pos);
		public void getPosition(Entity obj, Vector3f pos);
	}

    // /////////////////////////////////////////////////////////////////////////////////////
    // Fields
    // /////////////////////////////////////////////////////////////////////////////////////

    private boolean enabled = true;
    /**
     * Must be set through setEditor before any mouse event arrives, because mode dispatch reads
     * it.
     */
    private EditorControls editor = null;
    
    /**
     * This is a squared distance; 0.04 means a pick radius of 0.2.
     */
    private float selectHUDPointerRadiusSqr = 0.04f;
    
    /**
     * Currently selected UI component, or NULL if none, for the selected
     * HUD tool.
     */
    private CosmicUIComponent selectedUIComp = null;
    
    /**
     * Current selected object, or NULL if none, for the selected tool
     * mode.
     */
    private Entity selectedObject = null;

	/**
	 * Save the value for the current modified collision, so we can 
	 * reset it when the tool is complete.
	 */
	private boolean selectedObjectCollidable = false;

    /** Slow rotation speed */
    private float smoothRotationSpeedScalar = 2.0f; 
    
    /**
     * Gets/Sets entity positions.
     */
	private PositionAdapter posAdapter = new PositionAdapter() {
		// The default adapter requires the entity to have a game component.
		@Override
		public void setPosition(Entity obj, Vector3f pos) {			
			obj.gameComponent.setPosition(pos);
		}
		@Override
		public void getPosition(Entity obj, Vector3f pos) {
			obj.gameComponent.getPosition(pos);
		}	
	};
    
    // /////////////////////////////////////////////////////////////////////////////////////
    // Methods
    // /////////////////////////////////////////////////////////////////////////////////////

	@Override
	public void setMode(MainModes mode) {
		// The palette window is open only in paint mode. Every other mode closes it.
		if(mode == MainModes.PaintMode) {
			Palette.openWindow();
		} else {
			Palette.closeWindow();
		}
	}

	@Override
	public void update(float time) {
		
	}

	@Override
	public void processKeyEvent(KeyEvent keyEvent) {

	}

	@Override
	public void processMouseEvent(MouseEvent me) {
		// When disabled, every mouse event is ignored and the current selections stay as they are.
		if (!enabled)
			return;

		// Each event goes to the HUD or the 3d handler for the current mode. Modes other than
		// these four are ignored.
		if(EditorControls.get().isHUDSpace()) {
			if (editor.getMode() == MainModes.PaintMode) {
				placeModeHUDMouseEvent(me);
			} else if (editor.getMode() == MainModes.EraseMode) {
				deleteModeHUDMouseEvent(me);
			} else if (editor.getMode() == MainModes.MoveMode) {
				moveModeHUDMouseEvent(me);
			} else if (editor.getMode() == MainModes.RotateMode) {
				rotateModeHUDMouseEvent(me);
			}
		} else {
			if (editor.getMode() == MainModes.PaintMode) {
				placeModeMouseEvent(me);
			} else if (editor.getMode() == MainModes.EraseMode) {
				deleteModeMouseEvent(me);
			} else if (editor.getMode() == MainModes.MoveMode) {
				moveModeMouseEvent(me);
			} else if (editor.getMode() == MainModes.RotateMode) {
				rotateModeMouseEvent(me);
			}
		}
	}

	@Override
	public void addVisualizationNodes(Node visualizationRoot) {

	}

	@Override
	public void removeVisualizationNodes(Node visualizationRoot) {

	}

	@Override
	public void setEnabled(boolean enable) {
		enabled = enable;
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public void setEditor(EditorControls editor) {
		this.editor = editor;
	}

	
	/**
	 * Do place mode mouse event
	 * @param me
	 */
	private void placeModeMouseEvent(MouseEvent me) {
		if (SwingUtilities.isLeftMouseButton(me)) {
			if(me.getID() == MouseEvent.MOUSE_PRESSED) {
				// The work runs later in renderUpdate, which gets the GL handle needed to
				// unproject the mouse. The mouse position is read from InputManager at that point,
				// not from the event.
				new ProcessorComponentSingleRenderUpdate() {					
					@Override
					public void renderUpdate(Object glHandle)
					{
						int mouseX = InputManager.inst.getMouse().getCurrentX();
						int mouseY = InputManager.inst.getMouse().getCurrentY();
	
						Vector3f nearPoint = new Vector3f();
						Vector3f farPoint = new Vector3f();
						RenderManagerImpl.getWorldSpaceFromScreenSpace(mouseX, mouseY, nearPoint,farPoint,(GL) glHandle);
						// farPoint turns into a unit direction from nearPoint, which is the origin
						// and direction form the pick expects.
						farPoint.sub(nearPoint);
						farPoint.normalize();
	
						PickResult pr = Environment.pick(nearPoint, farPoint);
						if (pr != null) {
							Vector3f pos = pr.getPosition();
	
							System.out.println("Palette Pick: " + pos);
	
							Palette.PaletteObject pObj = Palette.get().getSelectedPaletteObject();
							if(pObj != null) {
								// place returns the created object. It is an Entity in the 3d
								// scene, but a CosmicUIComponent in HUD space.
								Entity obj = (Entity) pObj.place(pos);
								// The position is set through the adapter again after placement,
								// so a custom adapter decides the final position.
								posAdapter.setPosition(obj, pos);
								
								// select the place object
								selectObject(obj);
							} else {
								// deselect the placeholder object
								selectObject(null);
							}
						}
					}
				};
			} else if(me.getID() == MouseEvent.MOUSE_RELEASED) {
				// deselect
				if(selectedObject != null) {

					// reset the object's collision
					if(selectedObject.collisionComponent != null)
						selectedObject.collisionComponent.setCollidable(selectedObjectCollidable);
				
					selectObject(null);
				}
			} else if(me.getID() == MouseEvent.MOUSE_DRAGGED) {
				if(selectedObject != null) {
					if(me.isShiftDown()) {
						Vector3f pos = new Vector3f();
						posAdapter.getPosition(selectedObject, pos);
						
						// Shift-drag changes only height: a deltaY of 10 moves the object -1.0
						// along y.
						float move = InputManager.inst.getMouse().getDeltaY() * -0.1f;
						pos.y  += move;
						posAdapter.setPosition(selectedObject, pos);
					} else {
						new ProcessorComponentSingleRenderUpdate() {					
							@Override
							public void renderUpdate(Object glHandle)
							{
								int mouseX = InputManager.inst.getMouse().getCurrentX();
								int mouseY = InputManager.inst.getMouse().getCurrentY();
			
								Vector3f nearPoint = new Vector3f();
								Vector3f farPoint = new Vector3f();
								RenderManagerImpl.getWorldSpaceFromScreenSpace(mouseX, mouseY, nearPoint,farPoint,(GL) glHandle);
								farPoint.sub(nearPoint);
								farPoint.normalize();
			
								PickResult pr = Environment.pick(nearPoint, farPoint);
								if (pr != null) {
									Vector3f pos = pr.getPosition();
		
									// The object may have been deselected by a release before this
									// render update runs, so it is checked again.
									if(selectedObject != null) {									
										posAdapter.setPosition(selectedObject, pos);
									}
								}
							}
						};
					}
				}
			}
		}
	}
	
	
	/**
	 * Do delete mode mouse event
	 * @param me
	 */
	private void deleteModeMouseEvent(MouseEvent me) {
		if (SwingUtilities.isLeftMouseButton(me) && me.getID() == MouseEvent.MOUSE_PRESSED) {
			new ProcessorComponentSingleRenderUpdate() {					
				@Override
				public void renderUpdate(Object glHandle)
				{
					/**
					 * Setup the pick
					 */
	
					int mouseX = InputManager.inst.getMouse().getCurrentX();
					int mouseY = InputManager.inst.getMouse().getCurrentY();
	
					Vector3f nearPoint = new Vector3f();
					Vector3f farPoint = new Vector3f();
					RenderManagerImpl.getWorldSpaceFromScreenSpace(mouseX, mouseY, nearPoint,farPoint,(GL) glHandle);
					farPoint.sub(nearPoint);
					farPoint.normalize();
	
					/**
					 * Find object to delete by picking
					 */
					
					PickResultCollection results = CollisionComponentManager.inst.pick(nearPoint, farPoint);
					// Of all components hit along the ray, only the closest one is deleted.
					PickResult pr = CollisionComponentManager.getClosestPick(results);
					
					if (pr != null && pr.getCollisionComponent().getEntity() != null) {
						
						CollisionComponent cc = pr.getCollisionComponent();
						Entity en = cc.getEntity();
						
						// get the entity's game component
						GameComponent comp = en.getComponent(GameComponent.class);
						if(comp != null) {
							System.out.println("Delete: " + comp);
							
							// remove the entity
							comp.removeEntity();
						} else {
							System.out.println("ERROR - can't delete " + en.getName() + ", has no game component");
						}
					}
				}
			};			
		}
	}
	
	
	/**
	 * Do move mode mouse event
	 * @param me
	 */
	private void moveModeMouseEvent(MouseEvent me) {
		if(me.getID() == MouseEvent.MOUSE_PRESSED) {
			if (SwingUtilities.isLeftMouseButton(me)) {
				new ProcessorComponentSingleRenderUpdate() {					
					@Override
					public void renderUpdate(Object glHandle)
					{
						int mouseX = InputManager.inst.getMouse().getCurrentX();
						int mouseY = InputManager.inst.getMouse().getCurrentY();
	
						Vector3f nearPoint = new Vector3f();
						Vector3f farPoint = new Vector3f();
						RenderManagerImpl.getWorldSpaceFromScreenSpace(mouseX, mouseY, nearPoint,farPoint,(GL) glHandle);
						farPoint.sub(nearPoint);
						farPoint.normalize();
	
						PickResultCollection results = CollisionComponentManager.inst.pick(nearPoint, farPoint);
						
						PickResult pr = CollisionComponentManager.getClosestPick(results);
						
						if (pr != null && pr.getCollisionComponent().getEntity() != null) {
							CollisionComponent cc = pr.getCollisionComponent();
							String name = cc.getEntity().getName();
							System.out.println("Selecting: " + name);	
							
							selectObject(cc.getEntity());
						}
					}
				};
			}
		} else if(me.getID() == MouseEvent.MOUSE_RELEASED) {
			// deselect
			if(selectedObject != null) {

				// reset the object's collision
				if(selectedObject.collisionComponent != null)
					selectedObject.collisionComponent.setCollidable(selectedObjectCollidable);
			
				selectObject(null);
			}
		} else if(me.getID() == MouseEvent.MOUSE_DRAGGED) {
			if(selectedObject != null) {
				if(me.isShiftDown()) {
					Vector3f pos = new Vector3f();
					posAdapter.getPosition(selectedObject, pos);
					
					// Same height rule as place mode: a deltaY of 10 moves the object -1.0 along
					// y.
					float move = InputManager.inst.getMouse().getDeltaY() * -0.1f;
					pos.y  += move;
					posAdapter.setPosition(selectedObject, pos);
				} else {
					new ProcessorComponentSingleRenderUpdate() {					
						@Override
						public void renderUpdate(Object glHandle)
						{
							int mouseX = InputManager.inst.getMouse().getCurrentX();
							int mouseY = InputManager.inst.getMouse().getCurrentY();
		
							Vector3f nearPoint = new Vector3f();
							Vector3f farPoint = new Vector3f();
							RenderManagerImpl.getWorldSpaceFromScreenSpace(mouseX, mouseY, nearPoint,farPoint,(GL) glHandle);
							farPoint.sub(nearPoint);
							farPoint.normalize();
		
							PickResult pr = Environment.pick(nearPoint, farPoint);						
							// Unlike the place mode drag, a hit is only used when it belongs to an
							// entity.
							if (pr != null && pr.getCollisionComponent().getEntity() != null) {
								CollisionComponent cc = pr.getCollisionComponent();
								String name = cc.getEntity().getName();
		
								if(selectedObject != null) {									
									posAdapter.setPosition(selectedObject, pr.getPosition());
								}
							}
						}
					};
				}
			}
		}
	}
		

	/**
	 * Store the object being selected, so we can manipulate it via
	 * methods like move or rotate.
	 * @param obj
	 */
	private void selectObject(Entity obj) {	
		selectedObject = obj;
		
		if(selectedObject != null) {
			if(selectedObject.collisionComponent != null)
			{
				// Save the collidable flag before turning collision off, because the release
				// handler restores it from this field. Selecting a new object overwrites the saved
				// value.
				selectedObjectCollidable = selectedObject.collisionComponent.isCollidable();
				selectedObject.collisionComponent.setCollidable(false);
			}
		}
	}

	/**
	 * Select the UI Component
	 * @param comp
	 */
	private void selectUIComponent(CosmicUIComponent comp) {
		selectedUIComp = comp;
	}
	
	
	/**
	 * This method does the selection and rotation of objects.
	 * @param me
	 */
	private void rotateModeMouseEvent(MouseEvent me) {
		if(me.getID() == MouseEvent.MOUSE_PRESSED) {
			/**
			 * Place the pick, on press, and store it
			 */
			new ProcessorComponentSingleRenderUpdate() {					
				@Override
				public void renderUpdate(Object glHandle)
				{
					int mouseX = InputManager.inst.getMouse().getCurrentX();
					int mouseY = InputManager.inst.getMouse().getCurrentY();

					Vector3f nearPoint = new Vector3f();
					Vector3f farPoint = new Vector3f();
					RenderManagerImpl.getWorldSpaceFromScreenSpace(mouseX, mouseY, nearPoint,farPoint,(GL) glHandle);
					farPoint.sub(nearPoint);
					farPoint.normalize();

					PickResultCollection results = CollisionComponentManager.inst.pick(nearPoint, farPoint);
					PickResult pr = CollisionComponentManager.getClosestPick(results);
					
					if (pr != null && pr.getCollisionComponent().getEntity() != null) {
						CollisionComponent cc = pr.getCollisionComponent();
						Entity obj = cc.getEntity();
						selectObject(obj);
						
						if(obj == null) {
							System.out.println("Selected object is null");
							return;
						}
											
						// Shift+press only selects, and a shift-drag then rotates smoothly.
						// Otherwise left steps +45 degrees and right steps -45 degrees, wrapping 7
						// to 0 and 0 to 7. cRotIndex is one value for all objects, so the snapped
						// orientation continues from the last rotated object, not from the picked
						// object's heading.
						if(!me.isShiftDown()) {
							// left rotate
							if (SwingUtilities.isLeftMouseButton(me)) {
								cRotIndex++;
								if(cRotIndex >= cRot.length)
									cRotIndex = 0;
							} 
							
							// right rotate
							else if (SwingUtilities.isRightMouseButton(me)) {
								cRotIndex--;
								if(cRotIndex < 0)
									cRotIndex = cRot.length-1;
							}	
							
							// selectedObject is the entity just selected above.
							constaintRotation(cRotIndex, selectedObject);
						}
					}
				}
			}; 
			
		} else if(me.getID() == MouseEvent.MOUSE_DRAGGED && selectedObject != null) {	
			
			if(me.isShiftDown()) {
				smoothlyRotate(selectedObject);
			}
		} else if(me.getID() == MouseEvent.MOUSE_RELEASED && selectedObject != null) {
			// reset the object's collision
			if(selectedObject.collisionComponent != null)
				selectedObject.collisionComponent.setCollidable(selectedObjectCollidable);

			selectObject(null);
		}
	}
	
	private Matrix ori = new Matrix();
	private Matrix rot = new Matrix();
	private Matrix scratch = new Matrix();
	private Vector3f scratchVec = new Vector3f();
	private Matrix[] cRot = new Matrix[8];
	private int cRotIndex = 0;

	/**
	 * For smooth rotation on the Y-Axis only
	 */
	private void smoothlyRotate(Entity obj) {		
		// calculate the object's "up" and "right" vectors
		// we want to be able to rotate around the "up" vector, which
		// is always representative of world "up"

		Vector3f heading = new Vector3f();
		// The basis is rebuilt from the current forward vector on every drag event, so increments
		// accumulate through the object's heading. Right = up x heading is unit length and
		// orthogonal only when heading is horizontal and normalized.
		selectedObject.renderComponent.getForwardVector(heading);
		
		scratchVec.cross(MathUtils.up, heading);
				
		ori.setLocalX(scratchVec);
		ori.setLocalY(MathUtils.up);
		ori.setLocalZ(heading);

		
		// 2 degrees per unit of horizontal mouse delta; for example, a deltaX of 15 turns the
		// object 30 degrees.
		rot.buildRotationY((float)Math.toRadians(smoothRotationSpeedScalar * InputManager.inst.getMouse().getDeltaX()));
		ori.mul(rot);
		
		// set the translation
		obj.gameComponent.getPosition(scratchVec);
		ori.setTranslation(scratchVec);
		
		// set the transform
		obj.collisionComponent.setTransform(ori);
	}
	
	private void constaintRotation(int rotIndex, Entity obj) {
		// The table entry is copied into scratch so that setTranslation never alters the shared
		// cRot matrices.
		scratch.set(cRot[rotIndex]);
		obj.gameComponent.getPosition(scratchVec);
		scratch.setTranslation(scratchVec);
		obj.collisionComponent.setTransform(scratch);
	}
	
	
	
	/**
	 * Gets the position adapter
	 * @return
	 */
	public PositionAdapter getPosAdapter() {
		return posAdapter;
	}

	/**
	 * Sets the position adapter
	 * @param posAdapter
	 */
	public void setPosAdapter(PositionAdapter posAdapter) {
		// The adapter affects placing and moving only. Rotation reads position straight from the
		// game component.
		this.posAdapter = posAdapter;
	}

	
	/**
	 * Place mode event
	 * @param me
	 */
	private void placeModeHUDMouseEvent(MouseEvent me) {
		if (SwingUtilities.isLeftMouseButton(me)) {
			if(me.getID() == MouseEvent.MOUSE_PRESSED) {
				if (SwingUtilities.isLeftMouseButton(me)) {
					
					// get the HUD position
					Vector3f mousePosition = Cosmic.scratch1;
					HUD.getHUDPositionRaw(me.getX(), me.getY(), mousePosition);
					// The z value is fixed here rather than taken from the raw HUD position.
					mousePosition.z = -1.001f;

					// log it
					System.out.println("Palette HUD pos: " + mousePosition);
									
					Palette.PaletteObject pObj = Palette.get().getSelectedPaletteObject();
					System.out.println("Selected palette: " + pObj);
					if(pObj != null) {
						CosmicUIComponent obj = (CosmicUIComponent)pObj.place(mousePosition);
						selectUIComponent(obj);
					} else {
						// clear the "placeholder" selection
						selectUIComponent(null);
					}
				}
			} else if(me.getID() == MouseEvent.MOUSE_RELEASED) {
				selectUIComponent(null);
			} else if(me.getID() == MouseEvent.MOUSE_DRAGGED) {
				if(selectedUIComp != null) {
					// Dragging places the component at raw mouse pixel coordinates, while
					// placement used the HUD-space position.
					selectedUIComp.setPosition(me.getX(), me.getY());
				}
			}
		}
	}
	
	/**
	 * Delete mode HUD event
	 * @param me
	 */
	private void deleteModeHUDMouseEvent(MouseEvent me) {
		if (SwingUtilities.isLeftMouseButton(me) && me.getID() == MouseEvent.MOUSE_PRESSED) {
			if (SwingUtilities.isLeftMouseButton(me)) {
				
				// get the HUD position
				Vector3f mousePosition = Cosmic.scratch1;
				// The HUD position is only used for logging. Selection uses the raw event
				// coordinates.
				HUD.getHUDPositionRaw(me.getX(), me.getY(), mousePosition);
				
				/**
				 * Find the objects in a given pick radius
				 */
				List<CosmicUIComponent> list = Cosmic.getHUDComponent().selectHUDComponentsWithPoint(me.getX(), me.getY(), selectHUDPointerRadiusSqr);

				System.out.println("Palette HUD Delete Pick: " + mousePosition + " + num components: " + list.size());
				
				// HUD components are not deleted here, only reported
				if(!list.isEmpty()) {
					System.out.println("eeh... delete it via the explorer, and make me coffee");
				}
			}
		}
	}

	/**
	 * Do move mode HUD mouse event
	 * @param me
	 */
	private void moveModeHUDMouseEvent(MouseEvent me) {
		if(me.getID() == MouseEvent.MOUSE_PRESSED) {
			if (SwingUtilities.isLeftMouseButton(me)) {
				
				/**
				 * Find the objects in a given pick radius
				 */
				List<CosmicUIComponent> list = Cosmic.getHUDComponent().selectHUDComponentsWithPoint(me.getX(), me.getY(), selectHUDPointerRadiusSqr);

				// select the first object if applicable
				if(!list.isEmpty()) {
					// get top component
					CosmicUIComponent selComp = list.get(0);
					System.out.println("Selecting: " + selComp.name);
					
					selectUIComponent(selComp);		
				}
			}
		} else if(me.getID() == MouseEvent.MOUSE_RELEASED) {
			// deselect
			selectUIComponent(null);
		} else if(me.getID() == MouseEvent.MOUSE_DRAGGED) {
			if(selectedUIComp != null) {
				selectedUIComp.setPosition(me.getX(), me.getY());
			}
		}
	}
	
	/**
	 * Do rotate mode HUD event
	 * @param me
	 */
	private void rotateModeHUDMouseEvent(MouseEvent me) {
		/**
		 * TODO - rotate tool for z-Axis:
		 * 
		 * (1) use screen center as center point
		 * (2) calculate delta rotation speed based on mouse X/Y and center point
		 * (3) apply to selected object
		 */
		
		System.out.println("TODO HUD rotate tool");
	}
	
}
