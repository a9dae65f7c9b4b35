package com.fentaria.cosmic;

import com.fentaria.Cosmic;
import com.fentaria.collision.PickResult;
import com.fentaria.cosmic.UI.CosmicUIComponent;
import com.fentaria.input.InputManager;
import com.fentaria.jist3d.render.Shape;
import com.fentaria.physics.PhysicalBody;
import com.fentaria.scene.Matrix;
import com.fentaria.scene.Node;
import com.fentaria.scene.SphereBounds;
import com.fentaria.tools.KeyValueCapsule;
import com.fentaria.utils.DeltaUpdatable;
import com.fentaria.vecmath.Util;
import com.fentaria.vecmath.Vector3f;

import java.io.Serializable;

/**
 * The base implementation of the Entity system.
 */
public class GameComponent extends EntityComponent implements DeltaUpdatable, CollisionComponent.CollisionListener {
	/**
	 * Base component that ties an entity to an optional GameObject, an optional update extension,
	 * and the render, collision, physics, input and HUD components it builds.
	 */
	private static final long serialVersionUID = 1L;
	
	/** The name of the game component. */
	private String							name;
	/** Custom game object class. */
	private GameObject						gameObject = null;
	/** Update extension. */
	private DeltaUpdatable					 updateExtention = null;
	/** Syncs render and collision transform updates. */
	protected boolean						 syncCollisionAndRenderTransformUpdate = true;

	/**
	 * Game object interface that adds delta update and reacts to collisions.
	 */
	public interface GameObject extends DeltaUpdatable, Serializable {
		public void colliding(CollisionComponent other);
		public void setEntity(Entity entity);
		public Entity getEntity();
		public KeyValueCapsule getParams();
		public void refreshParams();
		public boolean cancelCollisionResponse(Entity en);
		public boolean onExplosionPush(Vector3f explosionCenter, float explosionRadius, float force);
	}
	
	/**
	 * Constructor that creates an empty entity with the specified name.
	 * @param name
	 */
	public GameComponent(String name) {
		this(name, new Entity());
		
		// By default, get the simple name of the class.
		String entityName = getClass().getSimpleName();
		// A subclass name is prefixed to the entity name: class "Ship" with name "a" gives "Ship:
		// a". A plain GameComponent uses the name unchanged.
		if (entityName.equals("GameComponent")) {
			entityName = name;
		}
		else {
			entityName = getClass().getSimpleName() + ": " + name;
		}
		entity.setName(entityName);
		
		entity.addComponent(GameComponent.class, this);
	}
	
	/**
	 * Creates a custom type of entity.
	 * @param name
	 */
	public GameComponent(String name, Entity entity) {
		this.name = name;
		this.entity = entity;
		// Registration is skipped when this instance is already the entity's GameComponent. A null
		// entity leaves the component unattached.
		if (entity != null && entity.getComponent(GameComponent.class) != this) {
			entity.addComponent(GameComponent.class, this);
		}
	}
	
	/**
	 * Creates a game component and adds a game object to it.
	 * @param gameObject
	 */
	public GameComponent(GameObject gameObject) {
		// The game object and its entity must be non-null, because the name is read before the
		// null check below.
		this.name = gameObject.getEntity().getName();
		this.entity = gameObject.getEntity();
		this.gameObject = gameObject;
		if (entity != null && entity.getComponent(GameComponent.class) != this) {
			entity.addComponent(GameComponent.class, this);
		}
	}
	
	/**
	 * Adds entity to manager.
	 */
	public void addEntity() {
		// Only a non-live entity is added, so repeated calls do not add it to the manager twice.
		if (!isLive()) {
			EntityManager.inst.addEntity(entity);
		}
	}
	
	/**
	 * Removes the entity from its parent.
	 */
	public void removeEntity() {
		entity.removeFromParent();
	}
	
	/**
	 * Initializes the rendering component with a shape.
	 * @param shape
	 */
	public void initializeRenderComponent(Shape shape) {
		RenderComponent rc = 
				new RenderComponentSingleShape(shape);
		entity.addComponent(RenderComponent.class, rc);
	}

	/**
	 * Initializes the rendering component with a scene graph.
	 * @param root
	 */
	public void initializeRenderComponent(Node root) {
		RenderComponent rc = 
				new RenderComponentSceneGraph(root);
		entity.addComponent(RenderComponent.class, rc);
	}
	
	/**
	 * Initializes the event processor component with this as its target.
	 */
	public void initializeProcessorComponent() {
		ProcessorComponent pc = new ProcessorComponentUpdate(this);
		// Updates for this component are set to run on the render thread.
		pc.setRunInRenderThread(true);
		entity.addComponent(ProcessorComponent.class, pc);
	}
	
	/**
	 * Initializes the collision component.
	 * @param bounds
	 * @param collisionResponseSphereToSphere
	 */
	public void initializeCollisionComponent(SphereBounds bounds,
			CollisionComponentSphere.CollisionComponentSphereReaction collisionResponseSphereToSphere) {
		CollisionComponent cc = new CollisionComponentSphere(bounds,
				collisionResponseSphereToSphere);
		// Registering this as a listener routes collisions to colliding(), which forwards them to
		// the game object.
		cc.addCollisionListener(this);
		entity.addComponent(CollisionComponent.class, cc);
	}
	
	/**
	 * Initializes HUD.
	 * @param uicomp
	 */
	public void initializeHUDComponent(CosmicUIComponent uicomp) {
		HUDComponent comp = new HUDComponent(uicomp);
		entity.addComponent(HUDComponent.class, comp);
	}
	
	/**
	 * Initializes the input component.
	 * @param inputHandler
	 */
	public void initializeInputComponent(InputManager.InputClient inputHandler) {
		InputComponent inputComp = new InputComponent(inputHandler);
		entity.addComponent(InputComponent.class, inputComp);
	}
	
	/**
	 * Creates the physics component.
	 * @param body
	 */
	public void initializePhysicsComponent(PhysicalBody body) {
		PhysicsComponent physicsComp = new PhysicsComponent(body);
		entity.addComponent(PhysicsComponent.class, physicsComp);
	}
	
	public RenderComponent getRenderComponent() {
		return entity.renderComponent;
	}
	
	public CollisionComponent getCollisionComponent() {
		return entity.collisionComponent;
	}
	
	public PhysicsComponent getPhysicsComponent() {
		return entity.physicsComponent;
	}
	
	/**
	 * Returns null for a scene-graph render component or when there is no render component.
	 */
	private Shape getShape() {
		Shape shape = null;
		RenderComponent rc = getRenderComponent();
		
		if (rc instanceof RenderComponentSingleShape) {
			shape = ((RenderComponentSingleShape)rc).getShape();
		}
		else {
			return null;
		}
		
		return shape;
	}
	
	/**
	 * Delta update extension.
	 */
	public void update(float deltaTime) {
		// The game object updates before the extension, with the same delta.
		if (gameObject != null) {
			gameObject.update(deltaTime);
		}
		
		if (updateExtention != null) {
			updateExtention.update(deltaTime);
		}
	}
	
	/**
	 * Collision callback. Notifies the gameObject class.
	 */
	public void colliding(CollisionComponent other) {
		if (gameObject != null) {
			gameObject.colliding(other);
		}
	}
	
	/**
	 * Picking callback.
	 */
	public void picked(@SuppressWarnings("rawtypes") Class source,
			Object messageData, Vector3f origin, Vector3f direction,
			PickResult.PickResultCollection results) {
		System.out.println("Picked! Origin: " + origin + " Direction: " + direction);
	}
	
	/**
	 * Notification of a render transform update.
	 */
	public void translationUpdate(Vector3f translation) {
		// A single shape always gets the translation. A scene graph gets it only while sync is on,
		// and its root is marked dirty so the new local matrix is picked up.
		Shape shape = getShape();
		if (shape != null) {
			Util.setTranslationOnly(shape.matrix, translation.x, translation.y, translation.z);
		}
		else if (getRenderComponent() instanceof RenderComponentSceneGraph) {
			if (syncCollisionAndRenderTransformUpdate) {
				RenderComponentSceneGraph rc = (RenderComponentSceneGraph)getRenderComponent();
				rc.getRoot().getTransform().getLocalMatrix().setTranslation(translation);
				rc.getRoot().transform.dirty = true;
			}
		}
	}
	
	/**
	 * Notification of a render transform update.
	 */
	public void transformUpdate(Matrix transform) {
		Shape shape = getShape();
		if (shape != null) {
			// Copies the whole transform into the shape matrix, replacing rotation as well as
			// translation.
			transform.getFloatArrayJist(shape.matrix);
		}
		else if (getRenderComponent() instanceof RenderComponentSceneGraph) {
			if (syncCollisionAndRenderTransformUpdate) {
				RenderComponentSceneGraph rc = (RenderComponentSceneGraph)getRenderComponent();
				rc.getRoot().getTransform().getLocalMatrix().set(transform);
				rc.getRoot().transform.dirty = true;
			}
		}
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public GameObject getGameObject() {
		return gameObject;
	}

	public void setGameObject(GameObject gameObject) {
		this.gameObject = gameObject;
		// The game object must be non-null. It is pointed back at this component's entity.
		gameObject.setEntity(entity);	// Make sure that the GameObject is linked to this ent.
	}
	
	/**
	 * The render position takes precedence over the collision sphere centre. With neither
	 * component, pos is returned unchanged.
	 */
	public Vector3f getPosition(Vector3f pos) {
		RenderComponent rc = entity.renderComponent;
		CollisionComponent cc = entity.collisionComponent;
		
		if (rc != null) {
			rc.getPosition(pos);
		}
		else if (cc != null) {
			pos.set(cc.getBoundingSphere().center);
		}
		
		return pos;
	}
	
	/**
	 * Position goes to physics first, else to collision, else only to the render transform.
	 */
	public void setPosition(Vector3f pos) {
		PhysicsComponent pc = getPhysicsComponent();
		if (pc != null) {
			pc.setPosition(pos);
			PhysicalBody body = getPhysicsComponent().getBody();
			// Runs three stop-and-step cycles of 0.1/3 ≈ 0.033 s each, about 0.1 s in total, then
			// stops the body once more so it is at rest at the new position.
			for (int i=0;i<3;i++) {
				// Remove any previous force, which are on the body.
				body.stop();
				body.update(0.1f / 3);
			}
			body.stop();
		}
		else {
			CollisionComponent cc = entity.collisionComponent;
			if (cc != null) {
				cc.setPosition(pos);
			}
			else {
				translationUpdate(pos);
			}
		}
	}
	
	/**
	 * Sets the heading of the rendering component. Collision and Physics matrix
	 * data will NOT be updated.
	 * @param heading
	 */
	public void setHeading(Vector3f heading) {
		RenderComponent rc = entity.renderComponent;
		if (rc == null) {
			return;
		}
		
		// Overwrites the shared Cosmic scratch vectors and matrix, so callers must not hold values
		// in them across this call.
		Vector3f up = Cosmic.scratch1;
		Vector3f right = Cosmic.scratch2;
		Matrix mat = Cosmic.scratchMatrix1;
		
		// Normalizes the caller's vector in place. A heading along the Y axis gives a zero right
		// vector.
		heading.normalize();

		// Set up the up vector.
		up.set(0, -1, 0);
		
		// Use the cross product to find the right vector.
		right.cross(heading, up);
		
		// Use the heading vector and the right vector to get the up vector.
		up.cross(heading, right);
		
		// The current transform is read first so that its translation is kept and only the three
		// axes are replaced.
		rc.getTransform(mat);
		mat.setLocalX(right);
		mat.setLocalY(up);
		mat.setLocalZ(heading);
		
		rc.setTransform(mat);
	}
	
	/**
	 * Explosion push callback.
	 * @param explosionCenter
	 * @param explosionRadius
	 * @param force
	 * @return
	 */
	public boolean onExplosionPush(Vector3f explosionCenter,
			float explosionRadius, float force) {
		// Without a game object the push is reported as not handled.
		if (gameObject != null) {
			return gameObject.onExplosionPush(explosionCenter, explosionRadius, force);
		}
		else {
			return false;
		}
	}

	/**
	 * Without a game object the collision response is never cancelled.
	 */
	public boolean cancelCollisionResponse(Entity en) {
		if (gameObject != null) {
			return gameObject.cancelCollisionResponse(en);
		}
		else {
			return false;
		}
	}

	public boolean isSyncCollisionAndRenderTransformUpdate() {
		return syncCollisionAndRenderTransformUpdate;
	}

	public void setSyncCollisionAndRenderTransformUpdate(
			boolean syncCollisionAndRenderTransformUpdate) {
		this.syncCollisionAndRenderTransformUpdate = syncCollisionAndRenderTransformUpdate;
	}

	public DeltaUpdatable getUpdateExtention() {
		return updateExtention;
	}

	public void setUpdateExtention(DeltaUpdatable updateExtention) {
		this.updateExtention = updateExtention;
	}
}
